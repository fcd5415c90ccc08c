/*
 * Owns the liquidfun world for a group element and the bodies parsed inside it. parseElement sets
 * the shared time step and pixel scale, creates the world and only then parses the child CollBody
 * elements, so each CollisionBody can build its body at once; it then adds edge borders around the
 * element. onResume starts an endless animator whose StepListener advances the world and syncs the
 * body views on every frame, and it registers the accelerometer for tilt gravity and shaking.
 * pausePhysics and releaseResources undo this, and releaseResources also frees the native objects.
 * On resizable hosts, width or height changes schedule a ResetTask that rebuilds bodies and
 * borders.
 */
package com.belnevio.physicsengine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.fpl.liquidfun.Body;
import com.google.fpl.liquidfun.BodyDef;
import com.google.fpl.liquidfun.BodyType;
import com.google.fpl.liquidfun.Contact;
import com.google.fpl.liquidfun.ContactImpulse;
import com.google.fpl.liquidfun.ContactListener;
import com.google.fpl.liquidfun.EdgeShape;
import com.google.fpl.liquidfun.FixtureDef;
import com.google.fpl.liquidfun.Manifold;
import com.google.fpl.liquidfun.Vec2;
import com.google.fpl.liquidfun.World;
import com.belnevio.engine.lk_view.ElementView;
import com.belnevio.engine.lk_view.GroupElement;
import com.belnevio.physicsengine.view.CollisionWorldView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Mapper;
import ralneRia.element.Animatable;
import ralneRia.compat.MultipleExecutor;
import ralneRia.compat.FeatureSwitch;
import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;

public class CollisionWorld extends GroupElement implements SensorEventListener {
    /**
     * Filled by the CollBody parser and read by StepListener, ResetTask and the contact listener;
     * null until the first body is parsed.
     */
    List<CollisionBody> bodies;
    World world;
    /**
     * Static bodies holding the four edges, kept so they can be destroyed on resize or release.
     */
    private List<Body> borderBodies;
    private ExpressionValue gravityX;
    private ExpressionValue gravityY;
    private ExpressionValue borderLine;
    /**
     * The default Integer.MAX_VALUE turns shake handling off.
     */
    private int minShake;                // 加速度摇晃灵敏度
    private float shakeCoef;            // 摇晃转化力度系数
    private float accCoef;              // 重力加速度转化系数 0为禁用，使用默认的横向和纵向重力加速度
    private ValueAnimator frameAnimator;
    private ContactListener contactListener = null;
    private boolean sensorRegistered;
    /**
     * Set only on resizable hosts, at the end of parsing, so size changes that arrive earlier
     * schedule nothing.
     */
    private boolean awaitingResize = false;
    /**
     * Reset waiting to run. While it is non-null no second one is scheduled; ResetTask clears it
     * when it runs or when the engine is destroyed.
     */
    Runnable pendingReset;

    static {
        // The native libraries must be loaded before any liquidfun class is used. Where they are
        // absent, the Java liquidfun stand-in runs without them, so a failed load is only logged.
        try {
            System.loadLibrary("liquidfun");
            System.loadLibrary("liquidfun_jni");
        } catch (UnsatisfiedLinkError e) {
            android.util.Log.w("CollisionWorld", "liquidfun native libraries not loaded: " + e.getMessage());
        }
    }

    public CollisionWorld(ThemeEngine util) {
        super(util);
    }

    final void createBorders(){
        if(world == null){
            return;
        }
        // A borderLine value of 0 means no borders. On resizable hosts the old edges are destroyed
        // first, so a resize replaces them.
        if(borderLine.getValue() != 0){
            if(mEngineUtil.isResizable()){
                if (borderBodies != null) {
                    Iterator<Body> borderIterator = borderBodies.iterator();
                    while (borderIterator.hasNext()) {
                        Body borderBody = borderIterator.next();
                        if(world!=null && borderBody != null) {
                            world.destroyBody(borderBody);
                        }
                        borderIterator.remove();
                    }
                    borderBodies = null;
                }
            }
            // Corners in meters, clockwise from the top-left; edge i joins corner i to corner
            // (i+1)%4, so i = 3 closes the loop back to (0,0). A 442×221 px element at 110.5 px/m
            // gives a 4×2 m frame.
            float width = getWidth()/com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter;
            float height = getHeight()/com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter;
            PointF[] points = new PointF[4];
            points[0] = new PointF(0,0);
            points[1] = new PointF(width,0);
            points[2] = new PointF(width, height);
            points[3] = new PointF(0, height);
            if(this.borderBodies == null) {
                this.borderBodies = new ArrayList<>();
            }
            for (int i = 0; i < 4; i++) {
                BodyDef body0Def = new BodyDef();
                body0Def.setType(BodyType.staticBody);
                Body newBody = world.createBody(body0Def);
                this.borderBodies.add(newBody);
                EdgeShape shape = new EdgeShape();
                shape.set(points[i].x, points[i].y, points[(i+1)%4].x, points[(i+1)%4].y);
                FixtureDef fixtureDef = new FixtureDef();
                fixtureDef.setShape(shape);
                // Borders use a fixed friction of 0.5 and restitution of 0.2; density has no
                // effect on static bodies.
                fixtureDef.setDensity(1);
                fixtureDef.setFriction(.5f);
                fixtureDef.setRestitution(.2f);
                newBody.createFixture(fixtureDef);
                // The native definitions are freed once the fixture exists.
                body0Def.delete();
                fixtureDef.delete();
            }
        }
    }

    @Override
    protected void initParserGroupElementMethods() {
        super.initParserGroupElementMethods();
        // The child tag is matched in lower case. Each body is kept in bodies and its view is also
        // added to rootView.
        mParserMethodMap.put("CollBody".toLowerCase(), new Mapper() {
            @Override
            public Object apply(Object o) {
                XmlPullParser parser = (XmlPullParser) o;
                if (bodies == null) {
                    bodies = new ArrayList<>();
                }
                ElementView elementView = new CollisionBody(CollisionWorld.this);
                elementView.setParentGroup(CollisionWorld.this);
                // This runs CollisionBody.parseElement, which builds the body in this world
                // straight away.
                elementView.parseElementSafely(parser, "CollBody".toLowerCase());
                bodies.add((CollisionBody) elementView);
                mEngineUtil.rootView.addElement(elementView);
                return null;
            }
        });
    }

    public List<CollisionBody> getCollisionBodies() {
        return bodies;
    }

    public World getWorld() {
        return world;
    }

    public void releaseResources() {
        // Teardown order matters: the sensor and animator stop first so no callback or step
        // touches the world, the contact listener is detached before its native object is deleted,
        // and every body is destroyed before the world itself is deleted.
        if(sensorRegistered) {
            SensorManager sensorManager = (SensorManager)mEngineUtil.context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        }
        if(frameAnimator != null) {
            frameAnimator.cancel();
            frameAnimator = null;
        }
        if(world != null) {
            world.setContactListener(null);
        }
        if (contactListener != null) {
            contactListener.delete();
            contactListener = null;
        }
        if (borderBodies != null) {
            Iterator<Body> borderIterator = borderBodies.iterator();
            while (borderIterator.hasNext()) {
                Body borderBody = borderIterator.next();
                if(world!=null && borderBody != null) {
                    world.destroyBody(borderBody);
                }
                borderIterator.remove();
            }
        }
        if (bodies != null) {
            Iterator<CollisionBody> iterator = bodies.iterator();
            while(iterator.hasNext()) {
                CollisionBody bodyView = iterator.next();
                // Releases the body's audio player, if one was created.
                bodyView.onDestroy();
                if(world != null) {
                    Body body = bodyView.getBody();
                    if (body != null) {
                        world.destroyBody(body);
                    }
                }
                iterator.remove();
            }
        }
        if (world != null) {
            world.delete();
            world = null;
        }
    }

    /**
     * The animator is paused rather than cancelled so onResume can continue it, and the contact
     * listener is only detached, so onResume can attach it again.
     */
    public void pausePhysics() {
        if(frameAnimator != null) {
            frameAnimator.pause();
        }
        if(contactListener != null && world != null) {
            world.setContactListener(null);
        }
        if(sensorRegistered) {
            SensorManager sensorManager = (SensorManager)mEngineUtil.context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        }
        if(bodies != null) {
            for(CollisionBody bodyView: bodies) {
                bodyView.onPause();
            }
        }
    }

    public void installContactListener(){
        // At most one listener per world is installed. It needs the world, so a call made before
        // parseElement creates the world does nothing.
        if (world != null && contactListener == null) {
            contactListener = new ContactListener() {
                @Override
                public void beginContact(Contact contact) {
                    // Each contact is matched against every body by comparing Body objects with
                    // Objects.equals; both bodies of a contact can match. Beginning a contact sets
                    // their state to 1.
                    if (bodies != null) {
                        for (CollisionBody bodyView : bodies) {
                            Body body = bodyView.getBody();
                            if (Objects.equals(body, contact.getFixtureA().getBody()) || Objects.equals(body, contact.getFixtureB().getBody())) {
                                bodyView.setStateValue(1);
                            }
                        }
                    }
                }

                @Override
                public void endContact(Contact contact) {
                    if (bodies != null) {
                        for (CollisionBody bodyView : bodies) {
                            Body body = bodyView.getBody();
                            if (Objects.equals(body, contact.getFixtureA().getBody()) || Objects.equals(body, contact.getFixtureB().getBody())) {
                                bodyView.playMusic();
                                bodyView.vibrate();
                                bodyView.setStateValue(0);
                            }
                        }
                    }
                }

                @Override
                public void preSolve(Contact contact, Manifold oldManifold) {

                }

                @Override
                public void postSolve(Contact contact, ContactImpulse impulse) {

                }
            };
            world.setContactListener(contactListener);
        }
    }

    @Override
    public void onExpressionChange(String expression, float n) {
        // Only size expressions count, and only one reset is queued at a time. If the engine is
        // not resumed the task is not posted; the Animatable registered in parseElement runs it on
        // the next resume.
        if (awaitingResize && mEngineUtil.isResizable()
                && ("width".equals(expression) || "height".equals(expression)) && pendingReset == null) {
            pendingReset = new ResetTask(this);
            if (mEngineUtil.isResume()) {
                MultipleExecutor.postToMain(pendingReset);
            }
        }
        // The base handling still runs for every expression.
        super.onExpressionChange(expression, n);
    }

    @Override
    public void onResume() {
        if (frameAnimator == null){
            // 持续运行的动画用于逐帧推进物理世界
            frameAnimator = ValueAnimator.ofFloat(1f, 1f);
            // Integer.MAX_VALUE milliseconds is about 24.8 days of ticks; a later onResume resumes
            // this same animator instead of creating another.
            frameAnimator.setDuration(Integer.MAX_VALUE);
            frameAnimator.addUpdateListener(new StepListener(this));
            frameAnimator.start();
        } else {
            frameAnimator.resume();
        }
        // Attaches again the listener that pausePhysics detached.
        if(contactListener!=null && world!=null){
            world.setContactListener(contactListener);
        }
        // The accelerometer is registered only when shaking
        // (minShake) or tilt gravity (accCoef ≠ 0) is configured.
        if(minShake != Integer.MAX_VALUE || accCoef != 0) {
            SensorManager sensorManager = (SensorManager)mEngineUtil.context.getSystemService(Context.SENSOR_SERVICE);
            Sensor gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_UI);
            sensorRegistered = true;
        }
        // Wakes every body so that those that fell asleep while paused react to gravity again.
        if(bodies != null) {
            for (CollisionBody bodyView : bodies) {
                Body body = bodyView.getBody();
                body.setAwake(true);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if(sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if(bodies == null ) {
                return;
            }
            // rotateVector gets the raw values and the current orientation before x, y and z are
            // read back from the same array.
            FeatureSwitch.rotateVector(sensorEvent.values, mEngineUtil.getOrientation());
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            // Tilt gravity: x is negated and y kept, and readings below 0.1 on both axes leave the
            // previous gravity in place. Example: x 3, y 9.8 with accCoef 1 give a gravity of (-3,
            // 9.8).
            if(accCoef != 0 && (Math.abs(x) >= 0.1 || Math.abs(y) >= 0.1) ) {
                world.setGravity(-x * accCoef, y * accCoef);
            }
            if(minShake != Integer.MAX_VALUE) {
                // Any axis, z included, reaching minShake counts as a shake. Each body is woken
                // and pushed at its centre of mass by the x/y reading scaled by shakeCoef: x 20, y
                // -5 with shakeCoef 1 give a force of (-20, -5).
                if (Math.abs(x) >= minShake || Math.abs(y) >= minShake || Math.abs(z) >= minShake) {
                    if (bodies != null) {
                        for (CollisionBody bodyView : bodies) {
                            Body body = bodyView.getBody();
                            body.setAwake(true);
                            Vec2 v = new Vec2(-x * shakeCoef, y * shakeCoef);
                            body.applyForce(v, body.getWorldCenter(), true);
                            v.delete();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected boolean parseElement(XmlPullParser xmlParser, String endTag) throws Throwable {
        // Gravity and border values are expressions, so they are read through getValue each time
        // they are used.
        this.gravityX = new ExpressionValue(mEngineUtil, "vecX", xmlParser.getAttributeValue(null, "vecX"), 0f,null, true);
        this.gravityY = new ExpressionValue(mEngineUtil, "vecY", xmlParser.getAttributeValue(null, "vecY"), 0f, null, true);
        this.borderLine = new ExpressionValue(mEngineUtil, "defBourderLine", xmlParser.getAttributeValue(null, "defBourderLine"),0f, null, true);
        // With the default Integer.MAX_VALUE and accCoef 0, onResume never registers the
        // accelerometer.
        this.minShake = com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(xmlParser, "minShake", Integer.MAX_VALUE);
        this.shakeCoef = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "shakeCoef", 1f);
        com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser,"minMicroDb",Float.MAX_VALUE);
        com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "microCoef", 1f);
        this.accCoef = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "accCoef", 0f);
        com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(xmlParser, "gwidth", 0);
        com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(xmlParser, "gheight", 0);
        xmlParser.getAttributeValue(null, "gsrc");
        CollisionWorldView worldView = new CollisionWorldView(mEngineUtil);
        // The world's own view (its bounds and worldImgSrc) goes into rootView behind its bodies.
        if (worldView.parseElementSafely(xmlParser, endTag)) {
            mEngineUtil.rootView.addElement(worldView);
        }
        WindowManager windowManager = ((WindowManager)mEngineUtil.context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        // One physics step per display refresh: 60 Hz gives a step of 1/60 ≈ 0.0167 s, and 120 Hz
        // is assumed when there is no display.
        float frameRate = display == null ? 120f : display.getRefreshRate();
        com.garberex.appcompat.cardlist.SharedHelpers.timeStep = 1.0f / frameRate;
        DisplayMetrics displayMetrics = mEngineUtil.context.getResources().getDisplayMetrics();
        // 55 dp per meter plus 0.5 px; a display density of 2 gives 110.5 px per meter.
        com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter = 55 * displayMetrics.density + 0.5f;
        // With tilt gravity on, the world starts weightless and onSensorChanged sets gravity;
        // otherwise vecX/vecY are read once here.
        world = new World(accCoef == 0 ? gravityX.getValue() : 0, accCoef == 0 ? gravityY.getValue() : 0);
        // Continuous collision detection keeps fast bodies from passing through the thin edge
        // borders between steps.
        world.setContinuousPhysics(true);
        // Children are parsed only now, once the world, scale and time step exist, because each
        // CollisionBody builds its body during its own parse.
        super.parseElement(xmlParser, endTag);
        // Borders take the element's current size; on resizable hosts ResetTask builds them again
        // after a size change.
        createBorders();
        if (mEngineUtil.isResizable()) {
            awaitingResize = true;
            mEngineUtil.addAnimatable(new Animatable() {
                @Override
                public void onResume() {
                    // Runs a reset that was queued while paused, first removing any posted copy so
                    // it does not run twice.
                    if (pendingReset != null) {
                        MultipleExecutor.removeFromMainHandler(pendingReset);
                        pendingReset.run();
                    }
                }
            });
        }
        return true;
    }
}
