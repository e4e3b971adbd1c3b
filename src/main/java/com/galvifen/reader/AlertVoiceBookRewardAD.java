/*
 * Unlocks a voice book after the user watches two rewarded video ads. show() opens the dialog and
 * starts loading an ad at once. If the user is not logged in, it first opens login with a callback
 * that loads the ad when login finishes, and the dialog's button loads another ad on request. On
 * the second reward the unlock time is saved under voice_book_ plus the content's x_id from
 * nextOp.org_content_info and reported to the server. When an ad closes after that, nextOp's
 * reward callback runs, the dialog is dismissed and nextOp is cleared.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvifen.en.R;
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

public class AlertVoiceBookRewardAD implements RewardVideoADListener {

    private TextView rewardAD_count_tv;
    private int rewardAD_count = 0;

    private AlertDialog alertDialog;
    private ReaderActivity readerActivity;

    private RewardVideoAD rewardVideoAD;

    public AlertVoiceBookRewardAD(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    public void show() {

        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        // Uses a fixed width of 300dp, converted to pixels by Util.dp2px, instead of the full
        // width the purchase dialogs use.
        alertDialog.getWindow().setLayout(Util.dp2px(readerActivity,300), ViewGroup.LayoutParams.WRAP_CONTENT);
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_voice_book_reward_ad);

        rewardAD_count_tv = window.findViewById(R.id.tv_rewardAD_info);

        Button button = window.findViewById(R.id.button2);
        button.setOnClickListener(rewardADOnClickListener);

        // The same login test as the purchase dialogs: an empty uid, "0" or "null" means the user
        // is not logged in.
        if (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
            ReaderActivity.nextOp.setLoginCallback(new NextOp.LoginCallback() {
                @Override
                public void done() {
                    loadAndShowRewardAD();
                }
            });
            readerActivity.loginDialog();
        }else{
            loadAndShowRewardAD();
        }
    }

    /**
     * First reward asks for one more view. Second reward shows a redirect message, reports to the
     * server and stores the unlock time. Any further reward dismisses the dialog and clears
     * nextOp.
     */
    private void reward(){
        rewardAD_count++;

        if( rewardAD_count == 1 ){
            rewardAD_count_tv.setText("完成1条，还需观看一次。");
        }else if(rewardAD_count == 2){
            rewardAD_count_tv.setText("正在跳转 ...");
            updateRewardToServer();

            Long current = System.currentTimeMillis()/1000;
            // This reads org_content_info without a null check, so it must be set on nextOp before
            // the second reward arrives.
            HashMap org_content_info = (HashMap)ReaderActivity.nextOp.org_content_info;
            // x_id 42 gives the key voice_book_42, which is also the tag sent to the server below.
            String key = "voice_book_" + org_content_info.get("x_id");
            ReaderActivity.getDB().updateConfig("_key='"+key+"'",key,current);
        }else{
            alertDialog.dismiss();
            ReaderActivity.nextOp.clear();
        }
    }

    private void updateRewardToServer(){
        HashMap org_content_info = (HashMap)ReaderActivity.nextOp.org_content_info;
        // Without content info nothing is posted, while reward() still writes the local key.
        if(org_content_info == null) return;
        String x_id = String.valueOf(org_content_info.get("x_id"));
        String tag = "voice_book_" + x_id;

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid",ReaderActivity.mUser.uid);
        params.addBodyParameter("type",String.valueOf(org_content_info.get("type")));
        params.addBodyParameter("x_id",x_id);
        params.addBodyParameter("tag",tag);
        params.addBodyParameter("code","revftr");

        HttpUtils httpUtils = new HttpUtils();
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

    /**
     * Lets the user start another ad, for example the second view after the first has closed.
     */
    private View.OnClickListener rewardADOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                loadAndShowRewardAD();
        }
    };

    private void loadAndShowRewardAD() {
        readerActivity.showProgress();
        rewardVideoAD = new RewardVideoAD(readerActivity, "YOUR_VOICE_BOOK_REWARD_POS_ID", this, false);
        rewardVideoAD.loadAD();
    }

    @Override
    public void onADLoad() {
        readerActivity.hideProgress();
        // isValid is also checked, so an ad the SDK reports as no longer valid is not shown.
        if (null != rewardVideoAD && !rewardVideoAD.hasShown() && rewardVideoAD.isValid()) {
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
        // Acts only once two rewards have arrived. It runs nextOp's callback, then dismisses this
        // dialog as well, unlike the short video dialog.
        if(rewardAD_count >= 2){
            if(ReaderActivity.nextOp.rewardADCallback != null){
                ReaderActivity.nextOp.rewardADCallback.done();
            }
            alertDialog.dismiss();
            ReaderActivity.nextOp.clear();
        }
    }

    @Override
    public void onError(AdError adError) {
        // Hides the progress indicator when loading fails, and the user can try again with the
        // dialog's button.
        readerActivity.hideProgress();

    }
}
