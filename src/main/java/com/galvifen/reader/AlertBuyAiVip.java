/*
 * Offers one product through two routes, a normal payment and a payment in gold coins, with each
 * fee text rendered from HTML. show() records the product id, and both click handlers put it into
 * the shared ReaderActivity.nextOp as a pay-info map with fee 0. A logged-in user goes straight to
 * the pay dialog or the gold coin payment, and anyone else gets the login dialog. Either button
 * dismisses the dialog afterwards.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.reward.GoldCoins;

import java.util.HashMap;

public class AlertBuyAiVip {

    private TextView vip_fee_info_tv;
    private TextView gold_coins_fee_info_tv;

    private AlertDialog alertDialog;
    private ReaderActivity readerActivity;
    /**
     * Set by show() and read by both handlers, so show() must run before any click.
     */
    private Integer product_id;

    public AlertBuyAiVip(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    public void show(String vip_fee_info, String gold_coins_fee_info, Integer product_id) {

        this.product_id = product_id;

        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_buy_ai_vip);

        vip_fee_info_tv = window.findViewById(R.id.tv_info);
        gold_coins_fee_info_tv = window.findViewById(R.id.tv_gold_coins_info);

        // Html.fromHtml renders any markup in the fee strings instead of showing the tags as text.
        vip_fee_info_tv.setText(Html.fromHtml(vip_fee_info));
        gold_coins_fee_info_tv.setText(Html.fromHtml(gold_coins_fee_info));

        Button button = window.findViewById(R.id.button1);
        button.setOnClickListener(toBuyOnClickListener);
        button = window.findViewById(R.id.button3);
        button.setOnClickListener(toBuyGoldcoinsOnClickListener);
    }

    private View.OnClickListener toBuyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap params = new HashMap();
            params.put("pid",product_id);
            params.put("fee",0);
            // The pay info is stored on nextOp before the login check, so it is already there when
            // the user is sent to log in first.
            ReaderActivity.nextOp.setPayInfo(params);
            // A uid counts as logged in only when it is non-empty and is neither "0" nor the
            // literal text "null".
            if(!TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid)){
                readerActivity.payDialog(product_id,0);
            }else{
                readerActivity.loginDialog();
            }
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener toBuyGoldcoinsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap params = new HashMap();
            params.put("pid",product_id);
            params.put("fee",0);
            // The gold coin route fills its own slot on nextOp, separate from setPayInfo.
            ReaderActivity.nextOp.setPaygoldcoinsInfo(params);

            if(!TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid)){
                GoldCoins.with().payByGoldcoins(String.valueOf(product_id));
            }else{
                readerActivity.loginDialog();
            }
            alertDialog.dismiss();
        }
    };
}
