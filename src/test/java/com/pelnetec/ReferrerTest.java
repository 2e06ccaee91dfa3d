/*
 * Exercises GMgr's install-referrer handling with the real referrer client library, either with no
 * store installed or with a faked one that the test registers so binding succeeds. Launch.start
 * initialises GMgr, and idling the main looper lets the binding callbacks run; InstallAPKOrigin
 * then reports an apk_setup_channel message to the game, whose value these tests pin to 2 with no
 * store, 0 once the referrer was read and -1 when the connection is lost.
 */
package com.pelnetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.pelnetec.online.GMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** The real install referrer library, against no Play Store or one the test fakes. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
    private static final ComponentName SERVICE = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    private final Application app = RuntimeEnvironment.getApplication();
    private final GMgr gMgr = GMgr.StaticClass();

    private void installPlayStore(String referrer) {
        PackageInfo store = new PackageInfo();
        store.packageName = SERVICE.getPackageName();
        // The referrer library looks at the store's package and version before it binds.
        store.versionCode = 80837300;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(store);
        packageManager.addServiceIfNotPresent(SERVICE);
        packageManager.addIntentFilterForService(SERVICE, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Makes bindService deliver this binder for the store's service; c is the call the library
        // makes, and the answer holds the referrer under install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                return answer;
            }
        });
    }

    @Test
    public void noPlayStore() {
        Launch.start(null);
        gMgr.InstallAPKOrigin();
        // With no store the result is reported at once, without idling the looper.
        assertEquals(List.of(MainActivityTest.unity("apk_setup_channel", "2")), MainActivityTest.logs("Unity"));
    }

    @Test
    public void playStoreReferrer() {
        installPlayStore("utm_source=partner");
        Launch.start(null);
        // Runs the bind and answer started at launch, after which the referrer is known.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=partner", gMgr.ReferrerLink());
        gMgr.InstallAPKOrigin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(MainActivityTest.unity("apk_setup_channel", "0")), MainActivityTest.logs("Unity"));
        // Reporting the origin again leaves the stored referrer unchanged.
        assertEquals("utm_source=partner", gMgr.ReferrerLink());
    }

    @Test
    public void lostConnection() {
        installPlayStore("utm_source=other");
        Launch.start(null);
        shadowOf(Looper.getMainLooper()).idle();
        gMgr.InstallAPKOrigin();
        List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        // The last bound connection is the one InstallAPKOrigin opened; reporting it lost gives
        // -1. Launch keeps unbinding from counting as a loss, so this is the only disconnect.
        connections.get(connections.size() - 1).onServiceDisconnected(SERVICE);
        assertEquals(List.of(MainActivityTest.unity("apk_setup_channel", "-1")), MainActivityTest.logs("Unity"));
    }
}
