/*
 * Draws a single ad bitmap over its children. A worker thread loads the ready thumbPath file, or
 * falls back to imagePath, and retries every three seconds while nothing loads. It stores the
 * result under the view's lock and asks the main thread to lay out or redraw. onLayout chooses a
 * source rectangle that crops the bitmap around its centre to the view's shape. dispatchDraw
 * stretches that rectangle over the whole view. onDestroy sets destroyed under the same lock, so a
 * load that finishes late recycles its own bitmap.
 */
package com.gartatra.view.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.gartatra.view.SceneView;

import ralneRia.adinfo.AdData;
import ralneRia.config.AdConfig;
import ralneRia.image.AdFileCheck;
import ralneRia.image.ImageDecoder;

/**
 * 广告容器视图类
 */
public class AdView extends BaseAdView {
    /**
     * Part of the bitmap to draw; its bottom stays 0 until onLayout runs with a bitmap.
     */
    private Rect srcRect;
    private Rect dstRect;
    private Bitmap bitmap;
    private Paint paint;
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Volatile because the posted main-thread runnable reads it without the lock.
     */
    private volatile boolean destroyed;

    /**
     * 初始化
     *
     * @param sceneState 场景的视图状态
     * @param adData     广告数据
     */
    public AdView(SceneView.AdFrameInfo sceneState, AdData adData) {
        super(sceneState, adData);

        try {
            srcRect = new Rect();
            dstRect = new Rect();
            paint = new Paint();
            paint.setAntiAlias(true);
            workerThread = new HandlerThread("adview");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        try {
                            Bitmap loaded = null;
                            if (!TextUtils.isEmpty(AdView.this.adData.thumbPath)) {
                                String path = AdView.this.adData.thumbPath;
                                AdFileCheck picture = new AdFileCheck(path, false, AdConfig.getInstance().getContext(), AdConfig.getInstance().getAppId());
                                if (picture.isReady()) {
                                    try {
                                        loaded = ImageDecoder.decodeBitmap(picture);
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                            // Used when there is no thumbnail path, the file is not ready, or
                            // decoding failed.
                            if (loaded == null) {
                                loaded = ImageDecoder.loadBitmap(AdView.this.adData.imagePath, false, AdConfig.getInstance().getContext(), AdConfig.getInstance().getAppId());
                            }
                            // Pairs with onDestroy: either the bitmap is stored before
                            // destruction, or it is recycled here and never shown.
                            synchronized (AdView.this) {
                                if (destroyed) {
                                    if (loaded != null && !loaded.isRecycled())
                                        loaded.recycle();
                                    return;
                                }
                                bitmap = loaded;
                            }
                            if (loaded != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (destroyed)
                                            return;
                                        // An empty srcRect means the last layout had no bitmap, so
                                        // a new layout is needed to compute the crop; otherwise a
                                        // redraw is enough.
                                        if (srcRect != null && srcRect.bottom == 0)
                                            requestLayout();
                                        else
                                            postInvalidate();
                                    }
                                });
                            } else {
                                // Nothing loaded, so the same message is retried after 3000 ms
                                // until a bitmap arrives or onDestroy removes it.
                                sendEmptyMessageDelayed(0, 3000);
                            }
                        } catch (Throwable e1) {
                        }
                    }
                }
            };
            this.sceneState = sceneState;
            // Starts the first load immediately on the worker thread.
            workerHandler.sendEmptyMessageDelayed(0, 0);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 广告的尺寸无法预测，所以需要动态调整位图的大小，以适配当前广告对象的尺寸
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            dstRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            int height = getMeasuredHeight();
            float uilWidth = getMeasuredWidth();
            float uilHeight = height;
            float uilAspectRatio = uilWidth / uilHeight;
            if (bitmap != null) {
                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();
                float imgAspectRatio = (float) imgWidth / imgHeight;
                // An image whose ratio is within 20% of the view's is drawn whole and slightly
                // stretched rather than cropped.
                if (imgAspectRatio <= uilAspectRatio * 1.2f
                        && imgAspectRatio >= uilAspectRatio * 0.8f) {
                    srcRect.set(0, 0, imgWidth, imgHeight);
                } else {
                    float ratioWidth = (float) imgWidth / uilWidth;
                    float ratioHeight = (float) imgHeight / uilHeight;

                    if (ratioWidth < ratioHeight) {
                        int lower = (int) (uilHeight * ratioWidth + 0.5f);
                        int offset = (imgHeight - lower) / 2;
                        srcRect.set(0, offset, imgWidth, offset + lower);
                    } else if (ratioWidth >= ratioHeight) {
                        int lower = (int) (uilWidth * ratioHeight + 0.5f);
                        int offset = (imgWidth - lower) / 2;
                        srcRect.set(offset, 0, lower + offset, imgHeight);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onPauseTracking() {
    }

    @Override
    protected void onResumeTracking() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(widthSize, heightSize);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 回收当前所有的资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed first so that no new load starts. A load already running
        // finishes and sees destroyed.
        try {
            if (workerHandler != null)
                workerHandler.removeCallbacksAndMessages(null);

            synchronized (this) {
                destroyed = true;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            if (workerThread != null) {
                workerThread.quit();
                workerThread = null;
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
