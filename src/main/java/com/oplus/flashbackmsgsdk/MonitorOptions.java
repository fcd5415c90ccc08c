/*
 * Mutable set of monitoring options that travels to the service as a Bundle under the "monitor."
 * keys. makeBasic gives the defaults, setters change single fields, and toBundle writes all five
 * keys for registerListenerWithOption. fromBundle and the Bundle constructor read them back, using
 * the same defaults for any missing key.
 */
package com.oplus.flashbackmsgsdk;

import android.os.Bundle;

public class MonitorOptions {
    /**
     * Default size, used both by the no-argument constructor and when a Bundle lacks
     * monitor.monitor_size.
     */
    private static final int DEFAULT_MONITOR = 4;
    private static final String KEY_IGNORE_MEDIA = "monitor.ignore_media";
    private static final String KEY_MONITOR_PACKAGE = "monitor.package";
    private static final String KEY_MONITOR_SIZE = "monitor.monitor_size";
    private static final String KEY_MONITOR_TAG = "monitor.tag";
    private static final String KEY_MONITOR_TARGET = "monitor.target";
    private boolean mIgnoreMedia;
    private String mMonitorPackage;
    private int mMonitorSize;
    private int mMonitorTag;
    private int mMonitorTarget;

    public static MonitorOptions makeBasic() {
        return new MonitorOptions();
    }

    /**
     * A null bundle yields null, not default options.
     */
    public static MonitorOptions fromBundle(Bundle bundle) {
        if (bundle != null) {
            return new MonitorOptions(bundle);
        }
        return null;
    }

    public MonitorOptions() {
        this.mMonitorSize = DEFAULT_MONITOR;
        this.mIgnoreMedia = false;
        this.mMonitorTarget = Integer.MAX_VALUE;
        this.mMonitorTag = Integer.MAX_VALUE;
        this.mMonitorPackage = "";
    }

    /**
     * Sets defaults first, then reads each key with that same default, so a bundle holding only
     * monitor.tag=7 gives size 4, ignoreMedia false, target Integer.MAX_VALUE, tag 7 and an empty
     * package.
     */
    public MonitorOptions(Bundle bundle) {
        this.mMonitorSize = DEFAULT_MONITOR;
        this.mIgnoreMedia = false;
        this.mMonitorTarget = Integer.MAX_VALUE;
        this.mMonitorTag = Integer.MAX_VALUE;
        this.mMonitorPackage = "";
        this.mMonitorSize = bundle.getInt(KEY_MONITOR_SIZE, DEFAULT_MONITOR);
        this.mIgnoreMedia = bundle.getBoolean(KEY_IGNORE_MEDIA, false);
        this.mMonitorTarget = bundle.getInt(KEY_MONITOR_TARGET, Integer.MAX_VALUE);
        this.mMonitorTag = bundle.getInt(KEY_MONITOR_TAG, Integer.MAX_VALUE);
        this.mMonitorPackage = bundle.getString(KEY_MONITOR_PACKAGE, "");
    }

    public String getMonitorPackage() {
        return this.mMonitorPackage;
    }

    public int getMonitorSize() {
        return this.mMonitorSize;
    }

    public int getMonitorTag() {
        return this.mMonitorTag;
    }

    public int getMonitorTarget() {
        return this.mMonitorTarget;
    }

    public boolean isIgnoreMedia() {
        return this.mIgnoreMedia;
    }

    public void setIgnoreMedia(boolean ignoreMedia) {
        this.mIgnoreMedia = ignoreMedia;
    }

    public void setMonitorPackage(String monitorPackage) {
        this.mMonitorPackage = monitorPackage;
    }

    public void setMonitorSize(int monitorSize) {
        this.mMonitorSize = monitorSize;
    }

    public void setMonitorTag(int monitorTag) {
        this.mMonitorTag = monitorTag;
    }

    public void setMonitorTarget(int monitorTarget) {
        this.mMonitorTarget = monitorTarget;
    }

    /**
     * Writes all five keys every time, so the Bundle constructor reads back each value set here.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MONITOR_SIZE, this.mMonitorSize);
        bundle.putBoolean(KEY_IGNORE_MEDIA, this.mIgnoreMedia);
        bundle.putInt(KEY_MONITOR_TARGET, this.mMonitorTarget);
        bundle.putInt(KEY_MONITOR_TAG, this.mMonitorTag);
        bundle.putString(KEY_MONITOR_PACKAGE, this.mMonitorPackage);
        return bundle;
    }

    /**
     * For default options this gives MonitorOptions{monitorSize=4, ignoreMedia=false,
     * monitorTarget=2147483647, monitorTag=2147483647, monitorPackage=''}.
     */
    public String toString() {
        return new StringBuilder("MonitorOptions{")
            .append("monitorSize=")
            .append(this.mMonitorSize)
            .append(", ignoreMedia=")
            .append(this.mIgnoreMedia)
            .append(", monitorTarget=")
            .append(this.mMonitorTarget)
            .append(", monitorTag=")
            .append(this.mMonitorTag)
            .append(", monitorPackage='")
            .append(this.mMonitorPackage)
            .append('\'')
            .append('}').toString();
    }
}
