/*
 * Shows a statistics panel for the reader. The first initData inflates the layout, looks up the
 * views, wires the refresh and two share buttons, and shows the current ReaderActivity.mUser
 * values. Every initData call and every refresh click starts CalTongjiDataTask on a new cached
 * thread pool. That task recomputes score, lv, di and ci into the shared static mUser, reads
 * totals and per-day counts from ReaderActivity.getDB(), and builds two seven-day line charts. The
 * task never touches views itself: it posts messages with what codes 10 to 70 and 100 to
 * MyHandler, which writes them into the text views and charts.
 */
package com.galvifen.pannel;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.reader.QQLogin;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.galvifen.reward.GoldCoins;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Views are only valid after initData has run once, because every field below is assigned there
 * rather than in the constructor.
 */
public class PannelMeTongjiView extends PannelBase {
    private LineChartView remenberChartView;
    private LineChartView reviewChartView;

    private TextView totalBookTv;
    private TextView totalCoinsTextView;
    private TextView totalReadWordsTv;
    private TextView totalWordsTv;
    private TextView totalReviewTv;
    private TextView totalRemenberTv;

    //用户级别信息
    private TextView levelTextView,scoreTextView,diTextView,ciTextView;

    private Button refreshDataBt;
    private Button qqShareBt;
    private Button wxShareBt;

    /**
     * Guards the one-time inflate and view lookup, so that repeated initData calls only rerun the
     * statistics task and do not inflate a second copy of the layout.
     */
    private boolean isInit = false;
    public PannelMeTongjiView(ReaderActivity readerActivity) {
        super(readerActivity);
    }
    /**
     * Callers must call this before relying on the buttons or handler, since the click listeners
     * and every view the handler writes to are set up here.
     */
    public void initData(){
        if(!isInit) {
            inflate(readerActivity, R.layout.pannel_03_me_tongji,this);
            totalBookTv = (TextView) this.findViewById(R.id.total_book_tv);
            totalReadWordsTv = (TextView) this.findViewById(R.id.total_read_words_tv);
            totalWordsTv = (TextView) this.findViewById(R.id.total_words_tv);
            totalReviewTv = (TextView) this.findViewById(R.id.total_review_tv);
            totalRemenberTv = (TextView) this.findViewById(R.id.total_remenber_tv);
            refreshDataBt = (Button) this.findViewById(R.id.bt_refresh_data);
            qqShareBt = (Button) this.findViewById(R.id.bt_share_qq);
            wxShareBt = (Button) this.findViewById(R.id.bt_share_wx);

            refreshDataBt.setOnClickListener(refreshData);
            qqShareBt.setOnClickListener(qqShare);
            wxShareBt.setOnClickListener(wxShare);

            remenberChartView = (LineChartView) this.findViewById(R.id.chart1);
            reviewChartView = (LineChartView) this.findViewById(R.id.chart2);

            totalCoinsTextView = (TextView) this.findViewById(R.id.total_coins);
            levelTextView = (TextView)this.findViewById(R.id.lv);
            scoreTextView = (TextView)this.findViewById(R.id.score);
            diTextView = (TextView)this.findViewById(R.id.di);
            ciTextView = (TextView)this.findViewById(R.id.ci);
            //更新总的金币数
            totalCoinsTextView.setText(String.valueOf(GoldCoins.total_coins));
            scoreTextView.setText(String.valueOf(ReaderActivity.mUser.score));
            levelTextView.setText("Lv." +String.valueOf(ReaderActivity.mUser.lv));
            diTextView.setText("D." +String.valueOf(ReaderActivity.mUser.di));
            ciTextView.setText("C." +String.valueOf(ReaderActivity.mUser.ci));

            isInit = true;
        }
        new CalTongjiDataTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the panel, so
     * handleMessage runs there rather than on the task's worker thread.
     */
    private Handler handler = new MyHandler(this);

    View.OnClickListener refreshData = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new CalTongjiDataTask().executeOnExecutor(Executors.newCachedThreadPool());
        }
    };

    View.OnClickListener qqShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The screenshot is taken from the clicked button's view, and the returned path is
            // passed on as the image to share.
            String fullPathName = Util.shotScreen(v);
            String title = readerActivity.getString(R.string.share_title);
            String summary = readerActivity.getString(R.string.share_summary);
            new QQLogin(readerActivity).qqShare(title, summary,fullPathName);
            ReaderActivity.ispay = true;
        }
    };

    View.OnClickListener wxShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String fullPathName = Util.shotScreen(v);
            String title = readerActivity.getString(R.string.share_title);
            String summary = readerActivity.getString(R.string.share_summary);
            Util.wxShareImg(readerActivity,title,summary,fullPathName);
            ReaderActivity.ispay = true;
        }
    };

    /**
     * Runs all database queries off the calling thread. Each value is sent to the handler as soon
     * as it is ready, so the views fill in step by step.
     */
    private class CalTongjiDataTask extends AsyncTask<Void,Void ,Boolean > {
        @Override
        protected Boolean doInBackground(Void... params) {
            try{

                //计算能力值
                int dubbingCount = ReaderActivity.getDB().getDubbingCount();
                int readWordsNum = ReaderActivity.getDB().getReadWordsCount();
                // Integer arithmetic multiplies before dividing, for example 5 dubbings and 1230
                // read words give 10 + 4920/100 = 10 + 49 = 59.
                ReaderActivity.mUser.score = dubbingCount *2 + readWordsNum * 4/100;

                //计算等级
                ReaderActivity.mUser.lv = Util.getLv(dubbingCount,readWordsNum);

                //计算勤奋度,已记录天数
                long days = ReaderActivity.getDB().getAppUsedDays();
                // Float division, for example lv 3 over 10 recorded days gives 0.3, then
                // round(3.0) + 2 gives di = 5.
                float di = ReaderActivity.mUser.lv * 1.0f /days;
                ReaderActivity.mUser.di = Math.round(di*10) + 2;

                //计算聪明度
                int deletedWordsNum = ReaderActivity.getDB().getDeletedWordsCount();
                float dubbingScore = ReaderActivity.getDB().getdubbingScore();
                ReaderActivity.mUser.ci = Util.getCi(deletedWordsNum,dubbingScore);

                // Message 100 carries no payload, and the handler reads the four mUser fields at
                // the time it handles the message.
                Message m = handler.obtainMessage(100);
                handler.sendMessage(m);

                //更新数据
                int totalReadPages = ReaderActivity.getDB().getReadPageCount();
                // Each count travels in arg1, and the what code (10 to 50) picks the text view
                // that shows it.
                m = handler.obtainMessage(10, "");
                m.arg1 = totalReadPages;
                handler.sendMessage(m);

                int totalReadWords = ReaderActivity.getDB().getReadWordsCount();
                m = handler.obtainMessage(20, "");
                m.arg1 = totalReadWords;
                handler.sendMessage(m);

                int totalWordsCount = ReaderActivity.getDB().getWordsCount();
                m = handler.obtainMessage(30, "");
                m.arg1 = totalWordsCount;
                handler.sendMessage(m);

                int reviewWordsCount = ReaderActivity.getDB().getReviewWordsCount();
                m = handler.obtainMessage(40, "");
                m.arg1 = reviewWordsCount;
                handler.sendMessage(m);

                int remenberWordsCount = ReaderActivity.getDB().getRemenberWordsCount();
                m = handler.obtainMessage(50, "");
                m.arg1 = remenberWordsCount;
                handler.sendMessage(m);


                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                long now = System.currentTimeMillis();
                final int days2 = 7;
                List<PointValue> pointValues = new ArrayList<>();
                List<AxisValue> values = new ArrayList<>();
                // i runs from 7 down to 1, so x goes 0 to 6 and covers the seven days before
                // today, oldest first; today itself is not included. The largest offset, 7 *
                // 86,400,000 ms = 604,800,000, still fits in an int.
                for (int i = days2; i >= 1; --i) {
                    String dateStr = simpleDateFormat.format(new Date(now - i * 24 * 3600 * 1000));
                    int wordsCount = ReaderActivity.getDB().getRemenberWordsCountByDate(dateStr);
                    pointValues.add(new PointValue(days2 -i, wordsCount));
                    // substring(5) drops the "yyyy-" prefix of the date, leaving an "MM-dd" label
                    // for each x position.
                    values.add(new AxisValue(days2 -i).setLabel(dateStr.substring(5)));
                }
                //加入对象列表
                Line line = new Line(pointValues);
                line.setCubic(true);
                line.setColor( readerActivity.getColor(R.color.video_text_info_pressed));
                // The formatter is set to zero decimal digits, so the point labels show whole
                // counts.
                line.setFormatter(new SimpleLineChartValueFormatter(0));
                line.setHasLabels(true);
                line.setStrokeWidth(2);
                line.setPointRadius(2);
                line.setFilled(false);
                line.setAreaTransparency(0);
                List<Line> lines = new ArrayList<>();
                lines.add(line);
                Axis axisX = new Axis();
                axisX.setHasLines(true);//x轴分割线
                axisX.setHasSeparationLine(true);//x轴与图表之间的分隔线
                axisX.setInside(false); //x轴标签显示在外侧
                axisX.setValues(values);
                LineChartData data = new LineChartData();
                data.setLines(lines);
                data.setAxisXBottom(axisX);
                data.setBaseValue(Float.NEGATIVE_INFINITY);

                // The finished chart model is handed over in msg.obj. The handler casts it back to
                // LineChartData for the first chart.
                Message m1 = handler.obtainMessage(60, data);
                handler.sendMessage(m1);

                // Builds the second chart the same way, reusing now and the date format so both
                // charts cover the same seven dates. Only the per-date query differs.
                final int days3 = 7;
                pointValues = new ArrayList<>();
                values = new ArrayList<>();
                for (int i = days3; i >= 1; --i) {
                    String dateStr = simpleDateFormat.format(new Date(now - i * 24 * 3600 * 1000));
                    int wordsCount = ReaderActivity.getDB().getReviewWordsCountByDate(dateStr);
                    pointValues.add(new PointValue(days3 -i, wordsCount));
                    values.add(new AxisValue(days3 -i).setLabel(dateStr.substring(5)));
                }
                //加入对象列表
                line = new Line(pointValues);
                line.setCubic(true);
                line.setColor( readerActivity.getColor(R.color.video_text_info_pressed));
                line.setFormatter(new SimpleLineChartValueFormatter(0));
                line.setHasLabels(true);
                line.setStrokeWidth(2);
                line.setPointRadius(2);
                line.setFilled(false);
                line.setAreaTransparency(0);
                lines = new ArrayList<>();
                lines.add(line);
                axisX = new Axis();
                axisX.setHasLines(true);//x轴分割线
                axisX.setHasSeparationLine(true);//x轴与图表之间的分隔线
                axisX.setInside(false); //x轴标签显示在外侧
                axisX.setValues(values);
                data = new LineChartData();
                data.setLines(lines);
                data.setAxisXBottom(axisX);
                data.setBaseValue(Float.NEGATIVE_INFINITY);

                m1 = handler.obtainMessage(70, data);
                handler.sendMessage(m1);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The result is always null, and onPostExecute does nothing beyond the superclass, so
            // completion is signalled only by the messages already posted.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * The handler is static and holds the panel only weakly, so queued messages do not keep the
     * panel alive. Once the panel has been collected, messages are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<PannelMeTongjiView> mThis;
        MyHandler(PannelMeTongjiView pannel) {
            mThis = new WeakReference<PannelMeTongjiView>(pannel);
        }
        @Override
        public void handleMessage(Message msg) {
            PannelMeTongjiView v = mThis.get();
            if (v == null) {
                return;
            }
            switch (msg.what) {
                case 10:
                    v.totalBookTv.setText(String.valueOf(msg.arg1));
                    break;
                case 20:
                    v.totalReadWordsTv.setText(String.valueOf(msg.arg1));
                    break;
                case 30:
                    v.totalWordsTv.setText(String.valueOf(msg.arg1));
                    break;
                case 40:
                    v.totalReviewTv.setText(String.valueOf(msg.arg1));
                    break;
                case 50:
                    v.totalRemenberTv.setText(String.valueOf(msg.arg1));
                    break;
                case 60:
                    // Zoom is limited to the horizontal axis, and is set again each time new data
                    // arrives.
                    v.remenberChartView.setZoomType(ZoomType.HORIZONTAL);
                    v.remenberChartView.setLineChartData((LineChartData) msg.obj);
                    break;
                case 70:
                    v.reviewChartView.setZoomType(ZoomType.HORIZONTAL);
                    v.reviewChartView.setLineChartData((LineChartData) msg.obj);
                    break;
                case 100:
                    v.scoreTextView.setText(String.valueOf(ReaderActivity.mUser.score));
                    v.levelTextView.setText("Lv." +String.valueOf(ReaderActivity.mUser.lv));
                    v.diTextView.setText("D." +String.valueOf(ReaderActivity.mUser.di));
                    v.ciTextView.setText("C." +String.valueOf(ReaderActivity.mUser.ci));
                    break;
            }
        }
    }

}
