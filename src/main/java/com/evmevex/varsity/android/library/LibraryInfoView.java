package com.evmevex.varsity.android.library;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevex.varsity.android.R;

/**
 * Custom {@link LinearLayout} to handle handle formatting library copy with links.
 */
public class LibraryInfoView extends LinearLayout
{
    private TextView _signInTextView;
    private TextView _learnMoreTextView;

    private OnLinkClickListener _onLinkClickListener;

    /**
     * Receives the URL of a tapped link instead of letting the system open it.
     */
    public interface OnLinkClickListener
    {
        void onClick(String url);
    }

    public LibraryInfoView(final Context context)
    {
        super(context);
    }

    public LibraryInfoView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LibraryInfoView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnLinkClickListener(final OnLinkClickListener listener)
    {
        _onLinkClickListener = listener;
    }

    @Override
    protected void onFinishInflate()
    {
        _signInTextView = (TextView)findViewById(R.id.library_info_sign_in);
        // Either text view may be missing from the inflated layout, so each one is optional.
        if(_signInTextView != null)
        {
            // Make the text view handle movement so that we get link clicks.
            _signInTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // Grab the copy from the app resources.
            final String html = getResources().getString(R.string.sign_in_copy);

            // Process the HTML into a formatted string with clickable link.
            setTextViewHTML(_signInTextView, html);
        }
        
        _learnMoreTextView = (TextView)findViewById(R.id.library_info_learn_more);
        if(_learnMoreTextView != null)
        {
            // Make the text view handle movement so that we get link clicks.
            _learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
            
            // Grab the copy from the app resources.
            final String html = getResources().getString(R.string.learn_more_about_library);
  
            // Process the HTML into a formatted string with clickable link.
            setTextViewHTML(_learnMoreTextView, html);
        }
    }

    /**
     * Format the {@code textView} to display the given {@code html}.
     * @param textView
     * @param html
     */
    protected void setTextViewHTML(final TextView textView, final String html)
    {
        final CharSequence sequence = Html.fromHtml(html);
        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Spans are collected before any replacement, so swapping them inside the loop is
        // harmless.
        final URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(final URLSpan span: urls)
        {
            makeLinkClickable(strBuilder, span);
        }
       
        textView.setText(strBuilder);
    }

    /**
     * Replace the link {@code span} in {@code strBuilder} with a clickable span that notifies the listener.
     * @param strBuilder
     * @param span
     */
    protected void makeLinkClickable(final SpannableStringBuilder strBuilder, final URLSpan span)
    {
        final int start = strBuilder.getSpanStart(span);
        final int end = strBuilder.getSpanEnd(span);
        final int flags = strBuilder.getSpanFlags(span);
        final ClickableSpan clickable = new ClickableSpan()
        {
            // Clicks before a listener is set are ignored.
            public void onClick(final View view)
            {
                if(_onLinkClickListener != null)
                {
                    _onLinkClickListener.onClick(span.getURL());
                }
            }

            public void updateDrawState(final TextPaint ds)
            {
                super.updateDrawState(ds);
                // Keeps link color from the paint but removes the underline.
                ds.setUnderlineText(false);
            }
        };

        // Reuses the original range and flags so the clickable text covers the same characters.
        strBuilder.setSpan(clickable, start, end, flags);
        // The URLSpan is removed so a tap triggers only the listener, not the default URL
        // handling.
        strBuilder.removeSpan(span);
    }
}
