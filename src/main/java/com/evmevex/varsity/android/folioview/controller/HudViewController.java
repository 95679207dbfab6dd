package com.evmevex.varsity.android.folioview.controller;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.model.Folio;

/**
 * The heads-up display of the reading screen: a bar over the top of the pages with the way back to
 * the library, the table of contents, the way back to the position before the last jump, and where
 * the reader is. A single tap on a page shows or hides it. No publisher setting changes it yet.
 */
public class HudViewController
{
    /** Told of the actions the reader chooses on the bar. */
    public interface HudListener
    {
        void onShowLibrary();

        void onShowContents();

        void onGoBack();
    }

    private final Activity _activity;
    private LinearLayout _bar = null;
    private Button _backButton = null;
    private TextView _positionView = null;
    private HudListener _listener = null;

    public HudViewController(Activity activity, SettingsService settingsService)
    {
        _activity = activity;
    }

    /**
     * Adds the bar, for the folio, over the activity's content.
     */
    public void initWithFolio(Folio folio)
    {
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "HudViewController.initWithFolio(%s)", folio);
        _bar = new LinearLayout(_activity);
        _bar.setOrientation(LinearLayout.HORIZONTAL);
        _bar.setGravity(Gravity.CENTER_VERTICAL);
        _bar.setBackgroundResource(R.color.reading_hud_background);

        addButton(R.id.hud_library, R.string.reading_hud_library, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Taps before setListener is called, or after it is set to null, are dropped.
                if (_listener != null)
                {
                    _listener.onShowLibrary();
                }
            }
        });
        addButton(R.id.hud_contents, R.string.reading_hud_contents, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (_listener != null)
                {
                    _listener.onShowContents();
                }
            }
        });
        _backButton = addButton(R.id.hud_back, R.string.reading_hud_back, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (_listener != null)
                {
                    _listener.onGoBack();
                }
            }
        });
        // Back starts disabled: there is no earlier position until setBackEnabled(true).
        _backButton.setEnabled(false);

        _positionView = new TextView(_activity);
        _positionView.setId(R.id.hud_position);
        _positionView.setTextAppearance(_activity, android.R.style.TextAppearance_Small);
        _positionView.setTextColor(_activity.getResources().getColorStateList(R.color.reading_hud_text));
        _positionView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 gives the text whatever room the buttons leave. With END
        // gravity it sits at the right of the bar.
        _bar.addView(_positionView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // Added as a content view, the bar lies over the pages at the top instead of pushing them
        // down.
        _activity.addContentView(_bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setListener(HudListener listener)
    {
        _listener = listener;
    }

    /**
     * Shows where the reader is; all numbers count from 0.
     */
    public void setPosition(int articleIndex, int articleCount, int page, int pageCount)
    {
        // Shown counting from 1. Example: articleIndex 2 of 10, page 0 of 4 reads as article 3 of
        // 10, page 1 of 4.
        _positionView.setText(_activity.getString(R.string.reading_hud_position, articleIndex + 1, articleCount, page + 1, pageCount));
    }

    public void setBackEnabled(boolean backEnabled)
    {
        // Only after initWithFolio, which creates the button.
        _backButton.setEnabled(backEnabled);
    }

    /** Shows the bar when hidden, hides it when shown. */
    public void toggle()
    {
        // GONE, so the hidden bar takes no layout space. Any state but VISIBLE, INVISIBLE
        // included, becomes VISIBLE.
        _bar.setVisibility(_bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Takes the bar off the screen. */
    public void destroy()
    {
        // The parent is null once the bar is off the screen, so calling destroy again does
        // nothing.
        ViewGroup parent = (ViewGroup) _bar.getParent();
        if (parent != null)
        {
            parent.removeView(_bar);
        }
    }

    private Button addButton(int id, int textId, View.OnClickListener listener)
    {
        Button button = new Button(_activity);
        button.setId(id);
        button.setText(textId);
        button.setOnClickListener(listener);
        // Buttons keep their natural width and appear in the order added: library, contents, back,
        // then the position.
        _bar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
