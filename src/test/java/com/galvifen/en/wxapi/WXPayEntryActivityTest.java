/*
 * Signs a user in, opens the VIP payment dialog, and runs WXPayEntryActivity with the intent that
 * the chosen pay button starts. The Alipay path must end with the return button shown, no success
 * text and no VIP. The WeChat path waits until the order has been handled and VIP is still 0, then
 * sends a successful PayResp to the running activity as a new intent. It then expects VIP and the
 * registered pay callback to have run.
 */
package com.galvifen.en.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.NextOp;
import com.galvifen.reader.ReaderActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 66: paying for VIP: the order is fetched, payment answers unpaid, and a paid answer sets VIP. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /**
     * Builds the pay screen as the system would: it shows the dialog, taps the given button, and
     * starts the activity from the intent that tap produced.
     */
    private static ActivityController<WXPayEntryActivity> pay(ReaderActivity home, int button) {
        home.payDialog(3000, 30);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(button).performClick();
        Intent to = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(WXPayEntryActivity.class, to).setup();
    }

    @Test
    public void alipayAnswersUnpaid() {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-buyer");
        WXPayEntryActivity pay = pay(home, R.id.pay_alipay).get();
        TextView state = pay.findViewById(R.id.stateTv);
        // The shown return button marks the end of the Alipay attempt.
        assertTrue(AppStart.await(() -> pay.findViewById(R.id.returnBt).isShown(), 100, 100));
        assertFalse(state.getText().toString().startsWith("支付成功"));
        assertEquals(0, ReaderActivity.mUser.vip);
    }

    @Test
    public void weChatPaymentWhenPaidSetsVipAndReplaysTheNextStep() {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-payer");
        boolean[] replayed = {false};
        // The callback records that the payment completion reached the next step.
        ReaderActivity.nextOp.setPayCallback(new NextOp.PayCallback() {
            public void done() {
                replayed[0] = true;
            }
        });
        ActivityController<WXPayEntryActivity> pay = pay(home, R.id.pay_wxpay);
        // the order is fetched and handed to the WeChat SDK, which has no app behind it
        TextView state = pay.get().findViewById(R.id.stateTv);
        // The state text leaving its initial processing text shows that the order has been fetched
        // and handed on.
        assertTrue(AppStart.await(() -> !state.getText().toString().startsWith("正在处理订单"), 100, 100));
        assertEquals(0, ReaderActivity.mUser.vip);
        // here the test marks the order paid: WeChat's answer that it was
        PayResp paid = new PayResp();
        // errCode 0 is the WeChat SDK's success code.
        paid.errCode = 0;
        paid.prepayId = "stub";
        // newIntent delivers the answer to the running pay activity; weChatIntent adds the
        // checksum extras the SDK reads.
        pay.newIntent(AppStart.weChatIntent(new Intent(home, WXPayEntryActivity.class), paid));
        AppStart.idle();
        // VIP turns 1 only after the paid answer, which the earlier check of 0 confirms.
        assertTrue(AppStart.await(() -> ReaderActivity.mUser.vip == 1, 100, 100));
        assertTrue(replayed[0]);
    }
}
