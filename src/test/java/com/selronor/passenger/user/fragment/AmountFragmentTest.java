/*
 * Checks the wallet screen for three users on one server. After the first user transfers 12.5 to
 * the second, the second user's wallet shows 62.50 and one +12.50 record. Its transfer button
 * offers to set the missing pay password, and its title bar opens WalletFragment. A third user
 * with a zero balance is refused a transfer.
 */
package com.selronor.passenger.user.fragment;

import android.app.Activity;

import com.selronor.baselib.network.NetworkClient;
import com.selronor.commonlibrary.EncryptUtils;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.api.ApiService;
import com.selronor.passenger.user.ScreenTestBase;
import com.selronor.passenger.user.bean.AmountBean;
import com.selronor.passenger.user.wallet.WalletFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * The wallet: balance and records from the server, and what the transfer button allows.
 */
public class AmountFragmentTest extends ScreenTestBase {

    @Test
    public void walletShowsServerBalanceAndRecordsAndGuardsTheTransfer() throws Exception {
        loginWithPayPassword("13800000001");
        NetworkClient.getInstance().create(ApiService.class)
                .transfer("13800000002", 12.5, EncryptUtils.encrypt("123456"), "").blockingFirst();
        login("13800000002");
        AmountFragment.open(home);
        Activity wallet = open(home);
        AmountFragment fragment = fragment(wallet);
        // 62.50 is the second user's starting 50 plus the 12.50 received, and the single record is
        // that transfer.
        TestSupport.waitFor(() -> "62.50元".equals(text(wallet, R.id.tv_less_money))
                && fragment.getBaseAdapter().getCount() == 1);
        assertEquals("+12.50", ((AmountBean) fragment.getBaseAdapter().getItem(0)).money);

        // no pay password: transfer offers to set one, on the code screen of type 2
        wallet.findViewById(R.id.btn_transfer).performClick();
        click(ShadowDialog.getLatestDialog(), wallet.getString(R.string.ok));
        // The extra defaults to 0 when absent, so reading 2 shows the code screen was started with
        // that type.
        assertEquals(2, open(wallet).getIntent().getIntExtra("VerifyCode_Type", 0));

        wallet.findViewById(R.id.right_title_bar).performClick();
        // The right title bar starts a host activity whose extra.fragcls names WalletFragment.
        assertEquals(WalletFragment.class, open(wallet).getIntent().getSerializableExtra("extra.fragcls"));

        // a balance under 1 is refused
        loginWithPayPassword("13800000009");
        AmountFragment.open(home);
        // home is reused to open a second wallet for the third user; the earlier wallet activity
        // is not read again.
        Activity poor = open(home);
        TestSupport.waitFor(() -> "0.00元".equals(text(poor, R.id.tv_less_money)));
        poor.findViewById(R.id.btn_transfer).performClick();
        assertEquals("余额不足，无法转账", ShadowToast.getTextOfLatestToast());
    }
}
