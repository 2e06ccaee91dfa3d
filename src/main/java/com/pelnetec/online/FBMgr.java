/*
 * Sends app events to Facebook through one shared AppEventsLogger, held by a lazily created
 * singleton. InitFBMgr must run before any logging method because each of them uses the logger it
 * creates. JSON parameter strings are turned into a Bundle by PublicUtils before they are sent.
 */
package com.pelnetec.online;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.pelnetec.Utils.PublicUtils;

import org.json.JSONException;

public class FBMgr {
    private final String TAG = FBMgr.class.getName();
    private AppEventsLogger logger;

    /**
     * The holder class is loaded, and the single instance is built, on the first StaticClass call;
     * JVM class initialization keeps this to one instance across threads.
     */
    private static class staticClass
    {
        private static final FBMgr Instance = new FBMgr();
    }

    public static FBMgr StaticClass()
    {
        return FBMgr.staticClass.Instance;
    }

    /**
     * 初始化Facebook的log对象
     * @param mActivity：Activity
     */
    public void InitFBMgr(Activity mActivity)
    {
        logger = AppEventsLogger.newLogger(mActivity);
    }

    /**
     * Facebook打点（Json字符串参数）
     * @param eventName：事件名称
     * @param paramStr：传递的字符串参数
     */
    public void LogEventParam(String eventName, String paramStr)
    {
        try {
            Bundle bundle = PublicUtils.convertJsonToBundle(paramStr);
            logger.logEvent(eventName, bundle);
        } catch (JSONException e) {
            // If the JSON cannot be converted, the event is not sent at all and only the error is
            // logged.
            Log.e(TAG, "FacebookLogEvent failed: " + e.getMessage());
        }
    }

    /**
     * Facebook打点（字符串）
     * @param eventName：事件名称
     */
    public void LogEvent(String eventName) {
        logger.logEvent(eventName);
    }

    /**
     * Facebook打点（数值）
     * @param eventName：事件名称
     * @param valueToSum：参数值
     */
    public void DoubleEvent(String eventName, double valueToSum) {
        logger.logEvent(eventName, valueToSum);
    }

    /**
     * Facebook打点（解析成Json传递）
     * @param eventName：事件名称
     * @param valueToSum：参数值
     * @param argParams：参数结构
     */
    public void DoubleAndValueLogEvent(String eventName, double valueToSum, String argParams) {
        try {
            Bundle bundle = PublicUtils.convertJsonToBundle(argParams);
            logger.logEvent(eventName, valueToSum, bundle);
        } catch (JSONException e) {
            // As in LogEventParam, a conversion failure drops the whole event, including
            // valueToSum.
            Log.e(TAG, "FacebookDoubleAndValueEvent failed: " + e.getMessage());
        }
    }
}
