/*
 * Wraps an Android ViewFlipper that cycles through up to ten child groups parsed from this
 * element's XML. The constructor builds the flipper with auto start, a 5000 ms default interval
 * and slide animations, and fills this element with it. parseElement defaults width and height to
 * the #view_width and #view_height expressions when they are not given, and reads the interval
 * expression. It then walks the parser, turning each Group start tag into a StereoGroup until the
 * matching end tag, when the collected views are posted to the engine handler and added to the
 * flipper.
 */
package com.belnevio.engine.lk_view;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.annotation.Keep;

import com.belnevio.engine.R;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.expression.ExpressionValue;

/**
 * Description: 视图轮播
 */
@SuppressLint("ViewConstructor")
@Keep
public class ViewFlipperElementView extends ElementView {

    public static final String TAG = "ViewFlipper";
    private static final String INTERVAL = "interval";
    private final ViewFlipper mViewFlipper;
    /**
     * Later changes arrive in onExpressionChange under the name "interval" and update the flip
     * interval.
     */
    private ExpressionValue mInterval;

    public ViewFlipperElementView(ThemeEngine engine) {
        super(engine);

        mViewFlipper = new ViewFlipper(engine.appContext);
        mViewFlipper.setAutoStart(true);
        mViewFlipper.setClipChildren(false);
        mViewFlipper.setFlipInterval(5000);
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(engine.appContext, R.anim.flipper_anim_come_in_h));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(engine.appContext, R.anim.flipper_anim_come_out_h));
        addView(mViewFlipper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onParseEnd(final List<View> views) {
        mEngineUtil.logDebug(TAG, "onParseEnd");
        // Children are attached in a later handler message, not during parsing.
        mEngineUtil.handler.post(new Runnable() {
            @Override
            public void run() {
                setItems(mViewFlipper, views);
            }
        });
    }

    private StereoGroup parseStereoGroup(XmlPullParser parser) {
        StereoGroup group = new StereoGroup(mEngineUtil, mEngineUtil.getSceneRoot());
        // "Group" is passed as the end tag for the nested parse.
        if (group.parseElement(parser, "Group")) {
            return group;
        } else {
            mEngineUtil.logError(TAG, "parseStereoGroup parseElement failed!");
        }
        return null;
    }

    private void setItems(ViewGroup parent, List<View> list) {
        for (int i = 0; i < list.size(); i++) {
            parent.addView(list.get(i), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Requests a layout so the newly attached children are measured and laid out.
        requestLayout();
    }

    @Override
    public void onExpressionChange(String expName, float newValue) {
        super.onExpressionChange(expName, newValue);
        if (INTERVAL.equals(expName)) {
            // The interval is in milliseconds, with any fraction truncated.
            mViewFlipper.setFlipInterval((int) newValue);
        }
    }

    @Override
    public boolean parseElement(XmlPullParser parser, String endTag) {
        mEngineUtil.logDebug(TAG, "parseElement endTag: " + endTag);
        parseBaseElement(parser);
        // Without an explicit width, the old value is released and replaced by one bound to
        // #view_width; the listener is attached after construction.
        if (width.expression == null) {
            width.release();
            width = new ExpressionValue(mEngineUtil, "width", "#view_width", 0, null, true);
            width.setListener(this);
        }

        if (height.expression == null) {
            height.release();
            height = new ExpressionValue(mEngineUtil, "height", "#view_height", 0, null, true);
            height.setListener(this);
        }

        // The default of 5000 matches the interval set in the constructor.
        mInterval = new ExpressionValue(mEngineUtil, INTERVAL, parser.getAttributeValue(null, INTERVAL), 5000, this, false);
        int interval = (int) mInterval.getValue();
        mViewFlipper.setFlipInterval(interval);

        try {
            List<View> viewList = new ArrayList<View>();
            int event = parser.next();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("Group".equals(name)) {
                            // At most ten groups are kept; further Group tags are logged and not
                            // parsed as groups.
                            if (viewList.size() < 10) {
                                StereoGroup group = parseStereoGroup(parser);
                                if (group != null) {
                                    viewList.add(group);
                                }
                            } else {
                                mEngineUtil.logDebug(TAG, "parseElement size > 10, skip to parse StereoGroup");
                            }
                        } else {
                            mEngineUtil.logDebug(TAG, "parseElement skip to parse tag:" + name);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // The end tag matches case-insensitively. With a null endTag the loop
                        // reads to END_DOCUMENT and returns false without attaching any views.
                        if (endTag != null && endTag.equalsIgnoreCase(name)) {
                            onParseEnd(viewList);
                            return true;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }
}
