/*
 * Hosts the views built from an XML element group and routes touches to the engine's clickable
 * manager. The constructor wraps the engine, creates a StereoGroupElementView mirroring this view
 * and registers it in the engine's group list. parseElement fills that element from XML, then adds
 * its leaf views as children, posting to the engine's handler when called off the engine's main
 * thread. Touches follow only the pointer that went down first.
 */
package com.belnevio.engine.lk_view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ClickableManager;
import ralneRia.clock.ThemeEngine;
import ralneRia.element.EngineHost;

@SuppressLint("ViewConstructor")
@Keep
public class StereoGroup extends FrameLayout {
    public static final String TAG = "StereoGroup";

    private final GroupElement mElementGroup;
    private final ClickableManager mClickableManager;
    private final DelegatingEngine mEngineUtil;
    private int mActivePointerId;
    public StereoGroup(final ThemeEngine engine, final boolean enableAttr) {
        super(engine.context);
        this.mEngineUtil = new DelegatingEngine(engine);
        this.mClickableManager = mEngineUtil.clickableManager;
        this.mElementGroup = new StereoGroupElementView(mEngineUtil, this, enableAttr);
        this.mEngineUtil.groupElements.add(this.mElementGroup);
    }

    private void addElementView(final EngineHost element) {
        if (Thread.currentThread() == mEngineUtil.mainThread) {
            addElementViewInner(element);
            return;
        }

        mEngineUtil.handler.post(() -> addElementViewInner(element));
    }

    /**
     * Leaf views are added directly, and other element types are skipped. A nested group is
     * flattened, so its children become direct children here.
     */
    private void addElementViewInner(final EngineHost element) {
        if (element instanceof ElementView || element instanceof TextView) {
            this.addView((View) element);
        } else if (element instanceof GroupElement) {
            final GroupElement group = (GroupElement) element;
            for (final EngineHost e : group.getChild()) {
                addElementView(e);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // On DOWN it remembers the first pointer; on UP it hands the event to markPressed before
        // dispatch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_UP:
                mClickableManager.markPressed(ev);
        }

        // only the pointer that started the gesture is forwarded
        if (ev.findPointerIndex(mActivePointerId) != 0) return true;

        // getAction() equals ACTION_POINTER_UP only when pointer index 0 lifts, which here is the
        // tracked pointer, so children see the end of the gesture.
        if (ev.getAction() == MotionEvent.ACTION_POINTER_UP) ev.setAction(MotionEvent.ACTION_UP);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Reports DOWN to the clickable manager with the engine scale, but never intercepts.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mClickableManager.onDown(ev, mEngineUtil.scale);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Reached when no child consumed the event; it consumes the event only while the manager
        // has active clickables.
        if (mClickableManager.getActiveList().isEmpty()) return false;
        mClickableManager.handleTouchEvent(ev);
        return true;
    }

    public boolean parseElement(final XmlPullParser parser, final String endTag) {
        // On a failed parse it returns false without adding views.
        if (!mElementGroup.parseElementSafely(parser, endTag)) {
            return false;
        }
        addElementView(mElementGroup);
        return true;
    }
}
