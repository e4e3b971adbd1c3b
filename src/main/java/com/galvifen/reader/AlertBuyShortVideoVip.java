/*
 * Offers the same two purchase routes as the AI VIP dialog, plus a third: watching two rewarded
 * video ads. The ad SDK's reward callback raises a counter. On the second reward the unlock time
 * is saved locally under short_video_vip and reported to the server. When an ad closes with the
 * counter at two or more, nextOp's reward callback runs and nextOp is cleared. If the user is not
 * logged in, the ad route first registers a login callback that loads the ad once login finishes.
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertBuyShortVideoVip implements RewardVideoADListener {

    private TextView vip_fee_info_tv;
    private TextView gold_coins_fee_info_tv;
    private TextView rewardAD_count_tv;
    /**
     * Counts rewards across every ad shown by this instance and is never reset, so it stays at two
     * or more once the unlock is granted.
     */
    private int rewardAD_count = 0;

    private AlertDialog alertDialog;
    private ReaderActivity readerActivity;

    private Integer product_id;
    private RewardVideoAD rewardVideoAD;

    public AlertBuyShortVideoVip(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    public void show(String vip_fee_info, String gold_coins_fee_info, Integer product_id) {

        this.product_id = product_id;

        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_buy_shortvideo_vip);

        vip_fee_info_tv = window.findViewById(R.id.tv_info);
        gold_coins_fee_info_tv = window.findViewById(R.id.tv_gold_coins_info);
        rewardAD_count_tv = window.findViewById(R.id.tv_rewardAD_info);

        vip_fee_info_tv.setText(Html.fromHtml(vip_fee_info));
        gold_coins_fee_info_tv.setText(Html.fromHtml(gold_coins_fee_info));

        Button button = window.findViewById(R.id.button1);
        button.setOnClickListener(toBuyOnClickListener);

        button = window.findViewById(R.id.button2);
        button.setOnClickListener(rewardADOnClickListener);

        button = window.findViewById(R.id.button3);
        button.setOnClickListener(toBuyGoldcoinsOnClickListener);
    }

    /**
     * First reward (0→1) asks the user to watch one more ad. Second reward (1→2) says it can now
     * be used, reports to the server and writes the local record. A third or later reward
     * dismisses the dialog and clears nextOp.
     */
    private void reward(){
        rewardAD_count++;

        if( rewardAD_count == 1 ){
            rewardAD_count_tv.setText("完成1条，还需观看一次。");
        }else if(rewardAD_count == 2){
            rewardAD_count_tv.setText("已经可以正常使用。");
            updateRewardToServer();

            // Whole seconds since the epoch: 1,700,000,000,123 ms becomes 1,700,000,000.
            Long current = System.currentTimeMillis()/1000;
            ReaderActivity.getDB().updateConfig("_key='short_video_vip'","short_video_vip",current);

        }else{
            alertDialog.dismiss();
            ReaderActivity.nextOp.clear();
        }
    }

    private void updateRewardToServer(){
        // Without org_content_info on nextOp nothing is sent, but reward() still writes the local
        // record afterwards.
        HashMap org_content_info = (HashMap)ReaderActivity.nextOp.org_content_info;
        if(org_content_info == null) return;

        // The body names the user, the content type and x_id taken from org_content_info, the
        // fixed tag short_video_vip and a fixed code value.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid",ReaderActivity.mUser.uid);
        params.addBodyParameter("type",String.valueOf(org_content_info.get("type")));
        params.addBodyParameter("x_id",String.valueOf(org_content_info.get("x_id")));
        params.addBodyParameter("tag","short_video_vip");
        params.addBodyParameter("code","revftr");

        HttpUtils httpUtils = new HttpUtils();
        // The POST is asynchronous and reward() does not wait for it. Neither a failure nor the
        // reply changes the local record.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.reader-service.example/reader/setrewardad", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws JSONException when "r" is missing, and that case is
                            // only logged below.
                            String status = jsonObject.getString("r");
                            if(status.equals("success")){

                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    private View.OnClickListener toBuyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap params = new HashMap();
            params.put("pid",product_id);
            params.put("fee",0);
            ReaderActivity.nextOp.setPayInfo(params);
            if(!TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid)){
                readerActivity.payDialog(product_id,0);
            }else{
                readerActivity.loginDialog();
            }
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener rewardADOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // For a user who is not logged in, it registers a callback that loads the ad after
            // login, opens the login dialog and returns without loading.
            if (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
                ReaderActivity.nextOp.setLoginCallback(new NextOp.LoginCallback() {
                    @Override
                    public void done() {
                        loadAndShowRewardAD();
                    }
                });
                readerActivity.loginDialog();
                return;
            }

            loadAndShowRewardAD();
        }
    };

    private View.OnClickListener toBuyGoldcoinsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap params = new HashMap();
            params.put("pid",product_id);
            params.put("fee",0);
            ReaderActivity.nextOp.setPaygoldcoinsInfo(params);

            if(!TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid)){
                GoldCoins.with().payByGoldcoins(String.valueOf(product_id));
            }else{
                readerActivity.loginDialog();
            }
            alertDialog.dismiss();
        }
    };

    /**
     * The progress indicator stays up until onADLoad hides it. A new RewardVideoAD is built each
     * time, so the field always refers to the latest ad.
     */
    private void loadAndShowRewardAD() {
        readerActivity.showProgress();
        rewardVideoAD = new RewardVideoAD(readerActivity, "YOUR_SHORT_VIDEO_REWARD_POS_ID", this, false);
        rewardVideoAD.loadAD();
    }

    @Override
    public void onADLoad() {
        readerActivity.hideProgress();
        // hasShown keeps an already shown ad from being shown again if a load is reported for it.
        if (null != rewardVideoAD && !rewardVideoAD.hasShown()) {
            rewardVideoAD.showAD();
        }
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward(Map<String, Object> map) {
        reward();
    }

    @Override
    public void onADClick() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClose() {
        // Acts only after the unlock. Closing the first ad leaves the dialog open for the second
        // view.
        if(rewardAD_count >= 2){
            if(ReaderActivity.nextOp.rewardADCallback != null){
                ReaderActivity.nextOp.rewardADCallback.done();
            }
            // nextOp is cleared only after its reward callback has been read and run.
            ReaderActivity.nextOp.clear();
        }
    }

    @Override
    public void onError(AdError adError) {

    }
}
