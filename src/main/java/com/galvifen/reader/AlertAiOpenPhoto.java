/*
 * Shows a dialog with a title and an image loaded from a local file path, and reports OK or Cancel
 * to a DoneCallback. Both buttons only notify and close, and nothing is saved.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvifen.en.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AlertAiOpenPhoto {
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    ImageView imageView;
    TextView tv_title;

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (doneCallback != null) doneCallback.cancel();
            alertDialog.dismiss();
        }
    };
    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (doneCallback != null) doneCallback.ok("");
            alertDialog.dismiss();
        }
    };
    public AlertAiOpenPhoto(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    private DoneCallback doneCallback;
    /**
     * url is used as a file path, not a web address; it is wrapped in a File before loading.
     */
    public void show(String title,String url, DoneCallback callback) {
        this.doneCallback = callback;
        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(-1, -2);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_ai_open_photo);

        tv_title = window.findViewById(R.id.tv_title);
        imageView = window.findViewById(R.id.imageView);
        tv_title.setText(title);

        // The noimage drawable shows while loading and on failure. fit() waits until imageView has
        // been measured and scales to its size, and centerInside keeps the whole image visible
        // without cropping. Tagging with url lets Picasso pause or cancel requests for the same
        // path together.
        Picasso.get()
                .load(new File(url))
                .tag(url)
                .placeholder(R.drawable.noimage)
                .error(R.drawable.noimage)
                .fit()
                .centerInside()
                .into(imageView);


        // This layout uses the button_level ids for its Cancel and OK buttons.
        Button button_level_cancel = window.findViewById(R.id.button_level_cancel);
        button_level_cancel .setOnClickListener(cancelClickListener);
        Button button_level_ok = window.findViewById(R.id.button_level_ok);
        button_level_ok .setOnClickListener(okOnClickListener);
    }
}
