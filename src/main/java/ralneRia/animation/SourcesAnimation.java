/*
 * Plays a frame-by-frame image sequence on an ImageElementView, with an optional offset for each
 * frame. onLoad reads Source children into an ordered frame list and records the total duration
 * and the smallest and largest gap between consecutive frames. update picks the frame for the
 * given time and swaps the image only when its path changes. On one memory branch it also preloads
 * the following image, and it applies the frame's x and y as an extra translation. The lifecycle
 * overrides start a frame-rate track when the largest gap implies more than 20 frames per second,
 * and they stop it on pause, detach and destroy.
 */
package ralneRia.animation;

import android.text.TextUtils;

import com.belnevio.engine.lk_view.ImageElementView;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.expression.ExpressionValue;
import ralneRia.util.TextBuilder;

public class SourcesAnimation extends Ticker {

    private ImageElementView imageView;
    private long totalDuration;
    /**
     * The minimum starts at Long.MAX_VALUE so the first gap sets it. The maximum stays 0 with
     * fewer than two frames, which keeps logFrameRate from doing anything.
     */
    private long minDeltaTime = Long.MAX_VALUE;
    private long maxDeltaTime;
    private ArrayList<SourceFrame> frames;
    /**
     * The last translation applied; both start at 0.
     */
    private float lastX;
    private float lastY;
    /**
     * Starts empty, so the first frame with a non-null path is always applied.
     */
    private String currentPath;
    /**
     * Built from this instance's hash code so that each animation reports to its own track.
     */
    private final String trackName;

    public SourcesAnimation(ImageElementView imageView) {
        super();
        this.imageView = imageView;
        frames = new ArrayList<>();
        currentPath = "";
        trackName = TextBuilder.of("SourcesAnimation").append(hashCode()).toString();
    }

    private void logFrameRate() {
        // The rate comes from the largest gap by integer division: a 40 ms gap gives 25 fps and a
        // track at 22, while a 50 ms gap gives 20 and no track.
        if (maxDeltaTime > 0) {
            if (minDeltaTime <= maxDeltaTime) {
                int fps = (int) (1000 / maxDeltaTime);
                imageView.getEngineUtil().logInfo("SourcesAnimation", TextBuilder.start("initFpsTrack fps=", fps, " mMinDeltaTime=").append(minDeltaTime).append(" mMaxDeltaTime=").append(maxDeltaTime).toString());
                if (fps > 20) {
                    imageView.getEngineUtil().startTrack(trackName, "帧动画", fps - 3, -1);
                }
            }
        }
    }

    private void stopTrack() {
        imageView.getEngineUtil().stopTrack(trackName);
    }

    @Override
    public long getTotalDuration() {
        return totalDuration;
    }

    @Override
    public void update(long time) {
        // Nothing happens while the view is hidden or fully transparent, and the frame state is
        // left as it was.
        if (imageView == null || imageView.getVisibilityValue() <= 0) {
            return;
        }
        if (frames.isEmpty()) {
            return;
        }
        int previousIndex = 0;
        int count = frames.size();
        int index = -1;
        // Picks the first frame whose time is at or after time. With frames at 0, 100 and 200,
        // time 150 selects the frame at 200, time 0 the first frame, and time 250 the last frame
        // through previousIndex.
        for (int i = 0; i < count; i++) {
            SourceFrame frame = frames.get(i);
            if (time > frame.time) {
                previousIndex = i;
                continue;
            }
            index = i;
            break;
        }
        // past the last frame: keep showing the last one
        if (index < 0) {
            index = previousIndex;
        }
        SourceFrame sourceFrame = frames.get(index);

        // A frame with no src keeps the current image.
        if (sourceFrame.path != null && !currentPath.equals(sourceFrame.path)) {
            currentPath = sourceFrame.path;
            imageView.getEngineUtil().clearTrack(trackName);
            // Below 10000 the bitmap path is set directly and the next frame's image is preloaded;
            // otherwise setSource is used with no preload.
            if (imageView.getEngineUtil().memoryThreshold < 10000) {
                imageView.setBitmapPath(currentPath);
                if (index < frames.size() - 1) {
                    SourceFrame nextFrame = frames.get(index + 1);
                    String nextPath = nextFrame.path;
                    if (!TextUtils.isEmpty(nextPath)) {
                        imageView.getEngineUtil().preloadImage(nextPath, null, imageView.getForceLoad());
                    }
                }
            } else {
                imageView.setSource(currentPath);
            }
        }
        // && binds before ||, so an axis counts only when its expression is non-empty, and a
        // change on either axis re-applies both values.
        if (!TextUtils.isEmpty(sourceFrame.x.expression) && lastX != sourceFrame.x.getFloatValue() || !TextUtils.isEmpty(sourceFrame.y.expression) && lastY != sourceFrame.y.getFloatValue()) {
            lastX = sourceFrame.x.getFloatValue();
            lastY = sourceFrame.y.getFloatValue();
            imageView.setExtraTranslate(sourceFrame.x.getFloatValue(), sourceFrame.y.getFloatValue());
        }
    }

    @Override
    protected boolean onLoad(XmlPullParser xmlPullParser) throws Throwable {
        while (true) {
            int eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return false;
            } else {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Source".equalsIgnoreCase(xmlPullParser.getName())) {
                        SourceFrame lastFrame = null;
                        String path = xmlPullParser.getAttributeValue(null, "src");
                        ExpressionValue timeValue = new ExpressionValue(imageView.getEngineUtil(), null, xmlPullParser.getAttributeValue(null, "time"), 0, null, false);
                        ExpressionValue xValue = new ExpressionValue(imageView.getEngineUtil(), null, xmlPullParser.getAttributeValue(null, "x"), 0, null, true);
                        ExpressionValue yValue = new ExpressionValue(imageView.getEngineUtil(), null, xmlPullParser.getAttributeValue(null, "y"), 0, null, true);

                        if (timeValue.getFloatValue() > totalDuration) {
                            totalDuration = (long) timeValue.getFloatValue();
                        }

                        if (!frames.isEmpty()) {
                            lastFrame = frames.get(frames.size() - 1);
                        }
                        if (lastFrame != null) {
                            // The gap between this frame and the one before it feeds the min and
                            // max that logFrameRate uses.
                            long deltaTime = Math.abs(((long) timeValue.getFloatValue()) - lastFrame.time);
                            minDeltaTime = Math.min(minDeltaTime, deltaTime);
                            maxDeltaTime = Math.max(maxDeltaTime, deltaTime);
                            float deltaX = Math.abs(xValue.getFloatValue() - lastFrame.x.getFloatValue());
                            float deltaY = Math.abs(yValue.getFloatValue() - lastFrame.y.getFloatValue());
                            float changeTime = Math.abs(((long) timeValue.getFloatValue()) - lastFrame.time) / 1000f;
                            float maxDuration = 40 * imageView.getEngineUtil().getDensity() * changeTime;
                            // A gap of half a second or more also logs a warning, but the frame is
                            // kept either way.
                            if (deltaX >= maxDuration || deltaY >= maxDuration || changeTime >= 0.5f) {
                                imageView.getEngineUtil().logWarning("SourcesAnimation", "sourcesAnimation deltaX " + deltaX + " deltaY " + deltaY + " during " + changeTime + " is too large");
                            }
                        }
                        // Fractional times are truncated, so 33.9 becomes 33.
                        long frameTime = (long) timeValue.getFloatValue();

                        SourceFrame sourceFrame = new SourceFrame(xValue, yValue, path, frameTime);
                        frames.add(sourceFrame);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("SourcesAnimation".equalsIgnoreCase(xmlPullParser.getName())) {
                        return true;
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        stopTrack();
        super.onPause();
    }

    @Override
    public void onStop() {
        // The frame rate is logged here only while playing, on resume only while not playing, and
        // on start every time.
        if (playing) {
            logFrameRate();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        stopTrack();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (!playing) {
            logFrameRate();
        }
        super.onResume();
    }

    @Override
    public void onDetach() {
        stopTrack();
        super.onDetach();
    }

    @Override
    public void onStart() {
        logFrameRate();
        super.onStart();
    }

    private static class SourceFrame {
        ExpressionValue x;
        ExpressionValue y;
        String path;
        long time;

        public SourceFrame(ExpressionValue x, ExpressionValue y, String bitmapPath, long time) {
            this.path = bitmapPath;
            this.time = time;
            this.x = x;
            this.y = y;
        }
    }
}
