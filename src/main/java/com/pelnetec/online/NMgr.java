/*
 * Bridges native Android features to the Unity game through a single lazily created instance:
 * clipboard, screen orientation, vibration, quitting, device ID, deep-link values, sharing and
 * photo upload. InitNMgr must run first because most methods use the stored Activity. In the photo
 * flow, EditImg stores the upload URL and starts a TakePhoto capture or pick with cropping and
 * compression. OnTPSuccCall and OnTPFailCall take the outcome; OnTPSuccCall uploads the file with
 * the token from UpdateServeToken and reports "take_photo_success" or "take_photo_fail" to Unity.
 */
package com.pelnetec.online;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.pelnetec.Utils.DeepLinkUtil;
import com.pelnetec.Utils.PublicUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONObject;

public class NMgr {
    private final String TAG = NMgr.class.getName();
    private final int PAYMENT_REQUEST_CODE = 201;
    private Activity mActivity;
    /**
     * Set only by UpdateServeToken and sent as the x-access-token header on each upload.
     */
    private String accessToken;

    /**
     * 调用TakePhoto三方，以及接受返回消息
     */
    private TakePhoto takePhoto;
    /**
     * Written by EditImg and read later by OnTPSuccCall, so an upload goes to the URL from the
     * most recent EditImg call.
     */
    private String updateFileUrl;

    private static class staticClass
    {
        private static final NMgr Instance = new NMgr();
    }
    public static NMgr StaticClass()
    {
        return NMgr.staticClass.Instance;
    }

    /**
     * 必须初始化的内容
     * @param mActivity：当前主Activity对象
     * @param instance：TakePhoto对象处理
     */
    public void InitNMgr(Activity mActivity, TakePhoto instance)
    {
        this.mActivity = mActivity;
        this.takePhoto = instance;
    }

    /**
     * 获取渠道标识，当前固定返回default
     */
    public String GetChannel()
    {
        String str = "default";
        Log.i(TAG, "当前渠道号: " + str);
        return str;
    }

    /**
     * 在主线程中设置剪切板内容
     * @param textStr：要赋值的内容
     */
    public void GetClipContent(String textStr){
        // The clipboard is written later on the UI thread, so the log below can run before the
        // clip is set.
        mActivity.runOnUiThread(()-> {
            //获取剪切板管理器
            ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // 设置内容到剪切板的指令
            ClipData clipData = ClipData.newPlainText("text", textStr);
            clipboard.setPrimaryClip(clipData);
        });
        Log.i(TAG, "设置剪切板数据: " + textStr);
    }

    /**
     * 更新通讯Token
     * @param tokenStr：Token
     */
    public void UpdateServeToken(String tokenStr)
    {
        accessToken = tokenStr;
        Log.i(TAG, "更新Token: " + tokenStr);
    }

    /**
     * 设置横屏，竖屏建议通过打包设置，除非有特殊场景。
     * @param iValue：设置值，如果传-666，不会有任何变动。
     */
    public void SetShowDirection(int iValue)
    {
        // Any value other than -666 is passed unchanged to setRequestedOrientation, which takes
        // the ActivityInfo screen orientation constants.
        if(iValue != -666) {
            mActivity.setRequestedOrientation(iValue);
        }
    }

    /**
     * 开始震动
     * @param iMilliseconds：震动的毫秒数
     */
    public void StartVibration(int iMilliseconds)
    {
        //從Context取得Vibrator服務
        Vibrator vibrator = (Vibrator) mActivity.getApplicationContext().
                getSystemService(Context.VIBRATOR_SERVICE);

        // Without a vibrator service the call does nothing.
        if (vibrator != null) {
            vibrator.vibrate(iMilliseconds);
        }
    }

    /**
     * 安卓返回主页，游戏层需要渲染返回键
     */
    public void OnBackLastStep()
    {
        PublicUtils.toUnityMessage("back_btn_pressed", "", mActivity);
    }

    /**
     * 退出，或者杀进程
     */
    public void QuitApp(int iValue)
    {
        Log.i(TAG, "exitApp: " + iValue);
        // System.exit ends the whole process with iValue as the exit status, without running the
        // normal Activity teardown.
        System.exit(iValue);
    }

    /**
     * 编辑图片，格式，选取方式，参数
     * @param iType：编辑图片的方式，相册获取，或者设备拍摄
     * @param iAspectX：裁剪X轴比例
     * @param iAspectY：裁剪Y轴比例
     * @param iMaxWidth：压缩后最大像素点数
     * @param iMaxHeight：压缩后最大像素点数
     * @param iMaxSize：压缩后最大的存储大小，单位千字节
     * @param sUrl：更新的服务器地址，上传后返回地址号，服务器URI。
     */
    public void EditImg(int iType, int iAspectX, int iAspectY,
                        int iMaxWidth, int iMaxHeight, int iMaxSize, String sUrl)
    {
        Log.i(TAG, "editPhoto: 获取并裁剪压缩图片");
        this.updateFileUrl = sUrl;
        Context mContext = mActivity.getApplicationContext();
        // Each call gets a new file name built from the current time in milliseconds, as
        // temp/<millis>.jpg under the app's external "image" files directory.
        File file=new File(mContext.getExternalFilesDir("image"), "/temp/"+System.currentTimeMillis() + ".jpg");
        // mkdirs creates the temp folder when it is missing, so the capture target has a folder to
        // be written into.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(file);

        CompressConfig config  = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxHeight(iMaxHeight).setMaxWidth(iMaxWidth).setMaxSize(iMaxSize).create());
        config.enableReserveRaw(false); //关闭原图配置
        takePhoto.onEnableCompress(config, true);              //设置压缩

        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();

        // The library's own gallery is enabled only below API 33 (TIRAMISU).
        builder.setWithOwnGallery(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU);
        //纠正拍照的照片旋转角度
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());

        CropOptions.Builder cropOptionsBuilder = new CropOptions.Builder();
        cropOptionsBuilder.setAspectX(iAspectX).setAspectY(iAspectY);
        //是否使用自带裁剪工具
        cropOptionsBuilder.setWithOwnCrop(false);
        // An iType of 0 takes a new photo with the camera; every other value picks an existing
        // image from documents. Both crop to iAspectX:iAspectY and write to imageUri.
        if(iType == 0)
        {
            takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptionsBuilder.create());
        }
        else {
            takePhoto.onPickFromDocumentsWithCrop(imageUri, cropOptionsBuilder.create());
        }
    }
    /**
     * 图片编辑处理后成功处理方法
     * @param path：获取图片的路径
     */
    public void OnTPSuccCall(String path)
    {
        try {
            // The upload runs on the calling thread, because UploadImgResource uses OkHttp's
            // blocking execute().
            String responseJson = UploadImgResource(updateFileUrl, path, "img");
            JSONObject rObject = new JSONObject(responseJson);
            // The expected reply is {"succ":true,"data":{"img":...}} on success or
            // {"succ":false,"msg":...} on failure; a missing key makes JSONObject throw, which
            // also ends in take_photo_fail.
            if(rObject.getBoolean("succ")){
                JSONObject dataOb = rObject.getJSONObject("data");
                PublicUtils.toUnityMessage("take_photo_success", dataOb.getString("img"), mActivity);
            }else{
                throw new Exception(rObject.getString("msg"));
            }
        } catch (Exception e) {
            // Network errors, a non-2xx status, bad JSON and a false succ flag all land here and
            // are reported with the exception message.
            PublicUtils.toUnityMessage("take_photo_fail", e.getMessage(), mActivity);
        }
        // This log runs after both outcomes, including failed uploads.
        Log.i(TAG, "图片处理成功: " + path);
    }
    /**
     * 图片编辑处理后失败处理方法
     * @param msg：保存的错误消息
     */
    public void OnTPFailCall(String msg)
    {
        PublicUtils.toUnityMessage("take_photo_fail", msg, mActivity);
    }

    /**
     * 提交图片数据
     * @param url：上传的服务器地址
     * @param path：图片路径地址
     * @param fileName：上传时资源的文件名
     * @return: 字符串返回结果
     */
    public String UploadImgResource(String url, String path, String fileName) throws Exception {
        OkHttpClient client = new OkHttpClient();
        //构建请求参数对象.键值对
        RequestBody multiBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), new File(path)))
                .build();
        Request request = new Request.Builder()
                .header("x-access-token", accessToken)
                .url(url)
                .post(multiBody)
                .build();
        Response response = client.newCall(request).execute();

        // A non-2xx reply closes the response before throwing so that its connection is released;
        // on the success path, body().string() reads the body and also closes it.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body().string();
    }

    /**
     * 获取设备ID
     */
    public String GetApplicationID()
    {
        String androidId = "";

        Context context = mActivity.getApplicationContext();

        try {
            // On any exception the method returns the initial empty string.
            androidId = Settings.Secure.getString(context
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e(TAG, "设备ID: " + androidId);
        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }

        return androidId;
    }

    /**
     * 获取deepLink的参数，传统参数，自己分辨
     * @param key：获取deepLink对应的键
     * @return：返回字符串值结果
     */
    public String GetDeepLinkStr(String key) {
        // Returns "" when the key was never stored, because getDeepLinkParam uses "" as its
        // default.
        return DeepLinkUtil.getDeepLinkParam(mActivity.getApplicationContext(), key);
    }

    public void ShareApplicationLink(String linkStr, String title) {
        // Plain-text share through the system chooser, with title as the chooser title.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, linkStr);
        mActivity.startActivity(Intent.createChooser(share, title));
    }
}
