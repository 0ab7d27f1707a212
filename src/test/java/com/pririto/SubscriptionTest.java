/*
 * Drives the pay, payment result and activation screens against the test server, and checks how
 * the days left on an account steer the main screen and the back key. Each test first logs in the
 * demo account or, through newAccount, registers a new account with no days left. The payment
 * tests read the charge code the server saw last and may mark it paid before opening the result
 * screen, which resultFor starts the way the pay screen does. Two tests switch
 * ApiConfig.app_packageName to SUPERAIDE to reach paths that depend on the package.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pririto.activity.FFLoginActivity;
import com.pririto.activity.FFMainActivity;
import com.pririto.activity.MFActivationActivity;
import com.pririto.activity.MFPayActivity;
import com.pririto.activity.MFPaymentResult;
import com.pririto.api.ApiConfig;
import com.pririto.manager.SettingManager;
import com.pririto.model.FFUser;
import com.pririto.utils.util.DateUtils;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

/** Pay, payment result, activation code and expiry, against the stand-ins (unpaid, refusing). */
public class SubscriptionTest extends AppTestBase {

    /** A new account: no subscription, so no day left. */
    private FFUser newAccount() throws Exception {
        // The demo account has days left and this one has none, which the expired branches below
        // rely on.
        return registerNew("13900000009", "abcd1234");
    }

    /**
     * Only the latest toast counts, so an earlier toast with the same text no longer matches once
     * another toast has replaced it.
     */
    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAsksForChargeAndUnpaidAnswerReenablesButton() throws Exception {
        loginDemo();
        MFPayActivity pay = open(MFPayActivity.class, null);
        View button = pay.findViewById(R.id.rechargenext);
        button.performClick();
        // hasOnClickListeners is false here and true again after the unpaid toast, which is how
        // the test sees the button disabled and re-enabled.
        assertFalse("a second tap while the request runs sends nothing", button.hasOnClickListeners());
        waitFor("unpaid toast", () -> toasted("支付失败"));
        // The request reached the server and left a buy order code, even though the charge stays
        // unpaid.
        assertNotNull(server.lastBuyOrderCode());
        assertTrue(button.hasOnClickListeners());

        // onKeyDown is called directly with a back key event, and its outcome depends on whether
        // the logged-in account has expired.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("not expired: back closes the screen", pay.isFinishing());

        // The pay screen opened next belongs to the new account, which has no days left.
        newAccount();
        MFPayActivity expired = open(MFPayActivity.class, null);
        expired.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(expired.isFinishing());
        assertTrue("expired: back sends the app to the background", shadowOf(expired).isTaskMovedToBack());
    }

    /** Starts the result screen as the pay screen does once the payment service has the charge. */
    private MFPaymentResult resultFor(MFPayActivity pay, String buyOrderCode) {
        // Under Robolectric, startActivityForResult only records the intent.
        // getNextStartedActivity hands that intent, with its buyOrderCode extra, to open, which
        // builds the result screen.
        pay.startActivityForResult(new Intent(pay, MFPaymentResult.class).putExtra("buyOrderCode", buyOrderCode), 2);
        return open(MFPaymentResult.class, shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void paymentResultUnpaidShowsFailureAndBackReenablesPay() throws Exception {
        loginDemo();
        MFPayActivity pay = open(MFPayActivity.class, null);
        View button = pay.findViewById(R.id.rechargenext);
        button.performClick();
        waitFor("unpaid toast", () -> toasted("支付失败"));
        button.setOnClickListener(null); // as while the payment service holds the charge
        // The result screen gets the code of the unpaid charge, so it ends on the failure panel.
        MFPaymentResult result = resultFor(pay, server.lastBuyOrderCode());
        TextView state = result.findViewById(R.id.zhifuzhuangtai);
        View back = result.findViewById(R.id.back_zhifu);
        // This wait passes its own limit of 15 in place of the default, because the failure panel
        // can take longer than the other waits.
        waitFor("failure panel", 15, () -> back.getVisibility() == View.VISIBLE);
        assertEquals("支付失败", state.getText().toString());
        back.performClick();
        // Going back from the failure panel puts a listener back on the pay button that was
        // cleared above.
        waitFor("pay button enabled", () -> button.hasOnClickListeners());
        assertTrue(result.isFinishing());
    }

    @Test
    public void paymentResultPaidShowsSuccessAndPayGoesToMain() throws Exception {
        loginDemo();
        MFPayActivity pay = open(MFPayActivity.class, null);
        pay.findViewById(R.id.rechargenext).performClick();
        waitFor("unpaid toast", () -> toasted("支付失败"));
        String code = server.lastBuyOrderCode();
        // markPaid returns true for a code the server knows, so the result screen finds the charge
        // paid.
        assertTrue(server.markPaid(code));
        MFPaymentResult result = resultFor(pay, code);
        TextView state = result.findViewById(R.id.zhifuzhuangtai);
        waitFor("success", () -> {
            // Each check advances the main looper by 200 ms so that delayed work on the result
            // screen can run, and the wait ends once the screen finishes itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return result.isFinishing();
        });
        assertEquals("支付成功,即将自动跳转", state.getText().toString());
        // The result screen set RESULT_OK before it finished.
        assertEquals(MFPayActivity.RESULT_OK, shadowOf(result).getResultCode());
        // receiveResult hands RESULT_OK to the pay screen as though the result screen had
        // returned, and the pay screen then opens the main screen and finishes.
        shadowOf(pay).receiveResult(new Intent(pay, MFPaymentResult.class), MFPayActivity.RESULT_OK, null);
        waitForStart(FFMainActivity.class);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void activationEmptyToastsAndRefusedCodeShowsMessage() throws Exception {
        loginDemo();
        MFActivationActivity act = open(MFActivationActivity.class, null);
        // With the code field empty, the refusal is a local toast, so it is asserted without a
        // wait.
        act.findViewById(R.id.save).performClick();
        assertTrue(toasted("请输入8位激活码"));
        ((EditText) act.findViewById(R.id.username)).setText("ABCD1234");
        act.findViewById(R.id.save).performClick();
        // An eight-character code passes the local check and is sent to the server, and the
        // server's refusal message is toasted.
        waitFor("refusal shown", () -> toasted("激活码无效"));
        assertFalse(act.isFinishing());
        // No screen was started, so a refused code leaves the user on the activation screen.
        assertNull(nextStarted());
    }

    @Test
    public void superaideMainOpensPayWhenThreeOrFewerDaysAndMeTabShowsExpiry() throws Exception {
        // The package is switched before the main screen is built, so its start-up checks run as
        // SUPERAIDE.
        ApiConfig.app_packageName = ApiConfig.SUPERAIDE;
        FFUser demo = loginDemo();
        ActivityController<FFMainActivity> first = Robolectric.buildActivity(FFMainActivity.class).setup();
        try {
            // The wait for the shop info gives the main screen time to start its screens before
            // the started intents are drained.
            waitFor("shop info", () -> SettingManager.getInstance().getInfo() != null);
            Intent i;
            // Drains every intent started so far and fails if any of them is the pay screen.
            while ((i = nextStarted()) != null) {
                assertFalse("30 days left: no pay screen", i.getComponent().getClassName().equals(MFPayActivity.class.getName()));
            }
            first.get().findViewById(R.id.tab_four).performClick();
            // The expected text is built from the demo account's expireAt with
            // DateUtils.getStringDate8.
            String date = "账号有效期至：" + DateUtils.getStringDate8(new Date(demo.getExpireAt()));
            waitFor("expiry date", () -> {
                TextView expiry = first.get().findViewById(R.id.expireAt);
                return expiry != null && expiry.getVisibility() == View.VISIBLE && date.equals(expiry.getText().toString());
            });
        } finally {
            // The finally block destroys the first main screen even when a wait fails, so it
            // cannot run on into the second half.
            first.pause().stop().destroy();
        }

        newAccount();
        ActivityController<FFMainActivity> main = Robolectric.buildActivity(FFMainActivity.class).setup();
        try {
            // The new account has no days left, so the main screen opens the pay screen.
            waitForStart(MFPayActivity.class);
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void answerWithCode104LogsOutInSuperaideOnly() throws Exception {
        loginDemo();
        String expired = "{\"code\":104,\"msg\":\"账号过期\"}";
        // An answer with code 104 is never a success, and whether it also logs the user out
        // depends on the package.
        assertFalse(JSONHelper.isSuccess(expired));
        // Outside SUPERAIDE the stored user is kept.
        assertEquals("10001", new FFUserPrefUtils(RuntimeEnvironment.getApplication()).getUser().getId());

        ApiConfig.app_packageName = ApiConfig.SUPERAIDE;
        assertFalse(JSONHelper.isSuccess(expired));
        // Under SUPERAIDE the same call clears the stored user, whose id then reads as empty, and
        // it opens the login screen.
        assertEquals("", new FFUserPrefUtils(RuntimeEnvironment.getApplication()).getUser().getId());
        waitForStart(FFLoginActivity.class);
    }
}
