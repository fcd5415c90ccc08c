/*
 * A Ticker that switches its owner layer's source image over time. frames holds name and time
 * pairs in the order they were added, and duration is reported as the total length. update picks
 * the frame for the current time and calls owner.setSource only when the name differs from the
 * last one applied. Arrivals at the last frame are counted, and the animation stops once a
 * positive repeat limit is reached.
 */
package com.belnevio.engine.lk_view.multilayer;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.animation.Ticker;
import ralneRia.util.TextBuilder;

public class SourceAnimation extends Ticker {
    protected final MultiLayer2 owner;
    protected final ArrayList<FrameEntry> frames = new ArrayList<>();
    protected long duration;

    // 已经应用的帧
    private int lastIndex = -1;

    private int maxRepeatCount = -1;
    private int repeatCount = 0;
    private String lastSource;

    public SourceAnimation(MultiLayer2 owner) {
        this.owner = owner;
        lastSource = "";
    }

    @Override
    public long getTotalDuration() {
        return duration;
    }

    @Override
    public void update(long curTime) {
        // Selects the first frame whose time is at or after curTime, or the last frame once all
        // times have passed. With times 0, 30, 60, curTime 10 selects index 1 and curTime 70
        // selects index 2. At least one frame is required.
        int index = 0;
        int count = frames.size();
        for (int i = 0; i < count; i++) {
            if (curTime <= frames.get(i).time) {
                index = i;
                break;
            }
            index = i;
        }
        FrameEntry info = frames.get(index);
        if (!lastSource.equals(info.frame)) {
            lastSource = info.frame;
            owner.setSource(lastSource);
        }
        // Checking lastIndex counts each arrival at the last frame once, however many updates stay
        // there. A limit of 2 stops the animation on its second arrival.
        if (index == count - 1 && index != lastIndex) {
            // 到底了
            owner.engine.logInfo("LayerSourcesAnimation",
                    TextBuilder.of("onCurTime mMaxRepeatCount=").append(maxRepeatCount).append(" mRepeatCount=").append(repeatCount).toString());
            if (maxRepeatCount > 0 && ++repeatCount >= maxRepeatCount) {
                stop();
            }
        }
        lastIndex = index;
    }

    public void setRepeatCount(int repeatCount) {
        maxRepeatCount = repeatCount;
    }

    /**
     * The plain variant loads nothing itself; MultiLayer2.parse fills its frames from Source
     * elements.
     */
    @Override
    protected boolean onLoad(XmlPullParser parser) throws Throwable {
        return true;
    }

    static class FrameEntry {
        String frame;
        long time;

        public FrameEntry(String frame, long time) {
            this.frame = frame;
            this.time = time;
        }
    }
}
