/*
 * Drives a ThemeEngine's frame rate through a timed list of control points read from XML. parseXml
 * fills the list and builds the loop and visibility expressions. resume then posts a tick onto a
 * private HandlerThread, and each tick applies the pending rate and reschedules itself for the
 * next point. At the last point, the loop value chooses between restarting and pausing at the idle
 * rate, and release tears down the list, handler and thread.
 */
package ralneRia.timeline;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;
import ralneRia.compat.StatisticsUtils;
import ralneRia.expression.ExpressionValue;

public class Timeline implements ExpressionValue.ExpressionListener {

    private ThemeEngine player;

    private ArrayList<ControlPoint> points = new ArrayList<ControlPoint>();

    protected HandlerThread thread;
    private Handler handler;

    /**
     * Each tick checks this before rescheduling, so after pause no further tick is posted.
     */
    private boolean paused = false;

    private Runnable tickRunnable;

    /**
     * The rate the next tick hands to the player; zero or below is replaced by the player's
     * default.
     */
    private long frameRate;

    private long delay;
    private long nextTime;
    private long previousTime;

    private int index = 0;

    private ExpressionValue loopAnimator;
    private ExpressionValue visibilityAnimator;

    public Timeline(ThemeEngine projectPlayer) {
        player = projectPlayer;
        if (thread == null) {
            thread = new HandlerThread("");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        // Trace with points at 0, 500 and 1500 ms. resume posts this tick after 0 ms, and it
        // applies point 0's rate, loads point 1's rate and reschedules after 500 ms. The next tick
        // applies point 1's rate and waits 1000 ms. The third tick applies point 2's rate and hits
        // the end check.
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    player.setFrameRate((int) frameRate);

                    // Also true for a single point or an emptied list; a loop value of exactly 1
                    // restarts from point 0, and any other value pauses.
                    if (index >= points.size() - 1) {
                        if (loopAnimator.getValue() == 1) {
                            resume();
                        } else {
                            pause();
                        }

                        return;
                    }

                    frameRate = points.get(index + 1).frameRate;

                    if (frameRate <= 0) {
                        frameRate = player.getDefaultFrameRate();
                    }

                    nextTime = points.get(index + 1).time;
                    delay = nextTime - previousTime;
                    previousTime = nextTime;

                    // Drops any other pending copy of this tick before posting the next one.
                    handler.removeCallbacks(tickRunnable);
                    if (!paused) {
                        handler.postDelayed(tickRunnable, delay);
                        index++;
                    } else {
                        pause();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reacts only to the visibility name, and reads the visibility expression instead of the value
     * argument; zero pauses, and any other value restarts from point 0.
     */
    @Override
    public void onExpressionChange(String name, float value) {
        if (name == null) {
            return;
        }
        if ("visibility".equals(name)) {
            if (visibilityAnimator != null) {
                if (this.visibilityAnimator.getValue() == 0) {
                    pause();
                } else {
                    paused = false;
                    resume();
                }
            }
        }
    }

    public void release() {
        if (points != null) {
            points.clear();
            points = null;
        }
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
            handler = null;
        }
        if (thread != null) {
            thread.quit();
        }
    }

    /**
     * Reads the loop and visibility attributes of the current tag, then consumes events until an
     * end tag matching endTag case-insensitively. It returns true there or at document end, and
     * false after reporting any other failure under endTag.
     */
    public boolean parseXml(XmlPullParser parser, String endTag) {
        boolean succeed = true;

        try {
            final String name = parser.getAttributeValue(null, "name");

            String loopStr = parser.getAttributeValue(null, "loop");
            loopAnimator = new ExpressionValue(player, "loop", loopStr, 0, this, false);

            String visibilityStr = parser.getAttributeValue(null, "visibility");
            visibilityAnimator = new ExpressionValue(player, "visibility", visibilityStr, 1, this, false);

            int eventType = parser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("ControlPoint".equalsIgnoreCase(parser.getName())) {
                            ControlPoint point = new ControlPoint();
                            try {
                                // A missing or non-numeric attribute throws here; the point is
                                // still added, keeping whatever was parsed before the failure and
                                // zero otherwise.
                                point.time = Long.parseLong(parser.getAttributeValue(null, "time"));
                                point.frameRate = Long.parseLong(parser.getAttributeValue(null, "frameRate"));
                            } catch (Throwable e) {
                                e.printStackTrace();

                                StatisticsUtils.sendParseFailedEvent(player.getTracker(), "ControlPoint", e);
                            }
                            points.add(point);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (endTag.equalsIgnoreCase(parser.getName())) {
                            try {
                                if (null != points && points.size() > 0) {
                                    long total = points.get(points.size() - 1).time;
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            succeed = false;

            StatisticsUtils.sendParseFailedEvent(player.getTracker(), endTag, e);
        }

        return succeed;
    }

    public void pause() {
        paused = true;
        if (null != handler) {
            handler.removeCallbacks(tickRunnable);
        }
        player.setFrameRate(player.getIdleFrameRate());
    }

    /**
     * Restarts from point 0 instead of continuing where pause stopped; an empty or released list
     * just marks the timeline paused.
     */
    public void resume() {
        paused = false;
        long start = System.currentTimeMillis();
        if (null != points && points.size() > 0) {
            frameRate = points.get(0).frameRate;
            previousTime = points.get(0).time;
            index = 0;
            if (frameRate <= 0) {
                frameRate = player.getDefaultFrameRate();
            }

            if (previousTime == 0) {
                if (null != handler) {
                    // The first tick waits for the first point's own time, so a first point at 200
                    // ms delays the start by 200 ms.
                    handler.postDelayed(tickRunnable, previousTime);
                }
            } else {
                if (null != handler) {
                    handler.postDelayed(tickRunnable, previousTime);
                }
            }
        } else {
            paused = true;
        }
    }

    public static class ControlPoint {

        public long frameRate;

        public long time;
    }
}
