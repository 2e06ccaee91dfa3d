package com.pelnetec.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Helpers shared by the managers: JSON event parameters to a Bundle, and messages to the game.
 */
public class PublicUtils {
    private static final String TAG = PublicUtils.class.getName();
    // The game object and method in the Unity scene that receive every message from Android.
    public static final String UNITY_GAME_OBJECT = "NMgr";
    public static final String UNITY_METHOD = "OnAndroidMessage";

    /**
     * Json字符串转Bundle，每个键保留其类型
     * @param json：Json对象字符串
     * @return：Bundle
     * @throws JSONException：json无效时抛出，调用方据此丢弃事件
     */
    public static Bundle convertJsonToBundle(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        Bundle bundle = new Bundle();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    /**
     * 发送消息给Unity游戏层
     * @param msgName：消息名
     * @param msgValue：消息值
     * @param activity：Activity
     */
    public static void toUnityMessage(String msgName, String msgValue, Activity activity) {
        JSONObject message = new JSONObject();
        try {
            message.put("msgName", msgName);
            message.put("msgValue", msgValue);
        } catch (JSONException e) {
            Log.e(TAG, "toUnityMessage failed: " + e.getMessage());
            return;
        }
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_METHOD, message.toString());
    }
}
