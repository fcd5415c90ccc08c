/*
 * Draws a still picture, a numbered frame sequence or a GIF into a view, and animates it for a
 * limited time on a background thread. Builder gathers the resource path, name, type, zoom and
 * size limits. build() picks a density scale, chooses a parser by type, hands it the bitmap
 * creator and measurer, and returns a Background while parsing still runs. Each Parser owns a
 * HandlerThread: a parse message resolves the resource and its size, then a chain of delayed frame
 * messages loads one bitmap per tick into the shared current frame until the last frame or 4000 ms
 * of summed delays. draw() reads that frame, or the finish bitmap, from the view's drawing code
 * and keeps posting redraws while the loop runs; release() destroys the parser and its thread.
 */
package com.oplus.egview.widget.multimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.oplus.decoder.GifDecoder;
import com.oplus.egview.util.EgCommonHelper;
import com.oplus.egview.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import ralneRia.animation.FileChecker;
import ralneRia.multimage.ViewInvalidator;
import ralneRia.text.StringBuilderUtil;
import ralneRia.util.PathHelper;
import ralneRia.util.TextBuilder;

public class Background {
    private static final int MAX_SIZE_DP = 180;

    protected static final String TAG = "MultiImageView--Background";
    public static final String TYPE_FRAME = "frame";
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_PIC = "pic";
    /**
     * Gates the per-frame debug logs in draw() and in the frame handler.
     */
    private static boolean mIsDebug = false;
    private final Builder mBuilder;
    /**
     * The 180 dp maximum, converted to pixels once in the constructor.
     */
    public final int mMaxSizePx;
    /**
     * Reused on every draw, so getSrc and getDst always return these same objects and callers must
     * copy them before the next call.
     */
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();
    /**
     * Returned by getSize and getLimitSize and overwritten by each call.
     */
    private final Point mTmpPoint = new Point();

    /**
     * Mutable parameter holder that Background and its parser keep after build(), so changing its
     * fields later affects both.
     */
    public static class Builder {
        private static final int DESIGN_DENSITY = 640;
        private static final int DESIGN_DENSITY_MIN = 480;
        private static final int MAX_SIZE_DP = 180;
        private static final String OMOJI = "res_omoji";
        public static final String TYPE_FRAME = "frame";
        public static final String TYPE_GIF = "gif";
        public static final String TYPE_PIC = "pic";
        /**
         * Set only by build(): densityDpi divided by 480 when restoring size, otherwise by 640; a
         * 480 dpi screen gives 1.0 or 0.75.
         */
        public float mDensityScale;
        public View mInternalView;
        private boolean mIsRestoreSize;
        /**
         * Set by build() and nulled by Background.release(); draw, getSize and onClick check it
         * for null.
         */
        public Parser mParser;
        /**
         * mResPath and mCustomResPath are the two folders tried in that order; parsers blank
         * mResPath before falling back to assets, so later lookups skip it.
         */
        public String mResPath = "";
        public String mCustomResPath = "";
        public String mResName = "";
        /**
         * A value other than "frame" or "gif", including null, yields a PictureParser.
         */
        public String mResType = TYPE_PIC;
        public float mZoomX = 1.0f;
        public float mZoomY = 1.0f;
        /**
         * Values of 0 or less, such as the default -1, mean no limit in getLimitSize; when
         * positive, mMaxHeight replaces the height whatever its own value.
         */
        public int mMaxWidth = -1;
        public int mMaxHeight = -1;

        public static Builder createBuilder() {
            return new Builder();
        }

        private Parser createParser(Builder builder) {
            String type = builder.mResType;
            if ("frame".equals(type)) {
                return new FrameParser(builder);
            }
            if ("gif".equals(type)) {
                return new GifParser(builder);
            }
            return new PictureParser(builder);
        }

        /**
         * The view and restore flag are stored before the parser is created because the parsers
         * read mInternalView, mIsRestoreSize and mDensityScale from this builder. parse() only
         * queues work on the parser's thread, so the returned Background can report a zero size
         * until parsing ends.
         */
        public Background build(View view, Parser.IBitmapCreater iBitmapCreater, Parser.IBitmapMeasure iBitmapMeasure, boolean isRestoreSize) {
            this.mInternalView = view;
            this.mIsRestoreSize = isRestoreSize;
            if (isRestoreSize) {
                this.mDensityScale = view.getResources().getDisplayMetrics().densityDpi / 480.0f;
            } else {
                this.mDensityScale = view.getResources().getDisplayMetrics().densityDpi / 640.0f;
            }
            LogUtil.normal("Engine", Background.TAG, TextBuilder.create("mDensityScale = ").append(this.mDensityScale).toString());
            Parser parser = createParser(this);
            this.mParser = parser;
            parser.parse(iBitmapCreater, iBitmapMeasure);
            return new Background(this);
        }

        /**
         * An exact match on the resource name; when true, FrameData schedules ticks against
         * accumulated target times instead of fixed delays.
         */
        public boolean isOMOJI() {
            return OMOJI.equals(this.mResName);
        }

        public Builder setCustomResPath(String customResPath) {
            this.mCustomResPath = customResPath;
            return this;
        }

        /**
         * Unlike the other setters this returns nothing, so it cannot be chained.
         */
        public void setMaxHeight(int maxHeight) {
            this.mMaxHeight = maxHeight;
        }

        public void setMaxWidth(int maxWidth) {
            this.mMaxWidth = maxWidth;
        }

        public Builder setResName(String resName) {
            this.mResName = resName;
            return this;
        }

        public Builder setResPath(String resPath) {
            this.mResPath = resPath;
            return this;
        }

        public Builder setResType(String resType) {
            this.mResType = resType;
            return this;
        }

        public Builder setZoomX(float zoomX) {
            this.mZoomX = zoomX;
            return this;
        }

        public Builder setZoomY(float zoomY) {
            this.mZoomY = zoomY;
            return this;
        }
    }

    /**
     * Plays numbered images from a folder on disk, or from the asset folder of the same name when
     * no disk folder exists, at a fixed 33 ms per frame.
     */
    public static class FrameParser extends Parser {
        /**
         * The part of the first file name before its last underscore; every frame name after the
         * first is built from it.
         */
        private String mPicNamePrefix = "";

        public FrameParser(Builder builder) {
            super(builder);
        }

        /**
         * The name must contain an underscore, because lastIndexOf returns -1 otherwise and
         * substring(0, -1) throws. For example, "wave_0.png" gives "wave".
         */
        private String getPicNamePrefix(String fileName) {
            return fileName.substring(0, fileName.lastIndexOf("_"));
        }

        /**
         * Records the frame count and prefix, then measures and loads the first frame only when a
         * creator exists. From disk, the first frame is loaded by its real file name with its
         * extension; from assets, by the index-0 name. A created bitmap overrides the measured
         * size with its actual width and height. iBitmapMeasure must be non-null here, since
         * initBitmapSize calls it.
         */
        private void initParams(int frameCount, String fileName, Parser.IBitmapCreater iBitmapCreater, Parser.IBitmapMeasure iBitmapMeasure, boolean fromFile) {
            this.mFrameCount = frameCount;
            this.mPicNamePrefix = getPicNamePrefix(fileName);
            if (iBitmapCreater != null) {
                String frameName = fromFile ? getFrameNameByFileName(fileName) : getFrameNameAtIndex(0);
                initBitmapSize(iBitmapMeasure, frameName);
                Bitmap bitmap = iBitmapCreater.createBitmap(frameName);
                this.mFinishBitmap = bitmap;
                if (bitmap != null) {
                    this.mSize = new Point(this.mFinishBitmap.getWidth(), this.mFinishBitmap.getHeight());
                }
            }
        }

        /**
         * Resolves the folder through getPathAndName, which tries mResPath and then
         * mCustomResPath. An existing folder is sorted and its first file drives initParams; an
         * existing but empty folder leaves the frame count at 0. Otherwise the asset folder is
         * listed and its first entry is taken in the order the asset manager returns it. An
         * IOException is only logged and leaves the frame count at 0.
         */
        @Override
        protected void doParse(View view, String resPath, String resName, Parser.IBitmapCreater iBitmapCreater, Parser.IBitmapMeasure iBitmapMeasure) {
            String firstName = "";
            if (TextUtils.isEmpty(getPathAndName(""))) {
                LogUtil.normal("Engine", Background.TAG, "folder path is null");
                return;
            }
            File file = new File(getPathAndName(""));
            if (file.exists() && file.isDirectory()) {
                File[] orderFiles = orderFiles(file);
                if (orderFiles != null && orderFiles.length > 0) {
                    File firstFile = orderFiles[0];
                    if (firstFile != null) {
                        firstName = firstFile.getName();
                    }
                    initParams(orderFiles.length, firstName, iBitmapCreater, iBitmapMeasure, true);
                    return;
                }
                return;
            }
            LogUtil.normal("Engine", Background.TAG, "folder not exist");
            try {
                // Blanking the path makes this getPathAndName call, and every later one, skip the
                // resource folder.
                this.mParamsBuilder.mResPath = "";
                String[] list = view.getResources().getAssets().list(getPathAndName(""));
                if (list != null && list.length > 0) {
                    initParams(list.length, list[0], iBitmapCreater, iBitmapMeasure, false);
                }
            } catch (IOException e) {
                LogUtil.normal("Engine", Background.TAG, TextBuilder.create("check assets folder, message:").append(e.getMessage()).toString());
            }
        }

        /**
         * Reloads frame 0 through mBitmapCreator when the stored bitmap is missing or recycled;
         * after destroy() the creator is null, so the result is null.
         */
        @Override
        public Bitmap getFinishBitmap() {
            if (!isBitmapAvailable(this.mFinishBitmap)) {
                return internalGetBitmap(0, this.mBitmapCreator);
            }
            return super.getFinishBitmap();
        }

        /**
         * With resource name "wave", prefix "wave" and a "/" separator, index 3 gives
         * "wave/wave_3"; unlike the first frame loaded from disk, these names carry no extension.
         */
        @Override
        public String getFrameNameAtIndex(int index) {
            return this.mParamsBuilder.mResName + File.separator + this.mPicNamePrefix + "_" + index;
        }

        public String getFrameNameByFileName(String fileName) {
            return PathHelper.join(new StringBuilder().append(this.mParamsBuilder.mResName), File.separator, fileName);
        }

        @Override
        protected Bitmap internalGetBitmap(int index, Parser.IBitmapCreater iBitmapCreater) {
            if (iBitmapCreater != null) {
                return iBitmapCreater.createBitmap(getFrameNameAtIndex(index));
            }
            return null;
        }

        /**
         * Sorts by name length first and lexicographically for equal lengths, so "x_10" comes
         * before "x_11". Arrays.asList is backed by the array, so sorting the list sorts listFiles
         * in place. Returns null for an empty folder or when listFiles returns null.
         */
        public File[] orderFiles(File file) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                // shorter names first, so "x_2" comes before "x_10"
                Collections.sort(Arrays.asList(listFiles), new Comparator<File>() {
                    @Override
                    public int compare(File first, File second) {
                        String firstName = first.getName();
                        String secondName = second.getName();
                        if (firstName.length() == secondName.length()) {
                            return first.getName().compareTo(second.getName());
                        }
                        return firstName.length() < secondName.length() ? -1 : 1;
                    }
                });
                return listFiles;
            }
            return null;
        }

        /**
         * With the 4000 ms cap in FrameData.stopped, at most 122 frames play (indices 0 to 121),
         * since 122 × 33 = 4026.
         */
        @Override
        public long getFrameDuration(int index) {
            return 33;
        }

        @Override
        protected String getType() {
            return "frame";
        }
    }

    /**
     * Shows a preview bitmap first, then decodes the GIF with GifDecoder, which supplies the frame
     * count, the per-frame durations and the frame bitmaps.
     */
    public static class GifParser extends Parser {
        private static final String GIF_TYPE_SUFFIX = ".gif";
        private GifDecoder mGifDecoder;

        public GifParser(Builder builder) {
            super(builder);
        }

        /**
         * When a creator exists, the preview is created and measured by the bare resource name,
         * sized (scaled by mDensityScale when restoring size), and redrawn at once. The ".gif" is
         * then opened from the resolved path if FileChecker accepts it, or otherwise from assets
         * after mResPath is blanked. When a decoder exists, its dimensions times mDensityScale
         * replace the preview size and become its decode limit; for example, 400×300 at scale 0.75
         * gives 300×225. Without a decoder the frame count stays 0.
         */
        @Override
        protected void doParse(View view, String resPath, String resName, Parser.IBitmapCreater iBitmapCreater, Parser.IBitmapMeasure iBitmapMeasure) {
            String pathAndName = getPathAndName(GIF_TYPE_SUFFIX);
            if (iBitmapCreater != null) {
                LogUtil.normal("Engine", Background.TAG, "start pre");
                this.mFinishBitmap = iBitmapCreater.createBitmap(resName);
                initBitmapSize(iBitmapMeasure, resName);
                if (this.mFinishBitmap != null) {
                    if (this.mParamsBuilder.mIsRestoreSize) {
                        this.mSize.set((int) (((float) this.mFinishBitmap.getWidth()) * this.mParamsBuilder.mDensityScale), (int) (((float) this.mFinishBitmap.getHeight()) * this.mParamsBuilder.mDensityScale));
                    } else {
                        this.mSize.set(this.mFinishBitmap.getWidth(), this.mFinishBitmap.getHeight());
                    }
                }
                redraw(view);
                LogUtil.normal("Engine", Background.TAG, "end pre");
            }
            if (FileChecker.isValid(pathAndName)) {
                try {
                    LogUtil.normal("Engine", Background.TAG, "start gif decoder");
                    this.mGifDecoder = new GifDecoder(pathAndName);
                } catch (Throwable throwable) {
                    LogUtil.normal("Engine", Background.TAG, TextBuilder.create("parse exception:message").append(throwable.getMessage()).toString());
                }
            } else {
                this.mParamsBuilder.mResPath = "";
                InputStream inputStream = null;
                try {
                    inputStream = view.getResources().getAssets().open(getPathAndName(GIF_TYPE_SUFFIX));
                } catch (IOException e) {
                    LogUtil.normal("Engine", Background.TAG, "[assets]parse exception:message" + e.getMessage());
                } finally {
                    // the decoder is created even when the asset could not be opened
                    try {
                        LogUtil.normal("Engine", Background.TAG, "[assets]start gif decoder");
                        this.mGifDecoder = new GifDecoder(inputStream);
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        LogUtil.normal("Engine", Background.TAG, TextBuilder.create("[assets]parse exception:message").append(e.getMessage()).toString());
                    }
                }
            }
            GifDecoder gifDecoder = this.mGifDecoder;
            if (gifDecoder != null) {
                this.mFrameCount = gifDecoder.getTotalFrameCount();
                int width = (int) (((float) this.mGifDecoder.getWidth()) * this.mParamsBuilder.mDensityScale);
                int height = (int) (((float) this.mGifDecoder.getHeight()) * this.mParamsBuilder.mDensityScale);
                this.mSize.set(width, height);
                this.mGifDecoder.setLimit(width, height);
                LogUtil.normal("Engine", Background.TAG, "end gif decoder");
                return;
            }
            LogUtil.normal("Engine", Background.TAG, "gif decoder is null");
        }

        /**
         * Applies only when there are frames: it prefers the stored bitmap and otherwise decodes
         * the last frame. With no frames, or when both are unusable, it returns the stored bitmap
         * as is, which may be null or recycled.
         */
        @Override
        public Bitmap getFinishBitmap() {
            if (this.mFrameCount > 0) {
                if (isBitmapAvailable(this.mFinishBitmap)) {
                    return this.mFinishBitmap;
                }
                Bitmap internalGetBitmap = internalGetBitmap(this.mFrameCount - 1, (Parser.IBitmapCreater) null);
                if (isBitmapAvailable(internalGetBitmap)) {
                    return internalGetBitmap;
                }
            }
            return super.getFinishBitmap();
        }

        /**
         * Each frame's delay comes from the GIF itself; the 16 ms base value applies when there is
         * no decoder.
         */
        @Override
        public long getFrameDuration(int index) {
            GifDecoder gifDecoder = this.mGifDecoder;
            if (gifDecoder != null) {
                return gifDecoder.getFrameDuration(index);
            }
            return super.getFrameDuration(index);
        }

        /**
         * The creator argument is not used; frames come from the decoder, and the result is null
         * while no decoder exists.
         */
        @Override
        public Bitmap internalGetBitmap(int index, Parser.IBitmapCreater iBitmapCreater) {
            GifDecoder gifDecoder = this.mGifDecoder;
            if (gifDecoder != null) {
                return gifDecoder.getFrameBitmap(index);
            }
            return null;
        }

        @Override
        protected String getType() {
            return "gif";
        }
    }

    /**
     * A single bitmap with a frame count of 0. Since the index never equals -1, the loop ends only
     * by time: 16 ms ticks reach 4000 ms after 250 ticks, and each tick shows the same bitmap
     * again.
     */
    public static class PictureParser extends Parser {
        public PictureParser(Builder builder) {
            super(builder);
        }

        /**
         * Loads and measures by the bare resource name, and takes the size from the bitmap when
         * one is created. Without a creator nothing is loaded and the size stays 0×0.
         */
        @Override
        protected void doParse(View view, String resPath, String resName, Parser.IBitmapCreater iBitmapCreater, Parser.IBitmapMeasure iBitmapMeasure) {
            if (iBitmapCreater == null) {
                LogUtil.normal("Engine", Background.TAG, "creater is null");
                return;
            }
            String pathAndName = getPathAndName("");
            initBitmapSize(iBitmapMeasure, pathAndName);
            Bitmap bitmap = iBitmapCreater.createBitmap(pathAndName);
            this.mFinishBitmap = bitmap;
            this.mFrameCount = 0;
            if (bitmap != null) {
                this.mSize.set(bitmap.getWidth(), this.mFinishBitmap.getHeight());
            }
        }

        /**
         * Ignores the suffix and both folders, so the creator and measurer receive the resource
         * name unchanged.
         */
        @Override
        protected String getPathAndName(String suffix) {
            return this.mParamsBuilder.mResName;
        }

        /**
         * Every index maps to the finish bitmap.
         */
        @Override
        public Bitmap internalGetBitmap(int index, Parser.IBitmapCreater iBitmapCreater) {
            return getFinishBitmap();
        }

        @Override
        protected String getType() {
            return "pic";
        }
    }

    /**
     * Base class for the three resource kinds. It owns a dedicated HandlerThread on which parsing
     * and every frame tick run in sequence, and it holds mCurrentFrame and mFinishBitmap, which
     * draw() reads from the view's side.
     */
    public static abstract class Parser {
        private static final String ASYNC_LOAD_TASK = "parse-load_task";
        private static final int FRAME_NORMAL = 60;
        protected IBitmapCreater mBitmapCreator;
        protected IBitmapMeasure mBitmapMeasure;
        protected Builder mParamsBuilder;
        protected final String FILE_CONNECTOR = "_";
        protected int mFrameCount = 0;
        protected long mFrameDuration = 1000;
        private final Handler mFrameHandler;
        protected Bitmap mFinishBitmap;
        private final HandlerThread mLoadTask;
        /**
         * Replaced by each delivered tick message and reset in place by start(); draw() shows its
         * resource while the loop runs.
         */
        protected FrameData mCurrentFrame = new FrameData();
        /**
         * Unzoomed size; initBitmapSize replaces this object, while other code mutates it with
         * set().
         */
        protected Point mSize = new Point(0, 0);
        protected Point mTmpPoint = new Point(0, 0);
        /**
         * Set on the frame thread when the final tick stores its bitmap as the finish bitmap, and
         * cleared by start(); it tells draw() to show the finish bitmap and stop posting redraws.
         */
        private boolean mIsCoverFinishBitmap = false;
        private volatile boolean mIsParsing = false;
        /**
         * Set by restart() while the loop is running; the next tick then starts again from frame 0
         * instead of queuing the next frame.
         */
        private volatile boolean mIsRestart = false;

        private class FrameCallback implements Handler.Callback {
            static final int MSG_DELAY = 1;
            static final int MSG_PARSE = 0;

            private FrameCallback() {
            }

            /**
             * For a tick, the message's FrameData becomes the current frame, loads its bitmap and
             * adds its delay to the total; the total has to include this frame before stopped() is
             * checked. Returning false lets Handler's own handleMessage run as well, which does
             * nothing for a plain Handler.
             */
            @Override
            public boolean handleMessage(Message message) {
                int what = message.what;
                if (what == MSG_DELAY) {
                    Parser parser = Parser.this;
                    parser.mCurrentFrame = (FrameData) message.obj;
                    parser.mCurrentFrame.resource = parser.internalGetBitmap(parser.mCurrentFrame.index, Parser.this.mBitmapCreator);
                    Parser.this.mCurrentFrame.addTime();
                    if (Parser.this.mCurrentFrame.stopped()) {
                        Parser.this.mFinishBitmap = Parser.this.mCurrentFrame.resource;
                        Parser.this.mIsCoverFinishBitmap = true;
                    }
                    if (Background.mIsDebug) {
                        LogUtil.normal("Engine", Background.TAG, TextBuilder.create("FrameCallback, delay message arrived, frame:").append(Parser.this.mCurrentFrame).toString());
                    }
                    Parser.this.loadNextFrameBitmap(Parser.this.mCurrentFrame);
                } else if (what == MSG_PARSE) {
                    Parser.this.parseInternal(Parser.this.mBitmapCreator, Parser.this.mBitmapMeasure);
                }
                return false;
            }
        }

        /**
         * One tick of the loop: frame index, bitmap, delay and the delays summed so far. For OMOJI
         * resources it also tracks the real start time and the target time.
         */
        private class FrameData {
            public IBitmapCreater creator;
            public int index = 0;
            public Bitmap resource = null;
            public long totalTime = 0;
            public long delay = 0;
            public long startTime = -1;
            public long wantTime = -1;

            public FrameData() {
            }

            public void addTime() {
                this.totalTime += this.delay;
            }

            /**
             * Recycles only this frame's bitmap, which may be the same object as the finish
             * bitmap.
             */
            public void destroy() {
                if (Parser.this.isBitmapAvailable(this.resource)) {
                    this.resource.recycle();
                }
            }

            /**
             * start() calls this after reset(), so the index is 0 and the delay is frame 0's
             * duration.
             */
            public void init(IBitmapCreater iBitmapCreater, Bitmap bitmap) {
                this.resource = bitmap;
                this.creator = iBitmapCreater;
                this.delay = Parser.this.getFrameDuration(this.index);
            }

            /**
             * The resource is not copied here; loadNextFrameBitmap carries the current bitmap
             * over, so the new frame still shows something until its own bitmap loads.
             */
            public FrameData next() {
                FrameData frameData = new FrameData();
                frameData.index = this.index + 1;
                frameData.totalTime = this.totalTime;
                frameData.creator = this.creator;
                frameData.delay = Parser.this.getFrameDuration(frameData.index);
                if (Parser.this.mParamsBuilder.isOMOJI()) {
                    // schedule against the accumulated target time so the delays don't drift
                    frameData.startTime = SystemClock.uptimeMillis();
                    // The first call sets the origin on the current frame itself; each later frame
                    // inherits its wantTime from the chain.
                    if (this.wantTime == -1) {
                        this.wantTime = SystemClock.uptimeMillis();
                    }
                    long frameDuration = frameData.delay;
                    frameData.wantTime = this.wantTime + frameDuration;
                    // With 33 ms frames and origin T, the next target is T + 33. Running at T + 5
                    // gives a delay of 28; running at T + 40 would give -7, so the delay falls
                    // back to the plain 33. The adjusted delay is also what addTime sums.
                    frameData.delay = frameData.wantTime - frameData.startTime;
                    if (frameData.delay <= 0) {
                        frameData.delay = frameDuration;
                    }
                }
                return frameData;
            }

            /**
             * The timing fields are cleared only for OMOJI resources, the only case that reads
             * them.
             */
            public void reset() {
                this.index = 0;
                this.totalTime = 0;
                if (Parser.this.mParamsBuilder.isOMOJI()) {
                    this.startTime = -1;
                    this.wantTime = -1;
                }
            }

            /**
             * Ends at the last index or once the summed delays reach 4000 ms; with a frame count
             * of 0 the index test can never match.
             */
            public boolean stopped() {
                return this.index == Parser.this.mFrameCount - 1 || this.totalTime >= 4000;
            }

            @Override
            public String toString() {
                StringBuilder builder = TextBuilder.create("FrameData{index=");
                builder.append(this.index);
                builder.append(", resource=");
                builder.append(this.resource);
                builder.append(", totalTime=");
                builder.append(this.totalTime);
                builder.append(", delay=");
                builder.append(this.delay);
                builder.append(", startTime=");
                builder.append(this.startTime);
                builder.append(", wantTime=");
                builder.append(this.wantTime);
                return builder.append('}').toString();
            }
        }

        /**
         * Supplies a bitmap for a name or path built by the parser; the parsers tolerate a null
         * result.
         */
        public interface IBitmapCreater {
            Bitmap createBitmap(String path);
        }

        /**
         * Must return width and height at indexes 0 and 1; it is called on the parser thread.
         */
        public interface IBitmapMeasure {
            int[] getBitmapInitSize(String path);
        }

        /**
         * Starts one thread per parser, so each built Background holds a live thread until stop()
         * or destroy() quits it.
         */
        public Parser(Builder builder) {
            this.mParamsBuilder = builder;
            HandlerThread handlerThread = new HandlerThread(ASYNC_LOAD_TASK);
            this.mLoadTask = handlerThread;
            handlerThread.start();
            this.mFrameHandler = new Handler(handlerThread.getLooper(), new FrameCallback());
        }

        protected abstract void doParse(View view, String resPath, String resName, IBitmapCreater iBitmapCreater, IBitmapMeasure iBitmapMeasure);

        protected String getFrameNameAtIndex(int index) {
            return "";
        }

        /**
         * An empty path is left out, so the result is just the resource name joined with the
         * suffix.
         */
        private String getInternalPathAndName(String path, String suffix) {
            if (TextUtils.isEmpty(path)) {
                return PathHelper.join(new StringBuilder(), this.mParamsBuilder.mResName, suffix);
            }
            return PathHelper.join(TextBuilder.create(path), this.mParamsBuilder.mResName, suffix);
        }

        /**
         * Falls back to the finish bitmap while the current frame has no usable bitmap.
         */
        public Bitmap getCurrentFrameBitmap() {
            return isBitmapAvailable(this.mCurrentFrame.resource) ? this.mCurrentFrame.resource : getFinishBitmap();
        }

        public Bitmap getFinishBitmap() {
            return this.mFinishBitmap;
        }

        public int getFrameCount() {
            return this.mFrameCount;
        }

        public long getFrameDuration(int index) {
            return 16;
        }

        /**
         * Returns the first of mResPath and mCustomResPath whose file exists, as an absolute path;
         * otherwise it returns the bare name plus suffix, which the parsers then use as an assets
         * path.
         */
        protected String getPathAndName(String suffix) {
            File resFile = new File(getInternalPathAndName(this.mParamsBuilder.mResPath, suffix));
            if (resFile.exists()) {
                return resFile.getAbsolutePath();
            }
            File customResFile = new File(getInternalPathAndName(this.mParamsBuilder.mCustomResPath, suffix));
            if (customResFile.exists()) {
                return customResFile.getAbsolutePath();
            }
            return PathHelper.join(new StringBuilder(), this.mParamsBuilder.mResName, suffix);
        }

        /**
         * For example, 300×225 with zoom 1.5 gives 450×338, since Math.round(337.5) is 338.
         */
        public Point getSize() {
            this.mTmpPoint.set(Math.round(this.mSize.x * this.mParamsBuilder.mZoomX), Math.round(this.mSize.y * this.mParamsBuilder.mZoomY));
            return this.mTmpPoint;
        }

        protected abstract String getType();

        protected abstract Bitmap internalGetBitmap(int index, IBitmapCreater iBitmapCreater);

        /**
         * Replaces mSize with a new Point, so a Point obtained earlier from mSize does not see the
         * change.
         */
        public void initBitmapSize(IBitmapMeasure iBitmapMeasure, String path) {
            int[] bitmapInitSize = iBitmapMeasure.getBitmapInitSize(path);
            this.mSize = new Point(bitmapInitSize[0], bitmapInitSize[1]);
        }

        protected boolean isBitmapAvailable(Bitmap bitmap) {
            return bitmap != null && !bitmap.isRecycled();
        }

        /**
         * Before parsing, the fresh frame has index 0 and the frame count is 0, so this stays
         * false until the time cap or a parsed count makes it true.
         */
        public boolean isStopped() {
            return this.mCurrentFrame.stopped();
        }

        /**
         * Runs on the frame thread after each tick. A pending restart begins again at frame 0;
         * otherwise the next frame is queued with its delay. After the final tick nothing more is
         * queued, which ends the loop.
         */
        public void loadNextFrameBitmap(FrameData frameData) {
            if (this.mIsRestart) {
                LogUtil.normal("Engine", Background.TAG, "loadNextFrameBitmap, restart");
                start();
            } else if (!frameData.stopped()) {
                FrameData next = frameData.next();
                next.resource = this.mCurrentFrame.resource;
                Message frameMessage = this.mFrameHandler.obtainMessage(FrameCallback.MSG_DELAY, next);
                this.mFrameHandler.sendMessageDelayed(frameMessage, next.delay);
                if (Background.mIsDebug) {
                    LogUtil.normal("Engine", Background.TAG, "loadNextFrameBitmap, loaded, frame:" + next + ", delay:" + next.delay);
                }
            } else {
                LogUtil.normal("Engine", Background.TAG, "loadNextFrameBitmap, end");
            }
        }

        /**
         * The creator and measurer are stored before queuing, so the parse uses the latest ones; a
         * pending parse message is not duplicated, so repeated calls before it runs collapse into
         * one.
         */
        public void parse(IBitmapCreater iBitmapCreater, IBitmapMeasure iBitmapMeasure) {
            this.mBitmapCreator = iBitmapCreater;
            this.mBitmapMeasure = iBitmapMeasure;
            if (!this.mFrameHandler.hasMessages(FrameCallback.MSG_PARSE)) {
                this.mFrameHandler.sendEmptyMessage(FrameCallback.MSG_PARSE);
            }
        }

        /**
         * Redraws after doParse so the view picks up the new size and first bitmap, then starts
         * the frame loop.
         */
        private void parseInternal(IBitmapCreater iBitmapCreater, IBitmapMeasure iBitmapMeasure) {
            if (this.mIsParsing) {
                LogUtil.normal("Engine", Background.TAG, "start parse, parsing");
                return;
            }
            LogUtil.normal("Engine", Background.TAG, "start parse");
            this.mIsParsing = true;
            Builder builder = this.mParamsBuilder;
            doParse(builder.mInternalView, builder.mResPath, builder.mResName, iBitmapCreater, iBitmapMeasure);
            LogUtil.normal("Engine", Background.TAG, "parser:" + this);
            redraw(this.mParamsBuilder.mInternalView);
            this.mIsParsing = false;
            start();
        }

        /**
         * Posting runs the invalidator on the view's thread rather than on the parser thread.
         */
        protected void redraw(View view) {
            view.post(new ViewInvalidator(view, 2));
        }

        public void reset() {
            this.mCurrentFrame.reset();
        }

        /**
         * A stopped loop has no pending tick, so it is started directly; a running loop is only
         * flagged and restarts at its next tick.
         */
        public void restart() {
            if (isStopped()) {
                start();
            } else {
                this.mIsRestart = true;
            }
        }

        /**
         * Reuses the same mCurrentFrame object, reset to index 0 with the finish bitmap as its
         * first image, and queues its first tick after frame 0's duration.
         */
        private void start() {
            this.mIsRestart = false;
            this.mIsCoverFinishBitmap = false;
            this.mCurrentFrame.reset();
            this.mCurrentFrame.init(this.mBitmapCreator, this.mFinishBitmap);
            Message frameMessage = this.mFrameHandler.obtainMessage(FrameCallback.MSG_DELAY, this.mCurrentFrame);
            this.mFrameHandler.sendMessageDelayed(frameMessage, this.mCurrentFrame.delay);
        }

        /**
         * quitSafely drops ticks that are not yet due, so the animation freezes where it is.
         */
        public void stop() {
            this.mLoadTask.quitSafely();
        }

        /**
         * The creator is cleared before the thread quits, so fallbacks that reload through it
         * return null; both bitmaps are recycled and must not be drawn afterwards.
         */
        public void destroy() {
            this.mCurrentFrame.destroy();
            this.mBitmapCreator = null;
            stop();
            this.mIsParsing = false;
            if (isBitmapAvailable(this.mFinishBitmap)) {
                this.mFinishBitmap.recycle();
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = TextBuilder.create("Parser{type:");
            StringBuilderUtil.appendAll(builder, getType(), '\'', ", mResPath='");
            StringBuilderUtil.appendAll(builder, this.mParamsBuilder.mResPath, '\'', ", mCustomResPath='");
            StringBuilderUtil.appendAll(builder, this.mParamsBuilder.mCustomResPath, '\'', ", mResName='");
            StringBuilderUtil.appendAll(builder, this.mParamsBuilder.mResName, '\'', ", mFrameCount=");
            builder.append(this.mFrameCount);
            builder.append(", mFrameDuration=");
            builder.append(this.mFrameDuration);
            builder.append(", mFinishBitmap=");
            builder.append(this.mFinishBitmap);
            builder.append(", mSize=");
            builder.append(this.mSize);
            builder.append(", mDensityScale=");
            builder.append(this.mParamsBuilder.mDensityScale);
            builder.append('}');
            return builder.toString();
        }

        /**
         * Requests a new layout as well as a redraw, for size changes.
         */
        public static void redrawView(View view) {
            view.requestLayout();
            view.invalidate();
        }
    }

    /**
     * Needs a builder that has been through build(), since it reads mInternalView.
     */
    public Background(Builder builder) {
        this.mBuilder = builder;
        this.mMaxSizePx = (int) EgCommonHelper.INSTANCE.dpToPixels(builder.mInternalView.getContext(), 180.0f);
    }

    /**
     * When restoring size the target is the view's measured size; otherwise it is the bitmap size
     * times the zoom. A target larger than the view is shrunk uniformly to fit, then centred and
     * shifted by the left and top padding. For example, in a 200×100 view a 100×50 bitmap at zoom
     * 1 lands at 50, 25, while a 300×150 one is scaled by 2/3 to 200×100 at 0, 0 plus padding.
     */
    private Rect getDst(View view, Bitmap bitmap) {
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        int width = this.mBuilder.mIsRestoreSize ? measuredWidth : (int) (bitmap.getWidth() * this.mBuilder.mZoomX);
        int height = this.mBuilder.mIsRestoreSize ? measuredHeight : (int) (bitmap.getHeight() * this.mBuilder.mZoomY);
        if (width > measuredWidth || height > measuredHeight) {
            float scale = Math.min(((float) measuredWidth) / ((float) width), ((float) measuredHeight) / ((float) height));
            width = (int) (((float) width) * scale);
            height = (int) (((float) height) * scale);
        }
        this.mRectDst.left = (measuredWidth - width) / 2 + view.getPaddingLeft();
        this.mRectDst.top = (measuredHeight - height) / 2 + view.getPaddingTop();
        Rect rect = this.mRectDst;
        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
        return rect;
    }

    /**
     * A positive mMaxWidth overrides both dimensions; otherwise the given size passes through
     * unchanged.
     */
    private Point getLimitSize(int width, int height) {
        int limitWidth = this.mBuilder.mMaxWidth > 0 ? this.mBuilder.mMaxWidth : width;
        if (this.mBuilder.mMaxWidth > 0) {
            height = this.mBuilder.mMaxHeight;
        }
        this.mTmpPoint.x = limitWidth;
        this.mTmpPoint.y = height;
        return this.mTmpPoint;
    }

    /**
     * Always the whole bitmap.
     */
    private Rect getSrc(Bitmap bitmap) {
        Rect rect = this.mRectSrc;
        rect.left = 0;
        rect.top = 0;
        rect.right = bitmap.getWidth();
        this.mRectSrc.bottom = bitmap.getHeight();
        return this.mRectSrc;
    }

    private boolean isBitmapValied(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Without a parser it only logs. While running, it draws the current frame (or the finish
     * bitmap when that frame's bitmap is unusable) and posts a ViewInvalidator each time to keep
     * frames coming. After the loop stops, it draws the finish bitmap once the final tick has set
     * it, and until then keeps drawing the current frame and posting redraws.
     */
    public void draw(View view, Canvas canvas, Paint paint) {
        Bitmap bitmap;
        Parser parser = this.mBuilder.mParser;
        if (parser == null) {
            LogUtil.normal("Engine", TAG, "oops parser null");
        } else if (!parser.isStopped()) {
            if (mIsDebug) {
                LogUtil.normal("Engine", TAG, TextBuilder.create("loadNextFrameBitmap, draw:").append(this.mBuilder.mParser.mCurrentFrame.index).toString());
            }
            Bitmap currentFrameBitmap = this.mBuilder.mParser.getCurrentFrameBitmap();
            if (isBitmapValied(currentFrameBitmap)) {
                canvas.drawBitmap(currentFrameBitmap, getSrc(currentFrameBitmap), getDst(view, currentFrameBitmap), paint);
            } else {
                LogUtil.normal("Engine", TAG, TextBuilder.create("oops bitmap null,size:").append(this.mBuilder.mParser.getSize()).toString());
            }
            view.post(new ViewInvalidator(view, 0));
        } else {
            boolean coverFinish = this.mBuilder.mParser.mIsCoverFinishBitmap;
            Parser stoppedParser = this.mBuilder.mParser;
            if (coverFinish) {
                bitmap = stoppedParser.getFinishBitmap();
            } else {
                bitmap = stoppedParser.getCurrentFrameBitmap();
            }
            if (isBitmapValied(bitmap)) {
                canvas.drawBitmap(bitmap, getSrc(bitmap), getDst(view, bitmap), paint);
            }
            if (!coverFinish) {
                view.post(new ViewInvalidator(view, 1));
            }
        }
    }

    public String getResType() {
        return this.mBuilder.mResType;
    }

    /**
     * Zoomed parser size passed through the max limits, or 0×0 when there is no parser, for
     * example after release().
     */
    public Point getSize() {
        Parser parser = this.mBuilder.mParser;
        if (parser != null) {
            return getLimitSize(parser.getSize().x, this.mBuilder.mParser.getSize().y);
        }
        this.mTmpPoint.set(0, 0);
        return this.mTmpPoint;
    }

    /**
     * Restarts the animation and redraws at once so the view reflects the restarted frame loop.
     */
    public boolean onClick(View view) {
        LogUtil.normal("Engine", TAG, "onClick, replay animation");
        Builder builder = this.mBuilder;
        if (builder.mParser != null) {
            builder.mParser.restart();
        }
        view.invalidate();
        // Returns true for frame and gif backgrounds, false for a picture or once released.
        return builder.mParser != null && !"pic".equals(builder.mParser.getType());
    }

    /**
     * Afterwards draw only logs, getSize returns 0×0 and sizeValid is false; a second call does
     * nothing.
     */
    public void release() {
        Parser parser = this.mBuilder.mParser;
        if (parser != null) {
            parser.destroy();
            this.mBuilder.mParser = null;
        }
    }

    /**
     * False when either side is 0, for example after release() with no max width set.
     */
    public boolean sizeValid() {
        Point size = getSize();
        if (size.x == 0 || size.y == 0) {
            return false;
        }
        return true;
    }
}
