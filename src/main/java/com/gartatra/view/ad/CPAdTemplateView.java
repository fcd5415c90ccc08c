/*
 * Hosts a view loaded by a template engine and scales it to cover this view. The constructor
 * builds a TemplateController, loads the content view from configUrl and adds it as a child. When
 * the listener reports that loading has finished, the native ad size is read from the engine and a
 * new layout is requested. The controller is started on attach and stopped on detach. onMeasure
 * works out one uniform scale and a centring offset, and onLayout applies them to the content
 * view.
 */
package com.gartatra.view.ad;

import android.content.Context;
import android.view.View;

import ralneRia.render.AdRenderer;
import ralneRia.listener.TemplateListener;
import ralneRia.template.TemplateController;
import ralneRia.config.AdConfig;

public class CPAdTemplateView extends CPAdBaseView {
    private TemplateController adController;
    private View contentView;
    private int adWidth;
    private int adHeight;
    private float scale;
    private float translateX;
    private float translateY;

    public CPAdTemplateView(Context context, String configUrl) {
        super(context);
        try {
            adController = new TemplateController(context, 1, false, AdConfig.getInstance().getEnginePath());
            AdRenderer renderer = adController.getRenderer();
            contentView = renderer.engine.loadView(configUrl, new TemplateListener() {
                @Override
                public void onLoaded() {
                    CPAdTemplateView.this.onTemplateReady(CPAdTemplateView.this);
                }
            });
            addView(contentView);
        } catch (Throwable ignored) {
        }
    }

    void onTemplateReady(CPAdTemplateView v) {
        try {
            // Until both values are nonzero, onMeasure and onLayout leave the content view
            // unmeasured and unplaced.
            adWidth = (int) v.adController.getRenderer().engine.getNumber("ad_width");
            adHeight = (int) v.adController.getRenderer().engine.getNumber("ad_height");
            // A top-left pivot makes scaling grow from the origin, which the translation values
            // computed in onMeasure rely on.
            contentView.setPivotX(0);
            contentView.setPivotY(0);
            requestLayout();
            // A null window token means the view is not attached yet; in that case
            // onAttachedToWindow starts the controller later.
            if (adController != null && getWindowToken() != null) {
                adController.start();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adController != null) {
            adController.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adController != null) {
            adController.stop();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adWidth != 0 && adHeight != 0) {
            // The content is laid out at its native ad size and then scaled by the view transform
            // rather than laid out at this view's size.
            contentView.layout(0, 0, adWidth, adHeight);
            contentView.setScaleX(scale);
            contentView.setScaleY(scale);
            contentView.setTranslationX(translateX);
            contentView.setTranslationY(translateY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        try {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if (adWidth != 0 && adHeight != 0) {
                contentView.measure(MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY));
                float rateX = width / (float) adWidth;
                float rateY = height / (float) adHeight;
                // The larger of the two ratios is used, so the content covers the view and is
                // cropped equally on the overflowing axis. Example: view 1000x1000 and ad 500x800
                // give rateX 2 and rateY 1.25, so scale is 2 and translateY is -(1600-1000)/2 =
                // -300.
                if (rateX < rateY) {
                    scale = rateY;
                    translateX = -((adWidth * rateY) - width) / 2f;
                    translateY = 0;
                } else {
                    scale = rateX;
                    translateX = 0;
                    translateY = -((adHeight * rateX) - height) / 2f;
                }
            }
        } catch (Throwable ignored) {
        }
        // This runs even when the try block fails, so the view always reports the offered spec
        // sizes.
        setMeasuredDimension(width, height);
    }
}
