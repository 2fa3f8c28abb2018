/*
 * Tests the 360 payment glue through the game activity, with Matrix shadowed so that every login
 * and pay intent the SDK sends is recorded and answered either with JSON a test sets or by the
 * stub Matrix itself. Each test starts from a freshly built activity, empty recorded intents, both
 * answers cleared and System.out captured. Tests check outcomes in three places: the extras on the
 * recorded intents, text printed to the captured stdout, and the private user field read by
 * reflection. The user info arrives only after the main looper is idled, because the stub
 * user-info task posts its answer there.
 */
package com.brimeza.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.milaro.diguofenzheng.CastleInTheFog;
import com.milaro.diguofenzheng.R;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.demosp.utils.QihooUserInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QihooSDKTest.ShadowMatrix.class)
public class QihooSDKTest {
    // Records the intents handed to the SDK; answers as a test sets, else the stand-in answers.
    @Implements(Matrix.class)
    public static class ShadowMatrix {
        /**
         * Static, so it outlives a single test and must be cleared in start(). Every execute and
         * invokeActivity call appends here, and lastIntent reads the newest entry.
         */
        static final List<Intent> intents = new ArrayList<>();
        /**
         * When null, the call falls through to the stub Matrix, which answers a login with a fresh
         * token and a payment with error_code -2. Any other value, including "", is handed to the
         * callback word for word.
         */
        static String loginAnswer, payAnswer;

        @Implementation
        protected static void execute(Context context, Intent intent, IDispatcherCallback callback) {
            intents.add(intent);
            // A @Direct reflector call runs the un-shadowed Matrix.execute; calling Matrix.execute
            // here would re-enter this shadow and never end.
            if (loginAnswer == null) reflector(MatrixReflector.class).execute(context, intent, callback);
            else callback.onFinished(loginAnswer);
        }

        @Implementation
        protected static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
            intents.add(intent);
            if (payAnswer == null) reflector(MatrixReflector.class).invokeActivity(context, intent, callback);
            else callback.onFinished(payAnswer);
        }

        @ForType(Matrix.class)
        interface MatrixReflector {
            @Static @Direct
            void execute(Context context, Intent intent, IDispatcherCallback callback);

            @Static @Direct
            void invokeActivity(Context context, Intent intent, IDispatcherCallback callback);
        }
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Saved when the test is constructed so that restore() can put it back; without it, output
     * after this test would go into a buffer nobody reads.
     */
    private final PrintStream systemOut = System.out;
    private CastleInTheFog activity;
    private QihooSDK sdk;

    @Before
    public void start() {
        ShadowMatrix.intents.clear();
        ShadowMatrix.loginAnswer = ShadowMatrix.payAnswer = null;
        // setup() takes the activity through creation to resume, after which the static _qihooSDK
        // holds the SDK that this launch made.
        activity = Robolectric.buildActivity(CastleInTheFog.class).setup().get();
        sdk = CastleInTheFog._qihooSDK;
        // Redirected only after the launch, so anything printed while the activity starts stays
        // out of the text checks.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restore() {
        System.setOut(systemOut);
    }

    private Intent lastIntent() {
        // Throws IndexOutOfBoundsException if nothing has been recorded yet.
        return ShadowMatrix.intents.get(ShadowMatrix.intents.size() - 1);
    }

    private QihooUserInfo user() throws Exception {
        // Read by reflection because the field is private; it stays unset until the posted
        // user-info task has run.
        Field field = QihooSDK.class.getDeclaredField("_qihooUserInfo");
        field.setAccessible(true);
        return (QihooUserInfo) field.get(sdk);
    }

    @Test
    public void loginKeepsTheUserFetchedBehindTheProgressDialog() throws Exception {
        CastleInTheFog.doSdkLogin();
        Intent login = lastIntent();
        // The default is 0, so a missing extra fails; 257 is the code that the stub Matrix answers
        // as a login.
        assertEquals(257, login.getIntExtra("function_code", 0));
        for (String flag : new String[] {"login_show_close_icon", "show_autologin_switch", "hide_wellcom"})
            assertTrue(flag, login.getBooleanExtra(flag, false));
        // A default of true means this only passes if the extra is present and false.
        assertFalse(login.getBooleanExtra("screen_orientation", true));
        assertFalse(login.getBooleanExtra("support_offline", true));
        // The stub answers synchronously, so the token is already stored while the user fetch is
        // still pending behind the dialog.
        assertNotNull(sdk._accessToken);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Running the posted user-info task both closes the dialog and stores a user whose id is
        // "user_" plus the token.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(user().isValid());
    }

    @Test
    public void loginThatIsCancelledOrHasNoTokenFetchesNoUser() {
        ShadowMatrix.loginAnswer = "{\"errno\":-1}";
        sdk.doSdkLogin();
        // Neither answer reaches the user fetch: the first carries errno -1, and the second has a
        // token but no errno.
        ShadowMatrix.loginAnswer = "{\"data\":{\"access_token\":\"t\"}}";
        sdk.doSdkLogin();
        assertFalse(out.toString().contains("loginRes:"));

        ShadowMatrix.loginAnswer = "{\"errno\":0,\"data\":{}}";
        sdk.doSdkLogin();
        assertTrue(out.toString().contains("get access_token failed!"));
        // Robolectric clears dialogs between tests, so null means no progress dialog was shown in
        // this whole test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginWithOfflineSupportTakesOfflineAndOnlineResults() throws Exception {
        sdk.setConfig(QihooSDK.SUPPORT_OFFLINE);
        ShadowMatrix.loginAnswer = "{\"errno\":0,\"data\":{\"mode\":\"offline\"}}";
        sdk.doSdkLogin();
        // With the offline config set, the login intent asks for offline support.
        assertTrue(lastIntent().getBooleanExtra("support_offline", false));
        assertTrue(out.toString().contains("login success in offline mode"));
        assertNull(sdk._accessToken);

        // Clearing the answer lets the stub reply online, so the same SDK must then fetch a user
        // as usual.
        ShadowMatrix.loginAnswer = null;
        sdk.doSdkLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(user().isValid());
    }

    @Test
    public void purchaseSendsTheLoginTokenAndReportsTheUnpaidAnswer() {
        CastleInTheFog.doSdkLogin();
        // The price 6 is sent as "600", a hundred times the value passed; the product id 3 and the
        // order id travel as strings.
        CastleInTheFog.startIapBuy(3, "order-42", 6, "gems");
        Intent pay = lastIntent();
        assertEquals(1025, pay.getIntExtra("function_code", 0));
        assertEquals(sdk._accessToken, pay.getStringExtra("access_token"));
        assertEquals("600", pay.getStringExtra("amount"));
        assertEquals("gems", pay.getStringExtra("product_name"));
        assertEquals("3", pay.getStringExtra("product_id"));
        assertEquals("order-42", pay.getStringExtra("app_order_id"));
        assertEquals(activity.getString(R.string.app_name), pay.getStringExtra("app_name"));
        assertEquals(activity.getString(R.string.demo_pay_app_user_name), pay.getStringExtra("app_user_name"));
        String text = activity.getString(R.string.pay_callback_toast, -2, "no payment service here");
        // The stub's unpaid answer carries code -2 and its error_msg, and both are formatted into
        // the pay toast text that gets printed.
        assertTrue(out.toString().contains("error:" + text));
    }

    @Test
    public void paidAnswerConfirmsTheBuyTypeInTheGame() {
        ShadowMatrix.payAnswer = "{\"error_code\":0}";
        CastleInTheFog.startIapBuy(5, "order-7", 30, "castle");
        // Idling lets anything the SDK posted to the main looper run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation names the product id 5, not the price 30.
        assertEquals("buy confirmed: 5", ShadowLog.getLogsForTag("cocos2dcpp").get(0).msg);
        assertFalse(out.toString().contains("error:"));
    }

    @Test
    public void invalidLoginAnswersStartANewLoginAndAnEmptyAnswerDoesNothing() {
        ShadowMatrix.payAnswer = "{\"error_code\":4010201}";
        sdk.payRequest(1, "a", 1, "p");
        // Each of these error codes makes the SDK send a new login intent (code 257) and print its
        // own message.
        assertEquals(257, lastIntent().getIntExtra("function_code", 0));
        assertTrue(out.toString().contains(activity.getString(R.string.access_token_invalid)));

        ShadowMatrix.payAnswer = "{\"error_code\":4009911}";
        sdk.payRequest(1, "b", 1, "p");
        assertEquals(257, lastIntent().getIntExtra("function_code", 0));
        assertTrue(out.toString().contains(activity.getString(R.string.qt_invalid)));

        ShadowMatrix.payAnswer = "";
        // The buffer is reset first, so only this third call's output is checked.
        out.reset();
        sdk.payRequest(1, "c", 1, "p");
        // An empty answer starts no new login: the newest intent is still the pay intent (code
        // 1025), and no error code is printed.
        assertEquals(1025, lastIntent().getIntExtra("function_code", 0));
        assertFalse(out.toString().contains("errorCode:"));
    }
}
