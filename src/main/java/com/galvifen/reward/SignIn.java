/*
 * Shows the daily sign-in reward panel over the reader and talks to the reward server for three
 * actions. Signing in posts the user id, refills the static SigninData cache from the reply's
 * current time and comma-separated timestamp list, and analysisSigninData turns that cache into
 * the streak title, info line and three reward columns. The balance button fetches id:timestamp
 * pairs and passes them to signinBalance, which sums the reward owed for finished runs and posts
 * it back. Every request reports progress and outcome in tv_help, and closing cancels the delayed
 * banner ad before the activity removes the panel.
 */
package com.galvifen.reward;

import android.graphics.Point;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvifen.ad.BannerAd;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built wholly in its constructor; the panel keeps no streak state of its own and reads the static
 * SigninData cache whenever analysisSigninData runs.
 */
public class SignIn extends FrameLayout {
    // Banner 广告位
    BannerAd adBanner;
    /**
     * Receives the banner once the timer fires; its width at that moment becomes the ad width.
     */
    ViewGroup bannerContainer;

    TextView tv_title;
    TextView tv_info;
    /**
     * Shared status line: the constructor puts the rules here, and every request overwrites it
     * with progress and then the result, so the last write wins.
     */
    TextView tv_help;
    /**
     * The three count/name pairs form columns for consecutive days, each with its reward amount;
     * the name text marks which column is today.
     */
    TextView tv_pre_day_count;
    TextView tv_today_count;
    TextView tv_next_day_count;
    /**
     * Always given max 3 here; progress 0, 1 or 2 marks how far along the three columns the streak
     * has reached.
     */
    ProgressBar progressBar;
    TextView tv_pre_day_name;
    TextView tv_today_name;
    TextView tv_next_day_name;
    ImageButton bt_sign_in;
    ImageButton bt_balance;
    ImageButton img_btn_close;
    /**
     * Pending one-shot delay before the banner is built, kept so closing can cancel it.
     */
    private CountDownTimer adTimer;

    /**
     * ReaderActivity.mUser must be set before either request button is pressed, since its uid is
     * read at click time, not here.
     */
    public SignIn(final ReaderActivity readerActivity) {
        super(readerActivity);
        inflate(readerActivity, R.layout.signin, this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_help = (TextView) findViewById(R.id.tv_help);
        tv_pre_day_count = (TextView) findViewById(R.id.tv_pre_day_count);
        tv_today_count = (TextView) findViewById(R.id.tv_today_count);
        tv_next_day_count = (TextView) findViewById(R.id.tv_next_day_count);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_pre_day_name = (TextView) findViewById(R.id.tv_pre_day_name);
        tv_today_name = (TextView) findViewById(R.id.tv_today_name);
        tv_next_day_name = (TextView) findViewById(R.id.tv_next_day_name);
        bt_sign_in = (ImageButton) findViewById(R.id.bt_signin_02);
        bt_balance = (ImageButton) findViewById(R.id.bt_balance);
        img_btn_close = (ImageButton) findViewById(R.id.img_btn_close);
        // The period in the rule text is read once, at construction.
        tv_help.setText("连续签到奖励为前一天奖励的两倍，不累计。中断或一个周期（"+ GoldCoins.coins_signin_period+"天）结束进行结算。");

        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);

        // Sign-in posts the uid; on a success reply the cache is rebuilt and the panel redrawn
        // before the success text appears.
        bt_sign_in.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("uid", ReaderActivity.mUser.uid);
                params.addBodyParameter("code", "SIGNIN_CODE"); //信息密文
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST,
                        "https://www.reward-server.example/reward/addsignin",
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                tv_help.setText("发起签到...");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                boolean result = false;
                                String data = responseInfo.result;
                                try {
                                    JSONObject jsonObject=new JSONObject(data);
                                    // Only r equal to success counts; any other value leaves
                                    // result false, and a missing key or malformed body throws
                                    // JSONException, which also ends in the failure text.
                                    if(jsonObject.getString("r").equals("success")){
                                        // 解析当前时间戳
                                        String now = jsonObject.getString("now");
                                        // Server time becomes the reference day for
                                        // analysisSigninData, which compares the newest sign-in
                                        // against it.
                                        SigninData.now_timestamp = new SigninData(now);

                                        // 解析全部时间戳
                                        SigninData.signinData.clear();
                                        // The cache is cleared just above so it holds only this
                                        // reply; analysisSigninData treats index 0 as the newest
                                        // sign-in, so the server list has to arrive newest first.
                                        String  times = jsonObject.getString("t");
                                        // Each part must be whole epoch seconds, since SigninData
                                        // parses it with Long.parseLong.
                                        String[] timeAll = times.split(",");
                                        for(int i=0; i<timeAll.length; i++) {
                                            SigninData.signinData.add(new SigninData(timeAll[i]));
                                        }

                                        // Redraw runs only after both static fields are replaced,
                                        // because the analysis reads now_timestamp and the list
                                        // together.
                                        analysisSigninData();
                                        result = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if(result) {
                                    tv_help.setText("签到成功！");
                                }
                                else {
                                    tv_help.setText("签到失败，请重试。");
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                tv_help.setText("签到失败，请重试。");
                            }
                        });
            }
        });
        // Balance fetches sign-ins with their ids and settles them locally; unlike sign-in it
        // leaves the static cache untouched.
        bt_balance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("uid", ReaderActivity.mUser.uid);
                params.addBodyParameter("code", "BALANCE_QUERY_CODE"); //信息密文
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST,
                        "https://www.reward-server.example/reward/getsigninbalance",
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                tv_help.setText("获取结算数据...");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                boolean result = false;
                                String data = responseInfo.result;
                                try {
                                    JSONObject jsonObject=new JSONObject(data);
                                    if(jsonObject.getString("r").equals("success")){
                                        tv_help.setText("结算中...");

                                        // Local list only; these id-bearing records go to
                                        // signinBalance and are dropped afterwards.
                                        List<SigninData> signinDataBalance = new ArrayList<SigninData>();

                                        String  times = jsonObject.getString("t");
                                        // An empty t means nothing to settle; the request still
                                        // counts as a success, so no failure text follows.
                                        if(TextUtils.isEmpty(times)) {
                                            tv_help.setText("没有可结算数据。");
                                        }
                                        else {
                                            String[] timeAll = times.split(",");
                                            for(int i=0; i<timeAll.length; i++) {
                                                // Entries are id:seconds; a part with no colon or
                                                // more than one is skipped, so a partly malformed
                                                // list still settles the rest.
                                                String[] data_two = timeAll[i].split(":");
                                                if(data_two.length == 2) {
                                                    signinDataBalance.add(new SigninData(data_two[0], data_two[1]));
                                                }
                                            }

                                            String now = jsonObject.getString("now");
                                            // Server time decides whether the newest run is
                                            // already broken; it is read only when there is data.
                                            SigninData now_timestamp = new SigninData(now);

                                            signinBalance(now_timestamp, signinDataBalance);
                                        }

                                        // Set even after signinBalance has posted its own request,
                                        // which reports its outcome in tv_help itself.
                                        result = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if(!result) {
                                    tv_help.setText("结算失败，请重试。");
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                tv_help.setText("结算失败，请重试。");
                            }
                        });
            }
        });

        // The timer is cancelled first so a pending onFinish cannot build an ad into a panel being
        // removed; the ad exists only if the timer already fired, hence the null check.
        img_btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adTimer != null) {
                    adTimer.cancel();
                }
                if (adBanner != null) {
                    adBanner.stopLoadAd();
                }
                readerActivity.removePannel(SignIn.this);
            }
        });

        // 延迟500ms后再创建广告，此时bannerContainer已有宽度
        adTimer = new CountDownTimer(500, 100) {
            // Ticks are unused; only the end of the 500 ms delay matters.
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {

                // initAD runs on every panel creation, ahead of the BannerAd construction.
                readerActivity.initAD(); // 初始化AD

                // 创建广告Banner
                adBanner = new BannerAd(readerActivity, "YOUR_BANNER_AD_ID");
                bannerContainer.addView(adBanner);
                // 设置广告尺寸
                Point size = new Point(bannerContainer.getWidth(), 0);
                // Width comes from the container as measured now; height is passed as 0.
                adBanner.setAdSize(size);
                // 加载广告
                adBanner.loadAd();
            }
        }.start();

    }

    /**
     * Works out how many coins the finished runs in a settlement list are worth and posts that
     * total. Runs are walked oldest to newest; a run ends at a gap of more than one day, at the
     * cycle length, or, for the newest run, when now is over a day past it. Each finished run of k
     * days adds only its last day's reward 2^(k-1), as rewards double but do not add up. The id
     * sent is that of the newest run end.
     */
    private void signinBalance(SigninData now_timestamp, List<SigninData> signinDataBalance) {
        // Null input ends with the same not-enough message as a zero result, and no request is
        // sent.
        if (now_timestamp==null || signinDataBalance == null){
            tv_help.setText("不够结算条件，未结算。");
            return;
        }
        // 判断结束结算
        int count = 0; //当前连续签到数
        // Overwritten at each run end found, so after the loop it is the newest end.
        SigninData signinData_end = null;
        // int target: += with Math.pow narrows the double back to int, so 2^-1 = 0.5 truncates to
        // nothing.
        int balance = 0;

        // Walks from the oldest record at the end of the list towards index 0, the newest; count
        // is the run length so far including record i.
        for(int i = signinDataBalance.size()-1; i>=0; i--) {
            count++;

            //查找结束和中断点
            if(i != signinDataBalance.size()-1) {
                // A gap over one day between record i and the older i+1 closes the run at i+1.
                // count already includes i, so minus 2 gives k-1 for a k-day run: 3 days then a
                // gap makes count 4, it drops to 2, and 4 coins are added; count restarts at 1 for
                // record i.
                if(signinDataBalance.get(i).timestamp24 - signinDataBalance.get(i+1).timestamp24 > 86400 ) {
                    signinData_end = signinDataBalance.get(i+1);
                    count -= 2;
                    balance += Math.pow(2,count);
                    count = 1;
                }
                else if(count == GoldCoins.coins_signin_period) {
                    // Reaching the cycle length closes the run at record i itself: count k becomes
                    // k-1, adding 2^(k-1), and the next record starts from 0 and is incremented to
                    // 1.
                    signinData_end = signinDataBalance.get(i);
                    count--;
                    balance += Math.pow(2,count);
                    count = 0;
                }
            }

            //最新签到和中断
            if(i==0 && (now_timestamp.timestamp24 - signinDataBalance.get(i).timestamp24) > 86400) {
                // The newest run is settled only when now lies more than one day past it; an
                // unfinished streak is left for later. Example: runs D3-D5 and D9-D10 with now at
                // D12: the gap adds 4 for D3-D5 and this branch adds 2 for the 2-day run, total 6.
                signinData_end = signinDataBalance.get(i);
                balance += Math.pow(2,count-1);
            }

        }

        // Nothing is sent unless some run was closed and worth at least one coin.
        if(balance > 0 && signinData_end != null) {
            // 提交结算请求
            RequestParams params = new RequestParams();
            // id of the newest closed run's last record, with the computed total as count.
            params.addBodyParameter("id", signinData_end.id);
            params.addBodyParameter("uid", ReaderActivity.mUser.uid);
            params.addBodyParameter("count", String.valueOf(balance));
            params.addBodyParameter("code", "BALANCE_CODE"); //信息密文
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    "https://www.reward-server.example/reward/signinbalance",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            tv_help.setText("结算中...");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            boolean result = false;
                            String data = responseInfo.result;
                            try {
                                JSONObject jsonObject=new JSONObject(data);
                                if(jsonObject.getString("r").equals("success")){
                                    // Shows the amount the server reports, not the locally
                                    // computed balance.
                                    tv_help.setText("结算完成，结算金额："+jsonObject.getString("count"));
                                    result = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(!result) {
                                tv_help.setText("结算失败，请重试。");
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            tv_help.setText("结算失败，请重试。");
                        }
                    });
        }
        else {
            tv_help.setText("不够结算条件，未结算。");
        }
    }

    /**
     * Redraws the title, info line and reward columns from the static cache; now_timestamp must be
     * set whenever the list is non-empty. count ends as the newest record's position in its cycle,
     * where 0 means a cycle just finished or the streak is broken as of now, and the branches
     * below pick columns by whether the newest sign-in is today, yesterday or older.
     */
    public void analysisSigninData() {
        // 计算当前周期内的连续签到数
        int count = 0; //当前连续签到数
        // Same oldest-to-newest walk as signinBalance, tracking only the position, with no sums.
        for(int i = SigninData.signinData.size()-1; i>=0; i--) {
            count++;

            // 中断签到，重新开始计算
            if(i != SigninData.signinData.size()-1) {
                // Same-day duplicates give a difference of 0 and so also count as consecutive.
                if(SigninData.signinData.get(i).timestamp24 - SigninData.signinData.get(i+1).timestamp24 <= 86400 ) {
                    // A full cycle wraps count to 0, so the next consecutive day becomes day 1 of
                    // a new cycle.
                    if(count == GoldCoins.coins_signin_period) {
                        count = 0; //结束周期，重新开始计算
                    }
                }
                else {
                    count = 1;  //签到中断，重新开始计算
                }
            }

            //最新签到和中断
            if(i==0 && (SigninData.now_timestamp.timestamp24 - SigninData.signinData.get(i).timestamp24) > 86400) {
                // Example: a newest sign-in two days before now gives a 172800 difference, so
                // count is 0 however long the run was.
                count = 0;
            }
        }

        int count_sum = SigninData.signinData.size();
        if (count_sum <= 0 ) {
            tv_title.setText("没有签到数据");
            tv_info.setVisibility(View.GONE);

            // Defaults show the first cycle's rewards 1, 2 and 4 for days 1 to 3, that is 2^(n-1)
            // for day n.
            tv_pre_day_count.setText("1");
            tv_today_count.setText("2");
            tv_next_day_count.setText("4");
            progressBar.setMax(3);
            progressBar.setProgress(0);
            tv_pre_day_name.setText("1天");
            tv_today_name.setText("2天");
            tv_next_day_name.setText("3天");
        }
        else {

            SigninData signinDataFirst = SigninData.signinData.get(0);
            // Both are day ends, so this is 0 when the newest sign-in is today, 86400 when it was
            // yesterday, and larger when the streak is broken.
            long break_day = (SigninData.now_timestamp.timestamp24 - signinDataFirst.timestamp24);

            if(break_day == 0) {
                // Already signed today, so the button is hidden.
                bt_sign_in.setVisibility(GONE);

                int signin_count = 1;
                long break_counter = 0;
                // Counts the unbroken run backwards from the newest record; break_counter is the
                // first gap found, in whole days, e.g. a 259200 difference gives 3.
                if(count_sum >= 2) {
                    for(int i= 1; i<count_sum; i++) {
                        SigninData signinData1 = SigninData.signinData.get(i-1);
                        SigninData signinData2 = SigninData.signinData.get(i);
                        if(signinData1.timestamp24 - signinData2.timestamp24 > 86400) {
                            break_counter = (signinData1.timestamp24 - signinData2.timestamp24) / 86400;
                            break;
                        }
                        else {
                            signin_count++;
                        }
                    }
                }

                // A one-day run shows the default rewards with the first column marked as today
                // and progress 1.
                if(signin_count == 1) {
                    tv_title.setText(Html.fromHtml("已连续签到<font color=\"red\">"+signin_count+"</font>天"));
                    tv_info.setVisibility(View.GONE);

                    tv_pre_day_count.setText("1");
                    tv_today_count.setText("2");
                    tv_next_day_count.setText("4");
                    progressBar.setMax(3);
                    progressBar.setProgress(1);
                    tv_pre_day_name.setText("1天（今日）");
                    tv_today_name.setText("2天");
                    tv_next_day_name.setText("3天");
                }
                else {
                    tv_title.setText(Html.fromHtml("已连续签到<font color=\"red\">"+signin_count+"</font>天"));
                    // Info precedence: break days first, then the completed-cycle text once the
                    // run reaches a cycle, then the count==0 text below, each overwriting the
                    // last.
                    if(break_counter  ==  0) {
                        tv_info.setVisibility(View.GONE);
                    }
                    else {
                        tv_info.setText(Html.fromHtml("最近一次中断签到的天数<font color=\"blue\">"+break_counter+"</font>天"));
                        tv_info.setVisibility(View.VISIBLE);
                    }
                    if(signin_count >= GoldCoins.coins_signin_period) {
                        // Integer division: a 9-day run with a 7-day cycle would report 1 cycle.
                        int sin_counts = signin_count/ GoldCoins.coins_signin_period;
                        tv_info.setText(Html.fromHtml("您已完成<font color=\"blue\">"+sin_counts+"</font>个签到周期，以下为新一周期的奖励。"));
                        tv_info.setVisibility(View.VISIBLE);
                    }

                    // Today closed a cycle: today earned the top reward 2^(period-1) and tomorrow
                    // restarts at 1; the previous column shows a dash.
                    if(count == 0) {
                        tv_pre_day_count.setText("-");
                        tv_today_count.setText(String.valueOf((int) Math.pow(2,GoldCoins.coins_signin_period-1)));
                        tv_next_day_count.setText("1");
                        progressBar.setMax(3);
                        progressBar.setProgress(2);
                        tv_pre_day_name.setText((signin_count-1)+"天");
                        tv_today_name.setText(signin_count+"天（今日）");
                        tv_next_day_name.setText((signin_count+1)+"天");

                        int  same = signin_count/ GoldCoins.coins_signin_period;
                        tv_info.setText(Html.fromHtml("恭喜你已经完成<font color=\"blue\">"+same+"</font>个签到周期，加油！"));
                        tv_info.setVisibility(View.VISIBLE);
                    }
                    else if(count == 1) {
                        // Today is day 1 of a new cycle, after a day that earned the previous
                        // cycle's top reward.
                        tv_pre_day_count.setText(String.valueOf((int) Math.pow(2,GoldCoins.coins_signin_period-1)));
                        tv_today_count.setText("1");
                        tv_next_day_count.setText("2");
                        progressBar.setMax(3);
                        progressBar.setProgress(2);
                        tv_pre_day_name.setText((signin_count-1)+"天");
                        tv_today_name.setText(signin_count+"天（今日）");
                        tv_next_day_name.setText((signin_count+1)+"天");
                    }
                    else {
                        // Mid-cycle: today earns 2^(count-1) and tomorrow double. Example: count 3
                        // on a 3-day run shows 4 today and 8 next, labelled 2, 3 (today) and 4
                        // days.
                        tv_pre_day_count.setText("-");
                        tv_today_count.setText(String.valueOf((int) Math.pow(2,count-1)));
                        tv_next_day_count.setText(String.valueOf((int) Math.pow(2,count)));
                        progressBar.setMax(3);
                        progressBar.setProgress(2);
                        tv_pre_day_name.setText((signin_count-1)+"天");
                        tv_today_name.setText(signin_count+"天（今日）");
                        tv_next_day_name.setText((signin_count+1)+"天");
                    }
                }
            }
            else if(break_day>0 && break_day<=86400) {
                // Newest sign-in was yesterday, so today is still open: columns shift by one, with
                // yesterday on the left, today in the middle and progress 1.
                int signin_count = 1;
                long break_counter = 0;
                if(count_sum >= 2) {
                    for(int i= 1; i<count_sum; i++) {
                        SigninData signinData1 = SigninData.signinData.get(i-1);
                        SigninData signinData2 = SigninData.signinData.get(i);
                        if(signinData1.timestamp24 - signinData2.timestamp24 > 86400) {
                            break_counter = (signinData1.timestamp24 - signinData2.timestamp24) / 86400;
                            break;
                        }
                        else {
                            signin_count++;
                        }
                    }
                }

                // One-day run ending yesterday: today would be day 2, worth 2.
                if(signin_count == 1) {
                    tv_title.setText(Html.fromHtml("已连续签到<font color=\"red\">"+signin_count+"</font>天"));
                    tv_info.setVisibility(View.GONE);

                    tv_pre_day_count.setText("1");
                    tv_today_count.setText("2");
                    tv_next_day_count.setText("4");
                    progressBar.setMax(3);
                    progressBar.setProgress(1);
                    tv_pre_day_name.setText("1天");
                    tv_today_name.setText("2天（今日）");
                    tv_next_day_name.setText("3天");
                }
                else {
                    tv_title.setText(Html.fromHtml("已连续签到<font color=\"red\">"+signin_count+"</font>天"));
                    if(break_counter  ==  0) {
                        tv_info.setVisibility(View.GONE);
                    }
                    else {
                        tv_info.setText(Html.fromHtml("最近一次中断签到的天数<font color=\"blue\">"+break_counter+"</font>天"));
                        tv_info.setVisibility(View.VISIBLE);
                    }
                    if(signin_count >= GoldCoins.coins_signin_period) {
                        int sin_counts = signin_count/ GoldCoins.coins_signin_period;
                        tv_info.setText(Html.fromHtml("您已完成<font color=\"blue\">"+sin_counts+"</font>个签到周期，以下为新一周期的奖励。"));
                        tv_info.setVisibility(View.VISIBLE);
                    }

                    // Yesterday closed a cycle, so today starts a new one at 1.
                    if(count == 0) {
                        tv_pre_day_count.setText(String.valueOf((int) Math.pow(2,GoldCoins.coins_signin_period-1)));
                        tv_today_count.setText("1");
                        tv_next_day_count.setText("2");
                        progressBar.setMax(3);
                        progressBar.setProgress(1);
                        tv_pre_day_name.setText(signin_count+"天");
                        tv_today_name.setText((signin_count+1)+"天（今日）");
                        tv_next_day_name.setText((signin_count+2)+"天");

                        int  same = signin_count/ GoldCoins.coins_signin_period;
                        tv_info.setText(Html.fromHtml("恭喜你已经完成<font color=\"blue\">"+same+"</font>个签到周期，加油！"));
                        tv_info.setVisibility(View.VISIBLE);
                    }
                    else if(count == 1) {
                        // Yesterday was day 1 of a cycle, so today pays 2 and tomorrow 4.
                        tv_pre_day_count.setText("1");
                        tv_today_count.setText("2");
                        tv_next_day_count.setText("4");
                        progressBar.setMax(3);
                        progressBar.setProgress(1);
                        tv_pre_day_name.setText(signin_count+"天");
                        tv_today_name.setText((signin_count+1)+"天（今日）");
                        tv_next_day_name.setText((signin_count+2)+"天");
                    }
                    else {
                        // Example: count 3 means yesterday paid 4, so today shows 8 and tomorrow
                        // 16.
                        tv_pre_day_count.setText(String.valueOf((int) Math.pow(2,count-1)));
                        tv_today_count.setText(String.valueOf((int) Math.pow(2,count)));
                        tv_next_day_count.setText(String.valueOf((int) Math.pow(2,count+1)));
                        progressBar.setMax(3);
                        progressBar.setProgress(1);
                        tv_pre_day_name.setText(signin_count+"天");
                        tv_today_name.setText((signin_count+1)+"天（今日）");
                        tv_next_day_name.setText((signin_count+2)+"天");
                    }
                }
            }
            else {
                // Streak broken: the run shown is 0, and the gap since the newest sign-in's day is
                // given in whole days, e.g. 259200 gives 3.
                long break_counter = break_day/86400 ;
                tv_title.setText(Html.fromHtml("已连续签到<font color=\"red\">"+0+"</font>天"));
                tv_info.setVisibility(View.VISIBLE);
                tv_info.setText(Html.fromHtml("中断签到的天数<font color=\"blue\">"+break_counter+"</font>天"));

                tv_pre_day_count.setText("1");
                tv_today_count.setText("2");
                tv_next_day_count.setText("4");
                progressBar.setMax(3);
                progressBar.setProgress(0);
                tv_pre_day_name.setText("1天");
                tv_today_name.setText("2天");
                tv_next_day_name.setText("3天");
            }
        }
    }
}
