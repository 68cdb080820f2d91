/*
 * Walks the wallet's pay password flow through its chain of screens, using the SMS codes the test
 * server holds. It first sets a password: the code screen waits for a fresh code sent to the
 * phone, and the entry screen takes six digits. The server check and the locally stored encrypted
 * value then confirm it. It next modifies the password: a wrong old one brings up a PromptDialog
 * whose retry clears the entry, and the right one leads to two entries of the new password that
 * must match. Last, the forget button of that dialog finishes the validation screen and opens the
 * code screen for a reset.
 */
package com.selronor.passenger.user.wallet;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.component.dialog.PromptDialog;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.user.ScreenTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The pay password menu: setting a first password with an SMS code, then changing it.
 */
public class PayPasswordTest extends ScreenTestBase {

    /**
     * The login phone; the code screen shows its last four digits.
     */
    private static final String PHONE = "13800000002";

    /**
     * Asks the server, blocking on the test thread, whether the password is the current one; it is
     * sent through EncryptUtils.encrypt, the same form the local user keeps.
     */
    private static boolean accepted(String password) {
        return NetworkClient.getInstance().create(ApiService.class)
                .verifyPayPassword(EncryptUtils.encrypt(password)).blockingFirst().isSuccess();
    }

    @Test
    public void setWithCodeThenModifyAfterTheOldPasswordPasses() throws Exception {
        login(PHONE);
        WalletFragment.launch(home);
        Activity wallet = open(home);

        // set: code to the phone, six digits, saved on the server and locally, step screens closed
        wallet.findViewById(R.id.setting_pay_password).performClick();
        Activity code = open(wallet);
        TestSupport.waitFor(() -> text(code, R.id.tishi_phone).contains("0002"));
        Button next = code.findViewById(R.id.btn_next);
        assertFalse(next.isEnabled());
        // The server already holds a code from the login, so the test keeps it and waits until the
        // button replaces it, which proves a new code was sent.
        String loginCode = server.smsCode(PHONE);
        code.findViewById(R.id.btn_get_code).performClick();
        TestSupport.waitFor(() -> !loginCode.equals(server.smsCode(PHONE)));
        type(code.findViewById(R.id.edit_code), server.smsCode(PHONE));
        next.performClick();
        Activity entry = open(code);
        type(entry.findViewById(R.id.gpv_passwordType), "123456");
        entry.findViewById(R.id.btn_commint).performClick();
        // Submitting closes both the entry screen and the code screen that led to it.
        TestSupport.waitFor(() -> entry.isFinishing() && code.isFinishing());
        assertTrue(accepted("123456"));
        assertEquals(EncryptUtils.encrypt("123456"),
                LoginManager.getUser(RuntimeEnvironment.getApplication()).getPayPassword());
        // Once a password exists, the wallet swaps the set entry for the modify entry.
        TestSupport.waitFor(() -> wallet.findViewById(R.id.modify_pay_password).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wallet.findViewById(R.id.setting_pay_password).getVisibility());

        // modify: a wrong old password offers forget or retry; retry clears the entry
        wallet.findViewById(R.id.modify_pay_password).performClick();
        Activity validate = open(wallet);
        View oldPassword = validate.findViewById(R.id.gpv_passwordType);
        // Six digits submit on their own, with no button; the server rejects them and the dialog
        // appears asynchronously.
        type(oldPassword, "111111");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog
                && ShadowDialog.getLatestDialog().isShowing());
        PromptDialog wrong = (PromptDialog) ShadowDialog.getLatestDialog();
        // The negative button is the retry choice; it leaves the screen open with an empty field.
        wrong.getNegativeButton().performClick();
        assertEquals("", find(oldPassword, EditText.class).getText().toString());
        type(oldPassword, "123456");
        // The right old password opens the first new-password screen without a click, and six
        // digits there open the confirmation screen.
        Activity first = open(validate);
        type(first.findViewById(R.id.gpv_passwordType), "654321");
        Activity again = open(first);
        // a digit taken back after all six were in: nothing to submit
        type(again.findViewById(R.id.gpv_passwordType), "654321");
        type(again.findViewById(R.id.gpv_passwordType), "65432");
        assertFalse(again.findViewById(R.id.btn_commint).isEnabled());
        // A confirmation that differs shows the mismatch toast and keeps the screen open, so the
        // matching retry below can still submit.
        type(again.findViewById(R.id.gpv_passwordType), "654320");
        again.findViewById(R.id.btn_commint).performClick();
        assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());
        type(again.findViewById(R.id.gpv_passwordType), "654321");
        again.findViewById(R.id.btn_commint).performClick();
        // Success closes all three modify screens.
        TestSupport.waitFor(() -> again.isFinishing() && first.isFinishing() && validate.isFinishing());
        assertTrue(accepted("654321"));

        // forget, from the wrong-password dialog: the code screen for a reset (type 3)
        wallet.findViewById(R.id.modify_pay_password).performClick();
        Activity retry = open(wallet);
        type(retry.findViewById(R.id.gpv_passwordType), "000000");
        // The old dialog stays the latest until a new one shows, so the identity check keeps the
        // wait from matching it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog
                && ShadowDialog.getLatestDialog() != wrong && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), "忘记密码");
        assertTrue(retry.isFinishing());
        // getIntExtra defaults to 0, so a missing type fails the assertion.
        assertEquals(3, open(retry).getIntent().getIntExtra("VerifyCode_Type", 0));
    }
}
