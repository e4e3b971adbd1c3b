// Stand-in for the colour picker library's ColorPickerDialogBuilder (not served): an AlertDialog
// listing `density` hues (plus black and white); picking one selects it, OK reports it.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private int selected;
    private int density = 8;
    private OnColorSelectedListener onSelected;
    private CharSequence positiveText;
    private ColorPickerClickListener positive;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        selected = color;
        return this;
    }

    /**
     * The wheel type is ignored, and the colours show as a plain list. The library draws a flower
     * or circle wheel.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        onSelected = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        positiveText = text;
        positive = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        final Integer[] colors = new Integer[density + 2];
        CharSequence[] items = new CharSequence[colors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = i == density ? Color.BLACK : i == density + 1 ? Color.WHITE
                    : Color.HSVToColor(new float[]{360f * i / density, 0.8f, 0.9f});
            SpannableString s = new SpannableString(String.format("#%06X", colors[i] & 0xFFFFFF));
            s.setSpan(new BackgroundColorSpan(colors[i]), 0, s.length(), 0);
            items[i] = s;
        }
        // A starting colour outside the generated list gives -1, so no row starts checked. The
        // library can show any colour.
        int checked = java.util.Arrays.asList(colors).indexOf(selected);
        builder.setSingleChoiceItems(items, checked, (dialog, which) -> {
            selected = colors[which];
            if (onSelected != null) {
                onSelected.onColorSelected(selected);
            }
        });
        if (positive != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> positive.onClick(dialog, selected, colors));
        }
        return builder.create();
    }
}
