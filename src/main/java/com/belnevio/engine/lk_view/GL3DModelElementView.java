/*
 * A theme element that shows a GL3DModelView. parseElement reads the model path, an optional srcid
 * variant, the camera position and an optional auto-rotation angle. Dragging rotates the camera.
 * Auto-rotation runs as a main-looper handler tick every 30 ms; the tick starts on resume and
 * stops on pause. A touch-down removes the pending tick, and release or cancel schedules it again
 * after 30 ms.
 */
package com.belnevio.engine.lk_view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.belnevio.engine.lk_opengl.GL3DModelView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.element.Animatable;
import ralneRia.expression.ExpressionValue;

public class GL3DModelElementView extends ElementView {
    /**
     * Relative to resourceDir. A value starting with '@' is replaced by the string value of the
     * variable with that name.
     */
    private String modelSrc;
    /**
     * Angle added to the camera rotation on each 30 ms tick.
     */
    private double autoRotateRadians;
    private GL3DModelView modelView;
    /**
     * Stays at -1 when the cameraPos attribute is absent. A value of exactly 0 reverses the
     * horizontal drag direction.
     */
    private float cameraPos = -1;
    private float lastX;
    private float lastY;
    /**
     * Null until setAutoRotate runs, so the touch handling does nothing with it when auto-rotation
     * is off.
     */
    private Handler rotateHandler;

    public GL3DModelElementView(ThemeEngine engineUtil) {
        super(engineUtil);
        modelView = new GL3DModelView(mEngineUtil.context, mEngineUtil);
    }

    @Override
    public void onExpressionChange(String tag, float newValue) {
        // Reached through the srcid ExpressionValue created in parseElement. newValue is cut to an
        // int, so 3.7 selects variant 3.
        if (tag == null) {
            return;
        }
        // Builds a variant path, for example "car.obj" with srcid 3 gives "car_3.obj", and "car"
        // gives "car_3".
        if (tag.equals("srcid")) {
            int index = this.modelSrc.lastIndexOf('.');
            if (index < 0) index = this.modelSrc.length();
            String variantSrc = this.modelSrc.substring(0, index) + "_" + ((int) newValue) + this.modelSrc.substring(index);
            this.modelView.setModelPath(this.mEngineUtil.resourceDir + variantSrc);
            return;
        }
        super.onExpressionChange(tag, newValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float touchX;
        float touchY;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = motionEvent.getX();
                this.lastX = touchX;
                touchY = motionEvent.getY();
                this.lastY = touchY;
                // Removing the pending tick stops auto-rotation so the model stays still under the
                // finger.
                if (this.rotateHandler != null) {
                    this.rotateHandler.removeMessages(0);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.rotateHandler != null) {
                    this.rotateHandler.sendEmptyMessageDelayed(0, 30);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = motionEvent.getX() - this.lastX;
                float y = motionEvent.getY() - this.lastY;
                // Large jumps between move events are ignored.
                if (Math.abs(x) <= 100.0f && Math.abs(y) <= 100.0f) {
                    // Scales pixels to rotation angles. A 50 px horizontal move gives 0.1, while 8
                    // px gives 0.016, which falls below 0.02 and becomes 0. Moves under 10 px
                    // horizontally or 8 px vertically therefore do not rotate that axis.
                    float xAngle = x / 500.0f;
                    float yAngle = y / 400.0f;
                    if (Math.abs(xAngle) < 0.02d) {
                        xAngle = 0.0f;
                    }
                    if (Math.abs(yAngle) < 0.02d) {
                        yAngle = 0.0f;
                    }
                    if (this.cameraPos == 0.0f) {
                        this.modelView.rotateCamera(-xAngle, (double) yAngle);
                    } else {
                        this.modelView.rotateCamera((double) xAngle, (double) yAngle);
                    }
                }
                // The last point is updated even after a jump over 100 px was ignored, so the next
                // delta is measured from here.
                touchX = motionEvent.getX();
                this.lastX = touchX;
                touchY = motionEvent.getY();
                this.lastY = touchY;
                break;
        }
        return true;
    }

    /**
     * Converts degrees to radians per tick. Only the first call creates the handler and the
     * lifecycle listener; later calls only change the rate. Each tick removes the pending message,
     * rotates, and reschedules, so at most one tick is queued. Nothing starts ticking here; the
     * first tick comes from onResume.
     */
    public void setAutoRotate(float angle) {
        this.autoRotateRadians = Math.toRadians((double) angle);
        if (this.rotateHandler == null) {
            this.rotateHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    removeMessages(0);
                    modelView.rotateCamera(autoRotateRadians, 0);
                    sendEmptyMessageDelayed(0, 30);
                }
            };
            this.mEngineUtil.addLifecycleListener(new Animatable() {
                @Override
                public void onResume() {
                    rotateHandler.sendEmptyMessageDelayed(0, 30);
                }

                @Override
                public void onPause() {
                    rotateHandler.removeMessages(0);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onDestroy() {
                }
            });
        }
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String elementName) throws Throwable {
        parseBaseElement(parser);
        this.modelSrc = parser.getAttributeValue(null, "src");
        if (this.modelSrc != null) {
            if (this.modelSrc.charAt(0) == '@') {
                this.modelSrc = this.mEngineUtil.variableManager.getStringValue(this.modelSrc.substring(1));
            }
            String srcId = parser.getAttributeValue(null, "srcid");
            if (srcId != null) {
                // Not stored; the value's change callbacks, passed to this element, are what set
                // the variant path.
                new ExpressionValue(this.mEngineUtil, "srcid", srcId, 0.0f, this, false);
            } else {
                this.modelView.setModelPath(this.mEngineUtil.resourceDir + this.modelSrc);
            }
        }
        String cameraPos = parser.getAttributeValue(null, "cameraPos");
        if (cameraPos != null) {
            this.cameraPos = Float.parseFloat(cameraPos);
        }
        this.modelView.setCameraPos(this.cameraPos);
        String autoRotate = parser.getAttributeValue(null, "autoRotateAngle");
        if (autoRotate != null) {
            float degree = Float.parseFloat(autoRotate);
            if (degree != 0.0f) {
                setAutoRotate(degree);
            }
        }
        if (!parseAnimation(parser, elementName)) {
            return false;
        }
        addView(this.modelView);
        return true;
    }
}
