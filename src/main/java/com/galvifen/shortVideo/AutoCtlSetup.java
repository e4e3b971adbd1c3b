/*
 * Shows automatic video-control settings as a panel inside a ReaderActivity. The current values
 * live in public static fields, so every panel instance and any other code reading them share one
 * set of settings. The three checkboxes write their static flag as soon as they change. Pause
 * interval, replay count and explanation delay are edited only as text in the panel, then copied
 * into the statics and persisted through ReaderActivity's database on OK. Intervals are kept in
 * seconds in memory and stored in milliseconds; Cancel and OK both remove the panel from the
 * activity.
 */
package com.galvifen.shortVideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

public class AutoCtlSetup extends FrameLayout {
    private TextView pauseTv;
    private TextView replayTv;
    private TextView delayTv;

    /**
     * Seconds between automatic pauses; shown in pauseTv and saved as milliseconds on OK.
     */
    public static float autoPauseInterval = 2;
    /**
     * Replay count shown in replayTv, changed in steps of one and never below 0 through the
     * buttons.
     */
    public static int autoReplayTimesFrequency = 1;
    /**
     * Seconds of explanation delay, shown in delayTv and saved as milliseconds.
     */
    public static float showExplainDelayInterval = 3;

    /**
     * Flags of 0 or 1 mirrored by the three checkboxes; a toggle writes them at once, so Cancel
     * does not undo it.
     */
    public static int kuaiSuGenduPeiying = 0;
    public static int noDifNoPause = 1;
    public static int receiveChat = 1;

    public static int autoPause = 0;
    public static int autoReplay = 0;

    public static int showExplainDelay = 0;

    /**
     * Values the default button writes back into the text views.
     */
    public static final float autoPauseIntervalDefault = 2;
    public static final int autoReplayTimesFrequencyDefault = 1;
    public static final float showExplainDelayDefault = 3;

    /**
     * Hosting activity; the constructor casts the context to it, and it is later used to remove
     * this panel.
     */
    public ReaderActivity readerActivity;

    public AutoCtlSetup(Context context) {
        // Delegates with null attributes to the two-argument constructor.
        this(context, null);
    }

    public AutoCtlSetup(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not passed on, so this form behaves like the two-argument one.
        this(context,attrs);
    }

    public AutoCtlSetup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires a ReaderActivity context; any other context throws ClassCastException.
        readerActivity = (ReaderActivity) context;
        inflate(readerActivity, R.layout.pannel_31_video_autoctl_setup, this);

        pauseTv = findViewById(R.id.video_autoctl_setup_pause);
        replayTv = findViewById(R.id.video_autoctl_setup_replay);
        delayTv = findViewById(R.id.video_autoctl_setup_delay);

        // Text views start from the current statics; String.valueOf of a float shows 2 as "2.0".
        pauseTv.setText(String.valueOf(autoPauseInterval));
        replayTv.setText(String.valueOf(autoReplayTimesFrequency));
        delayTv.setText(String.valueOf(showExplainDelayInterval));

        CheckBox dubbing = findViewById(R.id.video_autoctl_setup_dubbing);
        CheckBox chat = findViewById(R.id.video_autoctl_setup_chat);
        CheckBox nodif_nopause = findViewById(R.id.video_autoctl_setup_nodif_nopause);

        // Checkboxes are set before their listeners are attached, so this initial state does not
        // write back to the statics.
        if( kuaiSuGenduPeiying == 1 ){
            dubbing.setChecked(true);
        }
        else{
            dubbing.setChecked(false);
        }

        if( noDifNoPause == 1 ){
            nodif_nopause.setChecked(true);
        }
        else{
            nodif_nopause.setChecked(false);
        }

        if( receiveChat == 1 ){
            chat.setChecked(true);
        }
        else{
            chat.setChecked(false);
        }

        // Each toggle writes 1 or 0 to its static without waiting for OK.
        dubbing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ){
                    kuaiSuGenduPeiying = 1;
                }
                else{
                    kuaiSuGenduPeiying = 0;
                }
            }
        });
        nodif_nopause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ){
                    noDifNoPause = 1;
                }
                else{
                    noDifNoPause = 0;
                }
            }
        });
        chat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ){
                    receiveChat = 1;
                }
                else{
                    receiveChat = 0;
                }
            }
        });
        // Each button delegates to a private handler named after its view id.
        findViewById(R.id.video_autoctl_setup_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_default(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_cancel(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_ok(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_slow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_slow(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_medium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_medium(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_quick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_quick(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_pause_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_pause_minus(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_pause_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_pause_plus(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_replay_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_replay_minus(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_replay_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_replay_plus(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_delay_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_delay_minus(v);
            }
        });
        findViewById(R.id.video_autoctl_setup_delay_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_autoctl_setup_delay_plus(v);
            }
        });
    }

    //--缺省
    private void video_autoctl_setup_default(View v) {
        // Only the three text views are reset; checkbox flags stay as they are and nothing is
        // saved until OK.
        pauseTv.setText(String.valueOf(autoPauseIntervalDefault));
        replayTv.setText(String.valueOf(autoReplayTimesFrequencyDefault));
        delayTv.setText(String.valueOf(showExplainDelayDefault));
    }

    //--取消
    private void video_autoctl_setup_cancel(View v) {
        // Statics and database are left as they are, apart from checkbox changes already applied
        // by their listeners.
        setVisibility(GONE);
        readerActivity.removePannelDialog(this);
    }

    //--（确定）保存
    private void video_autoctl_setup_ok(View v) {
        try {
            // Parses run in order; if a later one fails, earlier statics keep their new values and
            // none of the database writes run.
            autoPauseInterval = Float.parseFloat(pauseTv.getText().toString());
            autoReplayTimesFrequency = Integer.parseInt(replayTv.getText().toString());
            showExplainDelayInterval = Float.parseFloat(delayTv.getText().toString());

            // Seconds become whole milliseconds: 2.5 is stored as 2500, and 0.0004 truncates to 0.
            ReaderActivity.getDB().updateConfig("_key='autoPauseInterval'", "autoPauseInterval", (long) (autoPauseInterval * 1000));
            ReaderActivity.getDB().updateConfig("_key='autoReplayTimesFrequency'", "autoReplayTimesFrequency", autoReplayTimesFrequency);
            ReaderActivity.getDB().updateConfig("_key='showExplainDelayInterval'", "showExplainDelayInterval", (long) (showExplainDelayInterval * 1000));

            // Checkbox flags are persisted here with the text values.
            ReaderActivity.getDB().updateConfig("_key='kuaiSuGenduPeiying'", "kuaiSuGenduPeiying", kuaiSuGenduPeiying);
            ReaderActivity.getDB().updateConfig("_key='noDifNoPause'", "noDifNoPause", noDifNoPause);
            ReaderActivity.getDB().updateConfig("_key='receiveChat'", "receiveChat", receiveChat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Runs after a parse failure too, so OK always closes the panel.
        readerActivity.removePannelDialog(this);
    }

    //--慢速
    private void video_autoctl_setup_slow(View v) {
        // Presets set only the pause text; the static changes on OK.
        pauseTv.setText("4.5");
    }

    //--中速
    private void video_autoctl_setup_medium(View v) {
        pauseTv.setText("3");
    }

    //--快速
    private void video_autoctl_setup_quick(View v) {
        pauseTv.setText("2");
    }

    //--间隔-
    private void video_autoctl_setup_pause_minus(View v) {
        try {
            // Steps of 0.5 are exact in float, so 2.0 goes to 1.5, 1.0, 0.5, 0.0 and then stays at
            // 0.0; text that does not parse is left unchanged.
            float time = Float.parseFloat(pauseTv.getText().toString())-0.5f;
            if( time < 0 ){
                time = 0;
            }

            pauseTv.setText(String.valueOf(time));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //--间隔+
    private void video_autoctl_setup_pause_plus(View v) {
        try {
            // The floor only matters for text below -0.5: "-3" becomes 0.0.
            float time = Float.parseFloat(pauseTv.getText().toString())+0.5f;
            if( time < 0 ){
                time = 0;
            }

            pauseTv.setText(String.valueOf(time));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //--遍数-
    private void video_autoctl_setup_replay_minus(View v) {
        try {
            // Steps down by one and stops at 0, so "1" becomes "0" and "0" stays.
            int nbr = Integer.parseInt(replayTv.getText().toString())-1;
            if( nbr < 0 ){
                nbr = 0;
            }

            replayTv.setText(String.valueOf(nbr));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //--遍数+
    private void video_autoctl_setup_replay_plus(View v) {
        try {
            // Integer.MAX_VALUE plus one wraps negative and is clamped to 0, as is any negative
            // input such as "-5".
            int nbr = Integer.parseInt(replayTv.getText().toString())+1;
            if( nbr < 0 ){
                nbr = 0;
            }

            replayTv.setText(String.valueOf(nbr));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //--延时-
    private void video_autoctl_setup_delay_minus(View v) {
        try {
            // Same 0.5 step and floor at 0 as the pause interval, for the explanation delay.
            float time = Float.parseFloat(delayTv.getText().toString())-0.5f;
            if( time < 0 ){
                time = 0;
            }

            delayTv.setText(String.valueOf(time));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    //--延时+
    private void video_autoctl_setup_delay_plus(View v) {
        try {
            // Same upward 0.5 step as the pause interval; only negative input below -0.5 hits the
            // floor.
            float time = Float.parseFloat(delayTv.getText().toString())+0.5f;
            if( time < 0 ){
                time = 0;
            }

            delayTv.setText(String.valueOf(time));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

}
