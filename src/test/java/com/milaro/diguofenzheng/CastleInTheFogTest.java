/*
 * Robolectric tests of the game activity and the static helpers it offers to the native game, with
 * the share controller shadowed to capture what it receives. Before each test, start() drops the
 * static SDK reference and builds a fresh activity through full setup. Each test then changes
 * platform state through Robolectric shadows (telephony, Wi-Fi, secure settings, package metadata,
 * resolvable activities) and checks what the helpers return. Results are read back as started
 * intents, finishing state or values captured by the shadow.
 */
package com.milaro.diguofenzheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.milaro.diguofenzheng.wxapi.WXEntryActivity;
import com.umeng.social.CCUMSocialController;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CastleInTheFogTest.ShadowSocialController.class)
public class CastleInTheFogTest {
    // Records what the share controller is handed.
    @Implements(CCUMSocialController.class)
    public static class ShadowSocialController {
        /**
         * Static and never reset; only the result-forwarding test reads it, and only right after
         * setting it.
         */
        static Intent lastData;

        @Implementation
        protected static void onActivityResult(int requestCode, int resultCode, Intent data) {
            lastData = data;
        }
    }

    private CastleInTheFog activity;

    @Before
    public void start() {
        // The static field outlives a test, so clearing it first means the non-null check proves
        // that this launch created the SDK.
        CastleInTheFog._qihooSDK = null;
        activity = Robolectric.buildActivity(CastleInTheFog.class).setup().get();
    }

    @Test
    public void launchShowsTheEngineViewAndMakesTheSdk() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertNotNull(CastleInTheFog._qihooSDK);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void launchBroughtToFrontFinishesAtOnce() {
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // A launch whose intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT is expected to finish
        // straight after setup.
        assertTrue(Robolectric.buildActivity(CastleInTheFog.class, intent).setup().get().isFinishing());
    }

    @Test
    public void systemUpTimeIsWholeSecondsSinceBoot() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(90_500));
        // The expected value uses long division, so part of a second is dropped rather than
        // rounded: a clock at 90,500 ms reads 90.
        assertEquals(SystemClock.elapsedRealtime() / 1000, CastleInTheFog.getSystemUpTime());
    }

    @Test
    public void deviceIdFallsBackFromTelephonyToWifiMacToAndroidId() {
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("356938035643809");
        assertEquals("356938035643809", CastleInTheFog.getDeviceId_2());

        // An empty id counts as missing, so the lookup moves on to the Wi-Fi MAC address.
        shadowOf(tm).setDeviceId("");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) activity.getSystemService(Activity.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("aa:bb:cc:dd:ee:ff", CastleInTheFog.getDeviceId_2());

        shadowOf(info).setMacAddress("");
        // With both the id and the MAC empty, the Android id from secure settings is used.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", CastleInTheFog.getDeviceId_2());

        shadowOf(tm).setDeviceId("356938035643809");
        // Without the permission the shadow's getDeviceId throws SecurityException. The expected
        // "" shows that this failure ends the whole lookup, even though the Android id is still
        // set.
        shadowOf(tm).setReadPhoneStatePermission(false);
        assertEquals("", CastleInTheFog.getDeviceId_2());
    }

    @Test
    public void channelIsTheManifestValueOrItsNumber() {
        assertEquals("channel", CastleInTheFog.getQudao());

        // The package metadata is edited in place, so the helper's next read sees the new value.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // An int value is expected back as its decimal string, so 360 becomes "360".
        metaData.putInt("UMENG_CHANNEL", 360);
        assertEquals("360", CastleInTheFog.getQudao());
    }

    @Test
    public void manifestValuesReachTheGame() {
        assertEquals("V1.0(1)", CastleInTheFog.getVersion());
        assertEquals("wx_app_id", CastleInTheFog.getWechatAppid());
        assertEquals("wx_app_key", CastleInTheFog.getWechatAppKey());
        assertEquals("channel", CastleInTheFog.getMetaValue("UMENG_CHANNEL"));
        // A key missing from the metadata gives "", not null.
        assertEquals("", CastleInTheFog.getMetaValue("NO_SUCH_KEY"));
        assertEquals("com.milaro.diguofenzheng", CastleInTheFog.getPackage());
        assertEquals("0", CastleInTheFog.getAccountSwitchFlag());
        assertEquals("0", CastleInTheFog.getExitFlag());
    }

    @Test
    public void openUrlStartsTheBrowser() {
        CastleInTheFog.openUrl("http://localhost/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://localhost/news"), started.getData());
        // By default the URL is opened with an explicit component naming the stock browser.
        assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"),
                started.getComponent());
    }

    @Test
    public void openUrlWithoutTheStockBrowserUsesAnother() {
        // With activity checking on, an intent that nothing resolves throws instead of being
        // recorded. The stock browser component is therefore unavailable, and only the plain VIEW
        // intent that the added ResolveInfo answers can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/news"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);

        CastleInTheFog.openUrl("http://localhost/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://localhost/news"), started.getData());
        // The fallback intent carries no component, so the system picks the browser.
        assertNull(started.getComponent());
    }

    @Test
    public void exitEndsTheActivityThroughTheNativeGame() {
        CastleInTheFog.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityResultsReachTheShareController() {
        Intent data = new Intent("share");
        // The request code is passed through unchanged; the check is that the controller receives
        // the very same data intent.
        activity.onActivityResult(10086, Activity.RESULT_OK, data);
        assertEquals(data, ShadowSocialController.lastData);
    }

    @Test
    public void wechatCallbackIsExportedAndCloses() throws Exception {
        ComponentName name = new ComponentName(activity, WXEntryActivity.class);
        // The WeChat entry activity must be exported in the manifest, and it closes as soon as it
        // is created.
        assertTrue(activity.getPackageManager().getActivityInfo(name, 0).exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
