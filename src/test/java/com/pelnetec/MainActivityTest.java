/*
 * Robolectric tests that launch MainActivity through Launch.start, call the NMgr, GMgr and FBMgr
 * singletons got from StaticClass(), and check either Android state (clipboard, orientation,
 * vibrator, settings, started intents) or the log lines that the stubs write under the tags
 * "Unity", "AppEventsLogger" and "FirebaseAnalytics". Each test starts the activity before calling
 * a manager, because MainActivity.onCreate is where the managers get their activity. The logs and
 * unity helpers are shared with PhotoTest and ReferrerTest.
 */
package com.pelnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;

import com.pelnetec.online.FBMgr;
import com.pelnetec.online.GMgr;
import com.pelnetec.online.NMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final NMgr nMgr = NMgr.StaticClass();

    /**
     * Gives the message texts ShadowLog holds for one tag, in the order they were logged, so a
     * test can compare a whole sequence with List.of.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** A message to the game, as the UnityPlayer stand-in logs it. */
    static String unity(String name, String value) {
        // Rebuilds the line the UnityPlayer stub logs for PublicUtils.toUnityMessage: msgName is
        // put before msgValue, and the value is pasted unescaped, so it only matches values
        // without quotes or backslashes; unity("back_btn_pressed", "") gives
        // NMgr.OnAndroidMessage: {"msgName":"back_btn_pressed","msgValue":""}.
        return "NMgr.OnAndroidMessage: {\"msgName\":\"" + name + "\",\"msgValue\":\"" + value + "\"}";
    }

    @Test
    public void linkParameters() {
        // The asserts below require that links with no query or an empty one keep the uid 7 saved
        // here.
        Launch.start("pelnetec://open?uid=7");
        Launch.start("pelnetec://open");
        Launch.start("pelnetec://open?");
        assertEquals("7", nMgr.GetDeepLinkStr("uid"));
        // This link replaces uid 7 with 8, while the following gg/9 link must leave fb and 8 in
        // place.
        Launch.start("pelnetec://open?channel=fb&uid=8");
        Launch.start("pelnetec://open?channel=gg&uid=9");
        assertEquals("fb", nMgr.GetDeepLinkStr("channel"));
        assertEquals("8", nMgr.GetDeepLinkStr("uid"));
        // A key that no link carried reads as an empty string.
        assertEquals("", nMgr.GetDeepLinkStr("other"));
    }

    @Test
    public void channel() {
        Launch.start(null);
        // A launcher start carries no link, and the channel then reads "default".
        assertEquals("default", nMgr.GetChannel());
    }

    @Test
    public void clipboard() {
        MainActivity activity = Launch.start(null);
        nMgr.GetClipContent("invite code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void orientation() {
        MainActivity activity = Launch.start(null);
        // 0 is Android's landscape value; the out-of-range -666 that follows must leave it as the
        // requested orientation.
        nMgr.SetShowDirection(0);
        nMgr.SetShowDirection(-666);
        assertEquals(0, activity.getRequestedOrientation());
    }

    @Test
    public void vibration() {
        MainActivity activity = Launch.start(null);
        nMgr.StartVibration(300);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the duration of the last vibrate call, here the 300 ms passed
        // through.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void backKey() {
        MainActivity activity = Launch.start(null);
        // Activity calls onBackPressed on the key-up of a back press; MainActivity's override
        // sends one back_btn_pressed message to the game instead of finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of(unity("back_btn_pressed", "")), logs("Unity"));
    }

    @Test
    public void deviceId() {
        MainActivity activity = Launch.start(null);
        // Robolectric's settings store takes this write, so GetApplicationID has to read
        // ANDROID_ID from it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", nMgr.GetApplicationID());
    }

    @Test
    public void share() {
        MainActivity activity = Launch.start(null);
        nMgr.ShareApplicationLink("https://example.com/invite", "Share with");
        // The share is a chooser whose EXTRA_INTENT holds the plain-text ACTION_SEND carrying the
        // link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/invite", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookEvents() {
        Launch.start(null);
        FBMgr fbMgr = FBMgr.StaticClass();
        fbMgr.LogEvent("open");
        fbMgr.DoubleEvent("spend", 2.5);
        fbMgr.LogEventParam("level", "{\"n\":3,\"name\":\"cave\"}");
        fbMgr.DoubleAndValueLogEvent("buy", 9.99, "{\"vip\":true}");
        // Not JSON, so convertJsonToBundle throws and this event is dropped; four log lines
        // remain.
        fbMgr.LogEventParam("dropped", "not json");
        assertEquals(List.of("logEvent open", "logEvent spend value=2.5",
                "logEvent level params=Bundle[{n=3, name=cave}]",
                "logEvent buy value=9.99 params=Bundle[{vip=true}]"), logs("AppEventsLogger"));
    }

    @Test
    public void firebaseEvents() {
        Launch.start(null);
        GMgr.StaticClass().FBLogEvent("level_up", "{\"level\":4,\"score\":1.5}");
        // "{" is invalid JSON and is dropped, so only level_up is logged.
        GMgr.StaticClass().FBLogEvent("dropped", "{");
        List<String> events = logs("FirebaseAnalytics");
        assertEquals(1, events.size());
        // Keys are checked with contains rather than a fixed string, since a Bundle prints its
        // keys in its own order.
        assertTrue(events.get(0).startsWith("logEvent level_up params=Bundle[{"));
        assertTrue(events.get(0).contains("level=4") && events.get(0).contains("score=1.5"));
    }
}
