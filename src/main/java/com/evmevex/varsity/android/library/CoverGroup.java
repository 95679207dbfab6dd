package com.evmevex.varsity.android.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.library.preview.FolioPreviewProvider;
import com.evmevex.varsity.android.library.preview.PreviewLoadPriority;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ViewGroup} that is a single row of views that are laid out as preview covers.
 */
public class CoverGroup extends ViewGroup
{
    /**
     * Stays unused here; the cached width is never written, so the check in onMeasure always
     * compares against 0.
     */
    private FolioPreviewProvider _previewProvider;
    private Dimension _coverDimension = new Dimension(0, 0);
    private int _coverWidth = 0;
    private int _numColumns;
    /**
     * Spacing also doubles as the left and right padding, so the row has equal gaps at both edges
     * and between covers.
     */
    private final int _horizontalSpacing;
    private final int _verticalSpacing;
    private final int _paddingLeft;
    private final int _paddingRight;

    private List<CoverView> _coverViews;

    /**
     * Creates a new row with one cover view per column.
     * @param context the context used to inflate the cover views
     *
     */
    public CoverGroup(final Context context, final int numColumns, final int horizontalSpacing,
                      final int verticalSpacing,
                      final PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator,
                      final FolioPreviewProvider folioPreviewProvider)
    {
        super(context);

        _numColumns = numColumns;
        // Every column gets its cover once here; getCoverView relies on index staying below
        // numColumns.
        _coverViews = new ArrayList<CoverView>(_numColumns);
        _previewProvider = folioPreviewProvider;

        _horizontalSpacing = horizontalSpacing;
        _verticalSpacing = verticalSpacing;

        _paddingLeft = horizontalSpacing;
        _paddingRight = horizontalSpacing;
        
        for(int i = 0; i < numColumns; ++i)
        {
	        // Covers are inflated without a parent, so their layout params come from this group's
	        // measuring, not from XML.
	        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final CoverView cover = (CoverView)inflater.inflate(R.layout.view_folio_cover, null);
	        cover.setLoadPriorityGenerator(loadPriorityGenerator);
	        _coverViews.add(cover);            
	        addView(cover);
	    }
    }

    /**
     * Gets cover view in the specified column.
     * @param index column of the cover
     * @return the cover view in that column
     */
    public CoverView getCoverView(int index)
    {
        return _coverViews.get(index);
    }

    /**
     * Get the number of columns in the group.
     * @return number of columns in the group.
     */
    public int getNumColumns()
    {
        return _numColumns;
    }

    /**
     * Get the "guaranteed" width of a cover.  The actual space occupied by the view may be larger to
     * preseve their aspect ratio.
     * @return {@link #_coverWidth}
     */
    public int getCoverWidth()
    {
        return _coverWidth;
    }

    /**
     * Covers are bottom-aligned: each sits _verticalSpacing above the bottom, so shorter covers
     * leave space at the top.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Starting left position
        int left = _paddingLeft;

        for(int i = 0; i < _numColumns; ++i)
        {
            // Get the cover at the current column.
            final CoverView coverView = getCoverView(i);

            // Set the cover to be in the correct spot. The width/height need to be measured now
            // that forcelayout has been called.
            coverView.layout(left, getMeasuredHeight() - coverView.getMeasuredHeight() - _verticalSpacing,
                    left + coverView.getMeasuredWidth(), this.getMeasuredHeight() - _verticalSpacing);

            // Move next column to the right by the known cover width.
            left += _coverWidth + _horizontalSpacing;
        }
    }

    /**
     * Example: width 1000, spacing 20, 4 columns gives (1000 - 60 - 40) / 4 = 225 per cover;
     * integer division drops any remainder.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Determine the new width available for the covers
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        //Determine the cover width
        _coverWidth = (width
                - (_horizontalSpacing * (_numColumns - 1))
                - _paddingLeft
                - _paddingRight) / _numColumns;

        // Tells the preview provider the new portrait width so it can cache previews at that size.
        if (_coverDimension.width != _coverWidth)
        {
            //cover dimension have changed: notify the needs of covers
            //assumes portrait covers by default
             _previewProvider.setPortraitWidthToCache(_coverWidth);
        }

        // The height of the CoverGroup will be driven by the covers. Start it off using the cover
        // height they must be measured one by one (see below).
        int tallestCoverHeight = 0;

        // Each cover is measured at exactly the cover width with free height, so the row's height
        // is the tallest cover plus the spacing.
        for(int i = 0; i < _numColumns; ++i)
        {
            // Get the cover at the current column.
            final CoverView coverView = getCoverView(i);

            // Set the cover width that is now available after accounting for the various margins
            coverView.setCoverWidth(_coverWidth);

            // The exact size of the cover isn't known until it calculates its size for the new
            // width. Force a layout change and ask around how tall it ended up being.
            coverView.forceLayout();

            // Calculated the new layout for the cover. Trigger onMeasure() which should ask this View
            // how big it should be.
            coverView.measure(MeasureSpec.makeMeasureSpec(_coverWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // The height of the row is based off the tallest cover. Record the height of this column
            // if it is taller than any other column we've seen.
            if (coverView.getMeasuredHeight() > tallestCoverHeight)
            {
                tallestCoverHeight = coverView.getMeasuredHeight();
            }
        }

        // The spacing added here is the gap that onLayout leaves under the covers.
        setMeasuredDimension(width, _verticalSpacing + tallestCoverHeight);
    }
}
