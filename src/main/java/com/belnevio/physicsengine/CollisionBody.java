/*
 * Turns one parsed body element into a liquidfun body plus the view that draws it. parseElement
 * reads the attributes, buildBody creates the body with one box or circle fixture in the owning
 * world, and syncViewWithBody moves the view to the body's position; the world's step listener
 * calls it each frame. Pixel and meter values are converted through the shared pixelsPerMeter,
 * which the world sets before it parses its bodies, so a body can only be built after its world
 * exists. Contact callbacks from the world drive setStateValue, playMusic and vibrate, and reload
 * rebuilds the body after a resize.
 */
package com.belnevio.physicsengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.fpl.liquidfun.Body;
import com.google.fpl.liquidfun.BodyDef;
import com.google.fpl.liquidfun.BodyType;
import com.google.fpl.liquidfun.CircleShape;
import com.google.fpl.liquidfun.FixtureDef;
import com.google.fpl.liquidfun.PolygonShape;
import com.google.fpl.liquidfun.Vec2;
import com.belnevio.engine.lk_view.ElementView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.host.WidgetBitmap;
import ralneRia.clock.ClickableManager;
import ralneRia.element.TouchTarget;
import ralneRia.expression.ExpressionValue;
import ralneRia.provider.Variable;
import ralneRia.media.LoopingPlayer;

public class CollisionBody extends ElementView {
    /**
     * Native liquidfun body in the owning world; null until buildBody runs and briefly inside
     * reload, which is why the force, velocity, active and type setters return early on null.
     */
    private Body body;
    private String bodyId;       /* id：模型的唯一ID */
    private int bodyType;     // 0-静态物体 2-动态物体
    private int shapeType;    // 0-矩形 1-圆形
    private String imageSrc;
    private ExpressionValue radiusValue; // 半径，仅当shape='1'时有效
    private float friction;
    private float restitution;
    private float density;
    private float forceX;             // 施加的力X
    private float forceY;             // 施加的力Y
    private float velocityX; // 初始速度X
    private float velocityY; // 初始速度Y
    /**
     * Read from isActive with default 1; any value of 1 or more makes the body take part in the
     * simulation.
     */
    private int activeFlag;

    private String musicSrc;
    /**
     * Created on the first playMusic call and reused afterwards, so onPause and onDestroy only act
     * once a sound has played.
     */
    private LoopingPlayer audioPlayer;
    private int musicLoop;
    private int vibrateTime;
    /**
     * Name of the variable that the world's contact callbacks set to 1 when a contact begins and
     * to 0 when it ends.
     */
    private String stateVar;
    private int clickable;

    private CollisionWorld world;
    private WidgetBitmap bitmapSource;

    public CollisionBody(CollisionWorld world) {
        super(world.getEngineUtil());
        this.world = world;
    }

    private void buildBody() {
        BodyDef bodyDef = new BodyDef();
        // Only type 2 gives a dynamic body; 0 and every other value give a static one.
        bodyDef.setType(this.bodyType == 2 ? BodyType.dynamicBody : BodyType.staticBody);
        bodyDef.setActive(this.activeFlag >= 1);
        FixtureDef fixtureDef = new FixtureDef();
        if(this.shapeType == 1) {
            // Circle: the radius is in pixels and is converted to meters, and the body position is
            // the circle centre, so the pixel left/top gets the radius added. Example: at 110.5
            // px/m, x 110.5 and radius 55.25 give a 0.5 m radius and a centre x of 1 + 0.5 = 1.5
            // m.
            float radius = radiusValue.getValue();
            CircleShape circleShape = new CircleShape();
            circleShape.setRadius(radius/ com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter);
            fixtureDef.setShape(circleShape);
            float posX = getXValue()/ com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter + circleShape.getRadius();
            float posY = getYValue()/com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter + circleShape.getRadius();
            Vec2 positionVec = new Vec2(posX, posY);
            bodyDef.setPosition(positionVec);
            positionVec.delete();
            // The rotation pivot defaults to the radius, the centre of the diameter-sized view, so
            // syncViewWithBody spins the image about the circle's centre; explicit non-zero pivots
            // are kept.
            if(pivotX.getValue() == 0) {
                pivotX.setValue(radius);
            }
            if(pivotY.getValue() == 0) {
                pivotY.setValue(radius);
            }
            // Clips drawing to the circle of diameter 2·radius, the same size onMeasure gives the
            // view.
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int r = (int) (radiusValue.getValue() * 2);
                    outline.setOval(0, 0, r, r);
                }
            });
            setClipToOutline(true);
        } else {
            // Box: the body is positioned at its centre and setAsBox takes half extents, so
            // left/top are shifted by half the size and both halves are converted to meters. A
            // 221×110.5 px view at 110.5 px/m gives half extents of 1×0.5 m.
            float posX = (getXValue() + getWidthValue()/2)/com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter;
            float posY = (getYValue() + getHeightValue()/2)/com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter;
            Vec2 positionVec = new Vec2(posX, posY);
            bodyDef.setPosition(positionVec);
            positionVec.delete();
            PolygonShape dynamicBox = new PolygonShape();
            float hx = getWidthValue()/2/com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter;
            float hy = getHeightValue()/com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter /2;
            dynamicBox.setAsBox(hx, hy);
            fixtureDef.setShape(dynamicBox);
        }
        fixtureDef.setFriction(friction); // 摩擦系数
        fixtureDef.setRestitution(restitution);
        fixtureDef.setDensity(density);
        // The single fixture carries friction, restitution and density (each defaulting to 0.5);
        // density only gives mass to dynamic bodies.
        body = world.getWorld().createBody(bodyDef);
        body.createFixture(fixtureDef);
        // Clickable bodies get their force and velocity on every tap instead of once at build
        // time; the touch target is inserted at the front of the manager's list.
        if(clickable == 1) {
            ClickableManager clickableManager = mEngineUtil.clickableManager;
            TouchTarget touchTarget = new TouchTarget() {
                @Override
                public boolean isTouched(float x, float y) {
                    if(clickable!=1){
                        return false;
                    }
                    // Hit test against the view's current rectangle. The translation is the
                    // left/top written by syncViewWithBody, so the target follows the body; edges
                    // are exclusive.
                    return x > getTranslationX() && x < getTranslationX() + getWidth()
                            && y > getTranslationY() && y < getTranslationY() + getHeight();
                }
                @Override
                public void onTouchDown(float x, float y) {}

                @Override
                public void onTouchMove(float x, float y) {}

                @Override
                public void onTouchCancel(float x, float y) {}

                @Override
                public void onTouchUp(float x, float y) {}

                @Override
                public void onDoubleDown() {}

                @Override
                public void onClick() {
                    // A zero pair counts as not configured, so 0,0 skips the call; either
                    // component being non-zero applies both.
                    if(forceX != 0 || forceY != 0) {
                        applyForce(forceX, forceY);
                    }
                    if(velocityX != 0 || velocityY != 0) {
                        setVelocity(velocityX, velocityY);
                    }
                }

                @Override
                public boolean isDisable() {
                    return false;
                }
            };
            clickableManager.clickableList.add(0, touchTarget);
        } else {
            // Non-clickable bodies receive the configured push once, right after creation; reload
            // repeats it.
            if (forceX != 0 || forceY != 0) {
                applyForce(forceX, forceY);
            }
            if (velocityX != 0 || velocityY != 0) {
                setVelocity(velocityX, velocityY);
            }
        }
    }

    public void applyForce(float fx, float fy) {
        if(this.body == null) {
            return;
        }
        Vec2 forceVec = new Vec2(fx, fy);
        // Applied at the centre of mass so it adds no torque; the trailing true wakes a sleeping
        // body. The native Vec2 is deleted after the call.
        this.body.applyForce(forceVec,this.body.getWorldCenter(), true);
        forceVec.delete();
    }

    public Body getBody() {
        return body;
    }

    public String getBodyId() {
        return bodyId;
    }

    public void syncViewWithBody(){
        // Converts the body centre from meters back to pixels and subtracts half the view size to
        // get left/top: a centre of 1.5 m at 110.5 px/m with a 110 px view gives 165 - 55 = 110.
        // Requires body to exist.
        Vec2 position = body.getPosition();
        int newLeft = (int) (position.getX() * com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter) - getWidth() / 2;
        int newTop =  (int) (position.getY() * com.garberex.appcompat.cardlist.SharedHelpers.pixelsPerMeter) - getHeight() / 2;
        setTranslationX(newLeft);
        setTranslationY(newTop);
        if(this.shapeType == 1) {
            // Only circles follow the body's angle; boxes keep their rotation. Radians become
            // degrees, and the remainder keeps the result within ±360.
            float angleDegrees = (float) (body.getAngle() / Math.PI * 180);
            setRotation( angleDegrees % 360 );
        }
    }

    public void reload(){
        if(body!=null){
            // The old body is destroyed first so the world does not keep simulating it next to the
            // new one; the bitmap is then loaded again.
            world.getWorld().destroyBody(body);
            body=null;
        }
        buildBody();
        bitmapSource = mEngineUtil.loadBitmap(imageSrc, this, getForceLoad());
    }

    public void setVelocity(float vx, float vy) {
        if(body == null) { return; }
        Vec2 velocityVec = new Vec2(vx, vy);
        this.body.setLinearVelocity(velocityVec);
        velocityVec.delete();
    }

    public void playMusic(){
        if(musicSrc!=null){
            // The player path is the engine resource directory joined with musicSrc; musicLoop is
            // passed through unchanged.
            if(audioPlayer == null) {
                audioPlayer = new LoopingPlayer(mEngineUtil.resourceDir + musicSrc,musicLoop);
            }
            audioPlayer.play();
        }
    }

    public void vibrate(){
        if(vibrateTime > 0) {
            // Any exception from the vibrator service is caught and printed, so a contact callback
            // does not throw from here.
            try{
                Vibrator vib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(vibrateTime);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setStateValue(int value) {
        if(stateVar != null) {
            Variable variable = mEngineUtil.variableManager.findVariable(stateVar);
            if(variable != null) {
                // The value is written as its decimal string, which is 1 or 0 when the contact
                // listener calls this.
                variable.setValueInternal(value+"", true);
            }
        }
    }

    public void onDestroy() {
        if(audioPlayer!=null){
            audioPlayer.release();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap may be missing or recycled; drawing then stops after whatever the base class
        // drew.
        if (bitmapSource == null) {
            return;
        }
        Bitmap bitmap = bitmapSource.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, 0f, 0f, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.shapeType == 1) {
            // Circles measure as a square of side 2·radius, ignoring the measure specs and
            // matching the oval outline.
            int r = (int) (radiusValue.getValue() * 2);
            setMeasuredDimension(r, r);
        } else {
            setMeasuredDimension((int) getWidthValue(), (int) getHeightValue());
        }
    }

    public void onPause() {
        if(audioPlayer != null){
            audioPlayer.pause();
        }
    }

    @Override
    protected boolean parseElement(XmlPullParser xmlParser, String endTag) throws Throwable {
        // Attributes are read first and buildBody runs last, because it needs them all plus the
        // world that CollisionWorld.parseElement creates before its children are parsed.
        parseBaseElement(xmlParser);  //解析父类元素的方法
        String id = xmlParser.getAttributeValue(null, "id");
        this.bodyId = id;
        this.bodyType = com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(xmlParser, "type", 0);
        this.shapeType = com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(xmlParser, "shape", 0);
        this.imageSrc = xmlParser.getAttributeValue(null, "imgsrc");
        this.radiusValue = new ExpressionValue(mEngineUtil, "radius", xmlParser.getAttributeValue(null, "radius"), 0f, null, true);
        this.friction = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "friction", 0.5f);
        this.restitution = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "restitution", 0.5f);
        this.density = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "density", 0.5f);
        this.forceX = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "forceX", 0f);
        this.forceY = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "forceY", 0f);
        this.velocityX = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "vx", 0f);
        this.velocityY = com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "vy", 0f);
        this.activeFlag = com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(xmlParser, "isActive", 1);
        this.musicSrc = xmlParser.getAttributeValue(null, "musicSrc");
        this.musicLoop = com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(xmlParser, "musicloop", 0);
        this.vibrateTime = com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(xmlParser, "vibrateTime", 0);
        String stateVariable = xmlParser.getAttributeValue(null, "statevar");
        this.stateVar = stateVariable;
        Variable stVar = null;
        // An empty or missing statevar leaves stVar null, so no variable is created and no contact
        // listener is requested on its account.
        if(!TextUtils.isEmpty(stateVariable)) {
            stVar = mEngineUtil.variableManager.getOrCreate(this.stateVar);
        }
        this.clickable = com.garberex.appcompat.cardlist.SharedHelpers.getIntAttribute(xmlParser, "clickable", 0);
        com.garberex.appcompat.cardlist.SharedHelpers.getFloatAttribute(xmlParser, "gesture", 0f);
        buildBody();
        bitmapSource = mEngineUtil.loadBitmap(imageSrc,this,getForceLoad());
        // One body needing collision feedback is enough to install the world's contact listener;
        // later calls find it already set and do nothing.
        if(this.musicSrc != null || this.vibrateTime > 0 || stVar != null){
            world.installContactListener();
        }
        return true;
    }

    public void setBodyActive(int isActive) {
        if(this.body == null) {
            return;
        }
        // Changes only the live body; activeFlag is not updated, so reload brings back the parsed
        // setting. setBodyType below behaves the same way.
        this.body.setActive(isActive >= 1);
    }

    public void setBodyType(int type) {
        if(this.body == null) {
            return;
        }
        this.body.setType(type == 2 ? BodyType.dynamicBody : BodyType.staticBody);
    }
}
