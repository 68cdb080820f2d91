/*
 * Walks a wallet transfer from start to finish. A user with a pay password and a shown balance of
 * 200.00 opens the wallet and then the transfer screen. The user tries an empty number, the
 * contact picker, their own number, an unknown number and a valid one, and then three amounts. The
 * phone book activity is built from the transfer's started intent, and its own pick request is
 * answered with a RoboCursor row. Its result is then fed back to the transfer screen by hand.
 * After the pay password is typed, the transfer screen closes, and both the stored user and the
 * reloaded wallet must show 180.00, with one record of -20.00.
 */
package com.selronor.passenger.user.amount;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.selronor.component.dialog.AlertDialog;
import com.selronor.component.dialog.PasswordDialog;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.login.LoginManager;
import com.selronor.passenger.user.ScreenTestBase;
import com.selronor.passenger.user.bean.AmountBean;
import com.selronor.passenger.user.fragment.AmountFragment;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A transfer from the wallet: account and amount checks, the contact picker, the pay password.
 */
public class BringForwardFragmentTest extends ScreenTestBase {

    /**
     * Types the recipient into the first text field under the phone row, then presses the next
     * button.
     */
    private static void next(Activity transfer, String phone) {
        type(transfer.findViewById(R.id.other_phone_ed), phone);
        transfer.findViewById(R.id.btn_bringforward).performClick();
    }

    @Test
    public void transferChecksAccountAndAmountThenSendsWithThePayPassword() throws Exception {
        loginWithPayPassword("13800000001");
        AmountFragment.open(home);
        Activity wallet = open(home);
        TestSupport.waitFor(() -> "200.00元".equals(text(wallet, R.id.tv_less_money)));
        wallet.findViewById(R.id.btn_transfer).performClick();
        Activity transfer = open(wallet);

        next(transfer, "");
        assertEquals("对方账户不能为空", ShadowToast.getTextOfLatestToast());

        // the contacts icon: the picked contact's number, without spaces and hyphens
        transfer.findViewById(R.id.iv_phonebook).performClick();
        // Peeked rather than taken, so open below can still consume the same intent; the saved
        // request is needed to route the phone book's result back to the transfer screen.
        Intent bookRequest = shadowOf(transfer).peekNextStartedActivityForResult().intent;
        Activity book = open(transfer);
        RoboCursor contact = new RoboCursor();
        contact.setColumnNames(Arrays.asList(Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Phone.NUMBER));
        // One contact whose number contains a space and a hyphen, so the check below shows both
        // are removed.
        contact.setResults(new Object[][]{{1, "李四", 1, "138 0000-0002"}});
        shadowOf(book.getContentResolver()).setCursor(contact);
        Intent pick = shadowOf(book).getNextStartedActivityForResult().intent;
        shadowOf(book).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 1)));
        // Lets work posted to the main looper by the pick handling run for 20 ms before the phone
        // book's result code and intent are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(transfer).receiveResult(bookRequest, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertEquals("13800000002", text(transfer, R.id.other_phone_ed));

        next(transfer, "13800000001");
        assertEquals("不能给自己转账", ShadowToast.getTextOfLatestToast());

        // A number the server doesn't know brings up an AlertDialog, which is dismissed with its
        // i_known button before the next try.
        next(transfer, "13900009999");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(ShadowDialog.getLatestDialog(), transfer.getString(R.string.i_known));

        next(transfer, "13800000002");
        // A known number shows the confirm block with the contact's name and a masked number:
        // 13800000002 keeps its first three and last four digits and becomes 138****0002.
        TestSupport.waitFor(() -> transfer.findViewById(R.id.confirm_account).getVisibility() == View.VISIBLE);
        assertEquals("李四", text(transfer, R.id.other_nickname));
        assertEquals("138****0002", text(transfer, R.id.other_phone_tv));

        // A lone dot is no number, so the amount is refused before any balance check.
        type(transfer.findViewById(R.id.edit_money), ".");
        transfer.findViewById(R.id.btn_bringforward_ok).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());

        // 200.5 is 0.50 more than the 200.00 balance, so the amount is refused with the
        // over-balance toast.
        type(transfer.findViewById(R.id.edit_money), "200.5");
        transfer.findViewById(R.id.btn_bringforward_ok).performClick();
        assertEquals("转账金额不能大于余额！", ShadowToast.getTextOfLatestToast());

        type(transfer.findViewById(R.id.edit_money), "20");
        transfer.findViewById(R.id.btn_bringforward_ok).performClick();
        // The pay password goes into the password view inside the dialog, and the test then only
        // waits for the transfer screen to finish.
        type(((PasswordDialog) ShadowDialog.getLatestDialog()).getPasswordView(), "123456");
        TestSupport.waitFor(transfer::isFinishing);
        // 200 minus 20 leaves 180 on the user stored by LoginManager, compared within 0.001.
        assertEquals(180.0, LoginManager.getUser(transfer).getBalance(), 0.001);

        // the wallet reloads: the server's new balance and the record of the transfer
        AmountFragment list = fragment(wallet);
        // The wallet is still alive beneath the transfer screen and must reload itself: both the
        // new balance text and a single record have to appear.
        TestSupport.waitFor(() -> "180.00元".equals(text(wallet, R.id.tv_less_money))
                && list.getBaseAdapter().getCount() == 1);
        assertEquals("-20.00", ((AmountBean) list.getBaseAdapter().getItem(0)).money);
    }
}
