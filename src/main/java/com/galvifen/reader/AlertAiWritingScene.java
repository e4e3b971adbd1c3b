/*
 * Shows a dialog for picking one of eleven writing_scene values in AiSetup, saving each pick at
 * once. show gathers the eleven buttons into a list. It gives each one a listener that unchecks
 * the others and stores the number found for its id in the map from getIntegerIntegerHashMap, then
 * checks the button for the stored value. The OK and Cancel listeners only report to the callback
 * and close the dialog; neither reverts a saved pick. show must run before either listener, since
 * both dismiss the dialog it creates.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvifen.en.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertAiWritingScene {
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    private DoneCallback doneCallback;

    public AlertAiWritingScene(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    private RadioGroup radioGroup_writing_scene;

    /**
     * Reports cancel but leaves any scene already saved by a radio listener in place.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (doneCallback != null) {
                doneCallback.cancel();
            }
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (doneCallback != null) {
                doneCallback.ok("");
            }
            alertDialog.dismiss();
        }
    };

    /**
     * Each call builds a new dialog and replaces alertDialog and doneCallback, which the shared
     * listeners read.
     */
    public void show(DoneCallback callack) {
        this.doneCallback = callack;
        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setLayout(layoutParams.width, layoutParams.height);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_ai_writing_scene);

        radioGroup_writing_scene = window.findViewById(R.id.radioGroup_writing_scene);
        // The buttons are handled as a list so each listener can make sure only one is checked,
        // without relying on radioGroup_writing_scene to do it.
        List<RadioButton> radioButtonList = new ArrayList<>();
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_1));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_2));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_3));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_4));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_5));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_6));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_7));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_8));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_9));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_10));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_writing_scene_11));
        HashMap<Integer, Integer> mapId = getIntegerIntegerHashMap();
        for (final RadioButton radioButton : radioButtonList) {
            // Acts only when a button turns on: it clears the other ten, then writes and saves
            // that button's number. The setChecked(false) calls re-enter with b false and return
            // without effect.
            radioButton.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    for (RadioButton v : radioButtonList) {
                        if (v != compoundButton) {
                            v.setChecked(false);
                        }
                    }
                    AiSetup.with().writing_scene = mapId.get(compoundButton.getId());
                    AiSetup.with().save();
                }
            });
        }

        // Runs after the listeners are attached, so checking the stored button fires its listener
        // and saves the same number once on opening; for a stored 7, button 7 is checked and 7 is
        // saved again. A value outside 1 to 11 checks nothing and saves nothing.
        switch (AiSetup.with().writing_scene) {
            case 1:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_1);
                break;
            case 2:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_2);
                break;
            case 3:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_3);
                break;
            case 4:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_4);
                break;
            case 5:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_5);
                break;
            case 6:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_6);
                break;
            case 7:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_7);
                break;
            case 8:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_8);
                break;
            case 9:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_9);
                break;
            case 10:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_10);
                break;
            case 11:
                radioGroup_writing_scene.check(R.id.radioButton_writing_scene_11);
                break;
        }

        //OK
        Button cancelButton = window.findViewById(R.id.button_writing_scene_cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        Button okButton = window.findViewById(R.id.button_writing_scene_ok);
        okButton.setOnClickListener(okOnClickListener);
    }

    /**
     * Builds a new map from each scene button's view id to its number, 1 to 11 in order, so a
     * lookup by the id of a checked button gives the value to store.
     */
    private static HashMap<Integer, Integer> getIntegerIntegerHashMap() {
        HashMap<Integer, Integer> mapId = new HashMap<>();
        mapId.put(R.id.radioButton_writing_scene_1, 1);
        mapId.put(R.id.radioButton_writing_scene_2, 2);
        mapId.put(R.id.radioButton_writing_scene_3, 3);
        mapId.put(R.id.radioButton_writing_scene_4, 4);
        mapId.put(R.id.radioButton_writing_scene_5, 5);
        mapId.put(R.id.radioButton_writing_scene_6, 6);
        mapId.put(R.id.radioButton_writing_scene_7, 7);
        mapId.put(R.id.radioButton_writing_scene_8, 8);
        mapId.put(R.id.radioButton_writing_scene_9, 9);
        mapId.put(R.id.radioButton_writing_scene_10, 10);
        mapId.put(R.id.radioButton_writing_scene_11, 11);
        return mapId;
    }
}
