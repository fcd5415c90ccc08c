/*
 * A ticker that, on every update, writes the current time into the engine's variable manager under
 * "time" and "time_sys". Its frame interval follows the engine's frame rate. It reads nothing from
 * XML.
 */
package ralneRia.animation;

import android.os.SystemClock;

import org.xmlpull.v1.XmlPullParser;

import ralneRia.clock.ThemeEngine;

public class TimeTracker2 extends Ticker {
    private final ThemeEngine engine;

    public TimeTracker2(ThemeEngine engine) {
        this.engine = engine;
        init();
    }

    @Override
    public long getFrameInterval() {
        // Integer division truncates, for example 60 fps gives 16 ms, not 16.67.
        return 1000L / engine.getFrameRate();
    }

    @Override
    protected boolean onLoad(XmlPullParser parser) throws Throwable {
        // nothing to parse
        return false;
    }

    @Override
    public void update(long frameTime) {
        long time = System.currentTimeMillis();
        // flag 0x40 selects wall-clock time instead of elapsedRealtime()
        long realTime = (engine.getTracker().getFlag() & 0x40) == 0 ?
                SystemClock.elapsedRealtime() :
                time;

        // update values
        engine.variableManager.setValue("time", String.valueOf(realTime));
        // Keeps only the position within the current hour, for example 5,400,000 ms becomes
        // 1,800,000 ms.
        engine.variableManager.setValue("time_sys", String.valueOf(time % (60 * 60 * 1000)));

    }
}
