/*
 * Base frame layout for reader panels that keeps the hosting ReaderActivity in a public field;
 * every constructor reaches the two-argument one, whose cast requires a ReaderActivity context.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galvifen.reader.ReaderActivity;

public class PannelBase extends FrameLayout
{
    public ReaderActivity readerActivity;

    public PannelBase(Context context)
    {
        this(context, null);
    }

    public PannelBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readerActivity = (ReaderActivity) context;
    }

    public PannelBase(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs);
    }
}
