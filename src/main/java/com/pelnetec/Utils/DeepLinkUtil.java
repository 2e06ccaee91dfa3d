/*
 * Parses the query string of a launch link into key/value pairs and keeps them in the private
 * "deepLink" SharedPreferences file, where getDeepLinkParam later reads single values. Saving
 * depends on the stored "channel" value: once a non-empty channel has been written, later links
 * are parsed but not stored.
 */
package com.pelnetec.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkUtil {
    private static final String TAG = DeepLinkUtil.class.getName();
    public static final String DEEP_LINK_CHANNEL_PARAM_NAME = "channel";
    private static final String DEEP_LINK_FILE_NAME = "deepLink";

    /**
     * deepLink进入程序的链接，给Activity保存
     * @param context：Context
     * @param uriStr：进入程序的链接字符串
     */
    public static void saveDeepLinkParams(Context context, String uriStr) {
        Map<String, String> deepLinkData = DeepLinkUtil.deepLinkParse(uriStr);
        // A link with no usable pairs leaves the stored values untouched.
        if(deepLinkData.size() == 0){
            return;
        }

        String channelStr = DeepLinkUtil.getDeepLinkParam(context, DEEP_LINK_CHANNEL_PARAM_NAME);
        // getDeepLinkParam returns "" for a missing key, so together these tests mean "no channel
        // stored yet"; a stored channel blocks every later save.
        if(channelStr != null && !channelStr.equals("")){
            return;
        }
        Log.i(TAG, ">>>>> save deepLink: " + uriStr);

        // 保存本次参数
        SharedPreferences.Editor editor = context.getSharedPreferences(DEEP_LINK_FILE_NAME, Context.MODE_PRIVATE).edit();
        // Clearing first means the file holds only this link's pairs, so keys from an earlier save
        // without a channel do not survive.
        editor.clear();
        for (Map.Entry<String, String> entry : deepLinkData.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * 获取本地文件中deepLink返回的参数
     * @param context：Context
     * @param key：参数名
     * @return：参数值
     */
    public static String getDeepLinkParam(Context context, String key) {
        String result = context.getSharedPreferences(DEEP_LINK_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
        Log.i(TAG, ">>>>> get deepLink " + key + ": " + result);
        return result;
    }

    /**
     * 解析deepLink链接
     * @param uriStr：应用启动链接字符串
     */
    private static Map<String, String> deepLinkParse(String uriStr){
        Log.i(TAG, ">>>>> parse deepLink: " + uriStr);
        Map<String, String> deepLinkData = new HashMap<>();

        if(!uriStr.contains("?")){
            return deepLinkData;
        }
        uriStr = uriStr.split("\\?", -1)[1];

        if(uriStr.contains("&")){
            String[] argsList = uriStr.split("&");
            for( String arg : argsList ){
                if(arg.contains("=")){
                    // 保留空值，避免"key="时越界
                    String[] keyValue = arg.split("=", -1);
                    // For "a=b=c" the value is "b"; when a key repeats, the last pair wins in the
                    // map.
                    deepLinkData.put(keyValue[0], keyValue[1]);
                }
            }
        }else{
            if( !uriStr.equals("") && uriStr.contains("=") ){
                String[] keyValue = uriStr.split("=", -1);
                deepLinkData.put(keyValue[0], keyValue[1]);
            }
        }
        return deepLinkData;
    }
}
