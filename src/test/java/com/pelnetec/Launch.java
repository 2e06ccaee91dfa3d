package com.pelnetec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric as the host launches MainActivity as Android's launcher does, or as a link
 * opens it, and the app's log, what reaches Unity included, goes to stdout:
 * mvn -q test -Dtest=Launch [-Dlink='pelnetec://open?channel=fb']. mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /** Resolves the launcher's intent, or the link's, through the manifest and starts that activity. */
    public static MainActivity start(String link) {
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage("com.pelnetec");
        // As on Android, unbinding a service does not report it as lost.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        start(System.getProperty("link"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
