/*
 * Describes a widget by id, layout and resource paths and initial size, and stores part of it in
 * the Tracker base. createParams turns the size and the base's flag into ViewArgs.
 */
package ralneRia.widget2;

import ralneRia.clock.ViewArgs;
import ralneRia.compat.Tracker;

public class WidgetInfo extends Tracker {
    private int initHeight;
    private int initWidth;
    public final int parentFlag;
    public final String resPath;
    public final String widgetId;
    public final String xmlPath;

    public WidgetInfo(int pflag, String widgetId, String xmlPath, String resPath, int initWidth, int initHeight) {
        super(64);
        this.parentFlag = pflag;
        // The parent flag is kept both as a field and as a string extra on the tracker, and the
        // widget id doubles as the theme id.
        putExtra("pflag", String.valueOf(pflag));
        setThemeId(widgetId);

        this.widgetId = widgetId;
        this.xmlPath = xmlPath;
        this.resPath = resPath;
        this.initWidth = initWidth;
        this.initHeight = initHeight;
    }

    public ViewArgs createParams() {
        return new ViewArgs(this.initWidth, this.initHeight, null, null, getFlag());
    }

    @Override
    public String toString() {
        return "WidgetInfo{widgetId='" + this.widgetId + '\'' + ", parentFlag=" + this.parentFlag + ", mInitWidth=" + this.initWidth + ", mInitHeight=" + this.initHeight + ", xmlPath='" + this.xmlPath + '\'' + ", resPath='" + this.resPath + '\'' + ", tracker=" + super.toString() + '}';
    }
}
