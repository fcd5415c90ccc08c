/*
 * Plays an animated image as a view, decoding the drawable from a resource named in the layout
 * attributes or from a file, and measuring and drawing it at the view's size. Playback follows the
 * window: it starts on attach, or at once when a source is set while attached, and stops on
 * detach. The repeat count is applied again whenever a source or the loop flag is set, and the
 * replay message from the host restarts playback.
 */
package com.oplus.egview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.oplus.egview.R;
import com.oplus.egview.listener.OnAodManagerBehaviorListener;
import com.oplus.egview.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * Plays a GIF (layout tag GifView): from a resource (view_gif_source) or from a file named by the
 * layout's imageName. It loops when view_gif_loop is set, plays while attached, and starts over on
 * the host's replay message (1005).
 */
public class GifView extends BaseView implements OnAodManagerBehaviorListener {

    private static final String TAG = "GifView";

    private static final int MSG_REPLAY_GIF = 1005;

    private Drawable mDrawable;

    private boolean mLoop;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView);
            // Loop defaults to off, and a repeat count of 0 plays the animation once.
            mLoop = a.getBoolean(R.styleable.GifView_view_gif_loop, false);
            int source = a.getResourceId(R.styleable.GifView_view_gif_source, 0);
            a.recycle();
            // An id of 0 means the attribute is absent, so nothing is decoded here and the view
            // stays empty until a source is set.
            if (source != 0) {
                setGifSource(source);
            }
        }
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
        // Takes effect at once on a decoded drawable; with no drawable yet, setSource applies the
        // flag after decoding.
        applyLoop();
    }

    public void setGifSource(int resId) {
        setSource(ImageDecoder.createSource(getResources(), resId));
    }

    /**
     * The layout's imageName: the path of a GIF file, a relative one against the style folder.
     */
    public void setImageName(String path) {
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        // A relative name is resolved against the bean's folder, so "anim.gif" becomes a file of
        // that name inside the folder; without a bean it stays relative as given.
        if (file != null && !file.isAbsolute() && mViewBean != null) {
            file = new File(mViewBean.getFolder(), path);
        }
        // An empty name or a missing file only logs, and the current drawable is kept.
        if (file == null || !file.isFile()) {
            LogUtil.normal("Engine", TAG, "setImageName: no file " + path);
            return;
        }
        setSource(ImageDecoder.createSource(file));
    }

    private void setSource(ImageDecoder.Source source) {
        try {
            // A still image decodes to a plain drawable, which is drawn, but applyLoop, start and
            // stop pass over it.
            mDrawable = ImageDecoder.decodeDrawable(source);
        } catch (IOException e) {
            LogUtil.error("Engine", TAG, "decode gif failed: " + e);
            // After a failed decode the old drawable is dropped, so the view measures to zero and
            // draws nothing.
            mDrawable = null;
        }
        if (mDrawable != null) {
            // The callback lets the animation's frames invalidate this view, and verifyDrawable
            // below accepts this drawable.
            mDrawable.setCallback(this);
            applyLoop();
            // When not yet attached, onAttachedToWindow starts the animation instead.
            if (isAttachedToWindow()) {
                start();
            }
        }
        // Layout is requested because onMeasure takes its size from the new drawable.
        requestLayout();
        invalidate();
    }

    private void applyLoop() {
        if (mDrawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) mDrawable).setRepeatCount(
                    mLoop ? AnimatedImageDrawable.REPEAT_INFINITE : 0);
        }
    }

    private void start() {
        if (mDrawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) mDrawable).start();
        }
    }

    private void stop() {
        if (mDrawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) mDrawable).stop();
        }
    }

    @Override
    public void handleMessageFromAODManager(int msgId, Bundle bundle) {
        // Only the replay id is handled, and any other message id has no effect.
        if (msgId == MSG_REPLAY_GIF) {
            stop();
            start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped on detach so the animation does not keep running while off the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a drawable the size is 0 by 0, and a negative intrinsic size, which a drawable
        // reports when it has no intrinsic size, is clamped to 0 before resolveSize fits it to the
        // parent's spec.
        int width = mDrawable == null ? 0 : mDrawable.getIntrinsicWidth();
        int height = mDrawable == null ? 0 : mDrawable.getIntrinsicHeight();
        setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec),
                resolveSize(Math.max(height, 0), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable != null) {
            // Bounds are set on every draw, so the image is stretched to the view's current size
            // whatever its intrinsic size.
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
            mDrawable.draw(canvas);
        }
    }
}
