/*
 * A theme element that plays an image sequence on a GLSourceImageView. The src attribute is split
 * into a prefix and a suffix, and the file path is resourceDir + prefix + frame number + suffix.
 * Frames start at from, advance by one every space milliseconds on a main-looper handler, and loop
 * back before reaching to. Ticking starts on resume and stops on pause.
 */
package com.belnevio.engine.lk_view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnevio.engine.lk_opengl.GLSourceImageView;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.element.Animatable;

public class GLSourceImageElementView extends ElementView {

    /**
     * Holds the src path without its extension and with a trailing underscore added.
     */
    private String imagePathPrefix;
    private String imageSuffix;
    private GLSourceImageView imageView;
    private int currentFrame;
    private int fromFrame;
    private int toFrame;
    /**
     * Stays 0 when the space attribute is absent, so each tick is rescheduled with no delay.
     */
    private long intervalMs;
    private Handler frameHandler;

    protected GLSourceImageElementView() {
        super(null);
    }

    @Override
    protected boolean parseElement(XmlPullParser parser, String elementName) throws Throwable {
        parseBaseElement(parser);
        this.imagePathPrefix = parser.getAttributeValue(null, "src");
        // For example, "fx/glow.png" gives the suffix ".png" and the prefix "fx/glow_"; the first
        // frame at from = 1 is then resourceDir + "fx/glow_1.png".
        int separatorIndex = this.imagePathPrefix.lastIndexOf('.');
        this.imageSuffix = this.imagePathPrefix.substring(separatorIndex);
        this.imagePathPrefix = this.imagePathPrefix.substring(0, separatorIndex) + "_";
        this.fromFrame = Integer.parseInt(parser.getAttributeValue(null, "from"));
        this.toFrame = Integer.parseInt(parser.getAttributeValue(null, "to"));
        String tmp = parser.getAttributeValue(null, "space");
        if (tmp != null) {
            this.intervalMs = Long.parseLong(tmp);
        }
        if (!parseAnimation(parser, elementName)) {
            return false;
        }
        this.currentFrame = this.fromFrame;
        imageView = new GLSourceImageView(mEngineUtil.context);
        imageView.setImage(getImagePath());
        addView(imageView);
        frameHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                removeMessages(0);
                currentFrame++;
                // The wrap happens when the counter reaches toFrame, so that frame is never shown;
                // with from = 1 and to = 4, the frames shown are 1, 2, 3, 1, and so on.
                if (currentFrame == toFrame) {
                    currentFrame = fromFrame;
                }
                imageView.setImage(getImagePath());
                sendEmptyMessageDelayed(0, intervalMs);
            }
        };
        mEngineUtil.addLifecycleListener(new Animatable() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResume() {
                // The first frame change comes one interval after resume; onPause removes the
                // pending tick, which stops the loop.
                frameHandler.sendEmptyMessageDelayed(0, intervalMs);
            }

            @Override
            public void onPause() {
                frameHandler.removeMessages(0);
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }
        });
        return true;
    }

    private String getImagePath() {
        return mEngineUtil.resourceDir + imagePathPrefix + currentFrame + imageSuffix;
    }
}
