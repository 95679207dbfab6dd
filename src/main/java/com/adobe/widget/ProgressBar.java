package com.adobe.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's busy indicator: the platform progress bar under the name the layouts use.
 */
public class ProgressBar extends android.widget.ProgressBar
{
    /**
     * These are the two layout inflation constructors; both pass straight to the platform progress
     * bar.
     */
    public ProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
