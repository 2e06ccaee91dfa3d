package com.pelnetec;

import android.content.Intent;
import android.os.Bundle;

import com.pelnetec.Utils.DeepLinkUtil;
import com.pelnetec.online.FBMgr;
import com.pelnetec.online.GMgr;
import com.pelnetec.online.NMgr;
import com.unity3d.player.UnityPlayerActivity;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.TResult;

/**
 * The activity Android starts: saves the link it was opened with, initialises the managers the game
 * calls, and forwards the back key and TakePhoto's results to NMgr.
 */
public class MainActivity extends UnityPlayerActivity implements TakePhoto.TakeResultListener {
    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getDataString();
        if (link != null) {
            DeepLinkUtil.saveDeepLinkParams(this, link);
        }
        takePhoto = new TakePhotoImpl(this, this);
        NMgr.StaticClass().InitNMgr(this, takePhoto);
        GMgr.StaticClass().InitGMgr(this);
        FBMgr.StaticClass().InitFBMgr(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        takePhoto.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        NMgr.StaticClass().OnBackLastStep();
    }

    @Override
    public void takeSuccess(TResult result) {
        String path = result.getImage().getCompressPath();
        // The upload is synchronous, and Android forbids network on the UI thread.
        new Thread(() -> NMgr.StaticClass().OnTPSuccCall(path)).start();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        NMgr.StaticClass().OnTPFailCall(msg);
    }
}
