// Stand-in for the OEM statistics SDK class com.oplus.statistics.data.CommonBean, written from its callers.
package com.oplus.statistics.data;

import android.content.Context;

import java.util.Map;

public class CommonBean {
    private String mLogTag;
    private String mEventID;
    private Map<String, String> mLogMap;
    private String mAppId;
    private String mPackageName;
    private String mAppName;
    private String mVersionName;

    public CommonBean(Context context) {
    }

    public void setLogTag(String logTag) { mLogTag = logTag; }
    public void setEventID(String eventID) { mEventID = eventID; }
    public void setLogMap(Map<String, String> logMap) { mLogMap = logMap; }
    public void setAppId(String appId) { mAppId = appId; }
    public void setPackageName(String packageName) { mPackageName = packageName; }
    public void setAppName(String appName) { mAppName = appName; }
    public void setVersionName(String versionName) { mVersionName = versionName; }

    @Override
    public String toString() {
        return "CommonBean{app=" + mAppId + "/" + mAppName + " " + mVersionName + " pkg=" + mPackageName
                + " tag=" + mLogTag + " event=" + mEventID + " map=" + mLogMap + "}";
    }
}
