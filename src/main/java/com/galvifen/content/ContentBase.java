/*
 * Base frame for reader content panels: it inflates the given layout into itself and keeps the
 * reader activity. Page data defaults to null.
 */
package com.galvifen.content;

import android.widget.FrameLayout;

import com.galvifen.reader.ReaderActivity;

import java.util.HashMap;

public class ContentBase extends FrameLayout {
    public ReaderActivity readerActivity;

    public ContentBase(ReaderActivity activity, int id) {
        super(activity);
        readerActivity = activity;
        inflate(activity, id, this);
    }

    public HashMap<String, Object> getCurPageData() {
        return null;
    }
}
