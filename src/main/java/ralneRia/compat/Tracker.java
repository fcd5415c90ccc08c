/*
 * Holds tracking state for one lock screen style: a bit flag selecting the style, an optional
 * entry type, a theme id, a source, an experiment switch and a string map of extras. The flag
 * drives getType, getStyleName and the style checks. getTag builds a cached log prefix from the
 * style name, user id, identity hash and theme id, and the log methods put that prefix in front of
 * each tag; setFlag and setThemeId clear the cache. startSession and endSession create and drop a
 * Controller named with the same hex hash as the tag and getRequestId. getInstance hands out one
 * shared instance whose style name is fixed.
 */
package ralneRia.compat;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    /**
     * Non-null only between startSession and endSession.
     */
    private Controller session;

    private Map<String, String> extras;

    private int flag; // flag位识别样式
    
    private boolean isExp; // 是否为实验样式

    private int enterId; // 入口类型

    private String source;      // 来源

    private String cachedTag; // tag缓存

    private int systemVersion; // 当前用户id

    private String themeId; // 主题id

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile Tracker instance;

    public Tracker() {
        this(0);
    }

    public Tracker(int flag) {
        this.flag = flag;
        themeId = "0";
        // -1 means no entry type, so getType uses the flag bits until setEnterId passes a positive
        // value.
        enterId = -1;
        int defaultFlag = LockUtil.DEFAULT_FLAG;
        // Read once at construction; nothing here updates it later.
        systemVersion = SysApiCompat.getCurrentUserId();
    }

    public static Tracker getInstance() {
        if (instance == null) {
            synchronized (Tracker.class) {
                if (instance == null) {
                    // The shared instance overrides getStyleName, so its tag starts with "Global"
                    // whatever its flag, although getType still reads the flag.
                    instance = new Tracker(0) {
                        @Override
                        public String getStyleName() {
                            return "Global";
                        }
                    };
                }
            }
        }
        return instance;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
        // The theme id is part of the tag, so the cached tag must be rebuilt.
        cachedTag = null;
    }

    public void endSession() {
        if (this.session != null) {
            // reset runs before the reference is dropped; with no session this method does
            // nothing.
            this.session.reset();
            this.session = null;
        }
    }

    public int getType() {
        // 未知样式 假设是默认样式 1
        int type = 1;
        // 优先使用enterId
        if (enterId > 0) {
            type = enterId;
        }
        // 使用 flags
        else if ((flag & 0x10) != 0) {
            type = 4;
        } else if ((flag & 0x20) != 0) {
            type = 6;
        } else if ((flag & 0x40) != 0) {
            type = 2;
        } else if ((flag & 0x80) != 0) {
            type = 5;
        } else if ((flag & 0x100) != 0) {
            type = 7;
        }
        else if ((flag & 0x200) != 0) {
            type = 9;
        }
        return type;
    }

    /**
     * 获取扩展数据
     * @param key 字段名
     * @return 扩展数据
     */
    public String getExtra(String key)
    {
        String extra = null;
        if (extras != null)
        {
            try
            {
                extra = extras.get(key);
            }
            catch (Exception ignored) {
            }
        }
        return extra;
    }

    public Map<String, String> getExtras() {
        // The flag and is_exp entries are added only while "flag" is missing, so once added they
        // do not follow later setFlag or setExp calls; after this call the map is never null.
        if(extras != null && extras.containsKey("flag")){
        }
        else {
            // update tracking maps
            this.putExtra("flag", String.valueOf(flag));

            // update is_exp; "1": exp, "0": default.
            this.putExtra("is_exp", isExp?"1":"0");
        }
        return extras;
    }

    public int getFlag() {
        return flag;
    }

    public String getStyleName() {
        String themeDir = ThemePaths.THEME_DIR;
        String styleName = "Lockstyle";
        // Same bit order as getType, so a flag with several bits maps to the style of its first
        // listed bit; no listed bit gives "Lockstyle".
        if ((flag & 0x10) != 0) {
            styleName = "StickLock";
        } else if ((flag & 0x20) != 0) {
            styleName = "Pictorial";
        } else if ((flag & 0x40) != 0) {
            styleName = "ThemeCard";
        } else if ((flag & 0x80) != 0) {
            styleName = "LockPet";
        } else if ((flag & 0x100) != 0) {
            styleName = "Wallpaper";
        } else if ((flag & 0x200) != 0) {
            styleName = "DiyWallpaperPreview";
        }
        return styleName;
    }

    public Controller getSession() {
        return session;
    }
    
    /**
     * 获取来源
     */
    public String getSource() {
        return source;
    }

    private String tag(String message) {
        return this.getTag() + " " + message;
    }

    public String getTag() {
        if (cachedTag == null) {
            StringBuilder tagBuilder = new StringBuilder();
            tagBuilder.append("[").append(this.getStyleName());
            // Style name and user id are joined with no separator, e.g. "[Lockstyle0@" then the
            // hex hash then "-0]" for a fresh instance on user 0 with flag 0.
            tagBuilder.append(systemVersion);
            tagBuilder.append("@");
            tagBuilder.append(Integer.toHexString(this.hashCode()));
            tagBuilder.append("-").append(themeId);
            tagBuilder.append("]");
            cachedTag = tagBuilder.toString();
        }
        return cachedTag;
    }
    
    /**
     * Names the requests this tracker sends to data providers: the same hex id as in its tag.
     */
    public String getRequestId() {
        return Integer.toHexString(this.hashCode());
    }

    public String getThemeId()
    {
        return themeId;
    }

    public void startSession() {
        // Named by the same hex hash as getTag and getRequestId, so session and log lines can be
        // matched; calling it again replaces the previous session without resetting it.
        session = new Controller(Integer.toHexString(this.hashCode()));
    }

    public boolean isExp() {
        return isExp;
    }

    /**
     * Experimental styles take time values unpadded and lunar dates by name; every other style
     * pads to two digits and gives lunar dates as numbers.
     */
    public boolean isNumericMode() {
        return isExp;
    }

    public boolean isLockScreen() {
        return ThemePaths.hasNoHighFlags(flag);
    }

    public boolean isThemeCard() {
        return (flag & 0x40) != 0;
    }

    public boolean isWallpaperType() {
        String themeDir = ThemePaths.THEME_DIR;
        // These are the same two bits that getStyleName maps to Wallpaper and DiyWallpaperPreview.
        return (flag & 0x100) != 0 || (flag & 0x200) != 0;
    }

    public void logDebug(String tag, String message) {
        // The three gated methods do nothing unless debug output is on; logVerbose logs at info
        // and logInfo at warn, while logWarn and logError below always log, logWarn at error
        // level.
        if (!Logger2.debugEnabled) return;
        Logger2.getInstance().debug(this.tag(tag), message);
    }

    public void logVerbose(String tag, String message) {
        if (!Logger2.debugEnabled) return;
        Logger2.getInstance().info(this.tag(tag), message);
    }

    public void logInfo(String tag, String message) {
        if (!Logger2.debugEnabled) return;
        Logger2.getInstance().warn(this.tag(tag), message);
    }

    public void logWarn(String tag, String message) {
        Logger2.getInstance().error(this.tag(tag), message);
    }

    public void logError(String tag, String message, Throwable throwable) {
        Logger2.getInstance().errorWithCause(this.tag(tag), message, throwable);
    }

    /**
     * 设置扩展数据
     * @param key 字段名
     * @param val 字段值
     */
    public void putExtra(String key, String val)
    {
        if (extras == null)
        {
            extras = new HashMap<String, String>();
        }
        // A null value is stored as the empty string, so getExtra returns null only for absent
        // keys.
        if(null == val) {
            extras.put(key, "");
        }
        else {
            extras.put(key, val);
        }
    }

    public void setEnterId(int enterId) {
        this.enterId = enterId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
        cachedTag = null;
    }

    public void setExp(boolean isExp) {
        this.isExp = isExp;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Tracker{");
        sb.append("mFlag=").append(flag);
        sb.append(", mThemeId='").append(themeId);
        sb.append("', mEnterId='").append(enterId);
        sb.append(", mExtras=").append(extras);
        sb.append("', mIsExp=").append(isExp);
        sb.append('}');
        return sb.toString();
    }
}
