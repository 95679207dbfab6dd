package com.evmevex.varsity.android.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evmevex.varsity.android.R;

/**
 * {@link TextView} to use when displaying content on a preview cover.
 */
public class CoverTextView extends TextView
{
    /**
     * Colors resolved once from attributes; the setters below only switch between them.
     */
    private int _defaultColor, _highlightColor, _darkColor;

    /**
     * Creates a {@link CoverTextView}.
     * @param context
     * @param attrs
     */
    public CoverTextView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        processAttributes(context, attrs);
    }

    /**
     * Creates a {@link CoverTextView}.
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CoverTextView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        processAttributes(context, attrs);
    }

    /**
     * Process the custom XML attributes to identify which font and colors to use.
     * @param context
     * @param attrs
     */
    private void processAttributes(final Context context, final AttributeSet attrs)
    {
        final Resources res = context.getResources();
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverTextView);
        String fontName = a.getString(R.styleable.CoverTextView_font);
        // Without a defaultFont attribute the view falls back to the Roboto-Regular asset under
        // fonts/.
        fontName = (fontName == null) ? "Roboto-Regular" : fontName;

        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
        if (typeface != null)
        {
            this.setTypeface(typeface);
        }
        
        // Each attribute names a color resource; when it is missing a built-in color resource is
        // used instead.
        _defaultColor = res.getColor(a.getResourceId(R.styleable.CoverTextView_defaultColor, R.color.default_text_cover));
        _highlightColor = res.getColor(a.getResourceId(R.styleable.CoverTextView_highlightColor, android.R.color.holo_blue_bright));
        _darkColor = res.getColor(a.getResourceId(R.styleable.CoverTextView_darkColor, R.color.default_number_cover));
        // New views start with the default color, whatever the highlight or dark setting.
        setDefaultColor();

        // The TypedArray must be recycled only after every attribute read above.
        a.recycle();
    }

    /**
     * Sets the {@link TextView#setTextColor} to the default color
     */
    public void setDefaultColor()
    {
        this.setTextColor(_defaultColor);
    }
    
    /**
     * Sets the {@link TextView#setTextColor} to the highlight color.
     * Used to highlight a focused cover.
     */
    public void setHighlightColor()
    {
        this.setTextColor(_highlightColor);
    }

    /**
     * Sets the {@link TextView#setTextColor} to the dark color.
     */
    public void setDarkColor()
    {
        this.setTextColor(_darkColor);
    }    
}
