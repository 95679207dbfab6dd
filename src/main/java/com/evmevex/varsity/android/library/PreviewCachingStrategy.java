package com.evmevex.varsity.android.library;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.library.preview.FolioPreviewProvider;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Orientation;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls which covers should be cached to disk and in memory based on the state of the user interface.
 */
public class PreviewCachingStrategy extends DataSetObserver implements View.OnLayoutChangeListener, AbsListView.OnScrollListener {
    private final FolioPreviewProvider _previewProvider;
    private final CoverGridView _view;
    /**
     * -1 means no window applied yet, which forces the next update.
     */
    private int _lastMemoryUpdatePosition = -1;
    private int _lastDiskUpdatePosition = -1;

    /**
     * Create an initial caching strategy around the provided view.
     * @param view The owning {@link android.widget.GridView}.
     * @param previewProvider The preview provider for which this caching strategy is acting upon.
     */
    public PreviewCachingStrategy (CoverGridView view, FolioPreviewProvider previewProvider) {
        _previewProvider = previewProvider;
        // Covers in this grid are portrait, so that orientation is prefetched first.
        _previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);
        _view = view;
        _view.addOnLayoutChangeListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the scroll event itself is of interest.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @SuppressWarnings("unchecked")
    private void updateCachingWindows(int startPos, int visibleItemCount, int totalItemCount) {
        // Skips empty lists and nothing-visible states, where the windows would be meaningless.
        if (visibleItemCount > 0 && totalItemCount > 0) {
            // Only adjust the in-memory cache when the first visible position has changed.
            if (_lastMemoryUpdatePosition != startPos) {
                // Inflate the memory window slightly
                final int startPadding = 8;
                // Example: first visible 20, 6 visible, 100 items gives memory window 12..33.
                final int start = Math.max(0, startPos - startPadding);
                final int end = Math.max(0, Math.min(totalItemCount - 1, startPos + visibleItemCount - 1 + 8));

                // Collect the folios of every row in the window; each adapter item is a list of folios
                ArrayList<Folio> visibleFolios = new ArrayList<>(end - start + 1);
                for (int position = start; position <= end; position++) {
                    // Each adapter item is a row of folios; null rows are skipped.
                    final List<Folio> folios = (List<Folio>) _view.getItemAtPosition(position);
                    if (folios != null) {
                        visibleFolios.addAll(folios);
                    }
                }
                _previewProvider.setFoliosToCacheInMemory(visibleFolios);
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "In-memory cache adjusted to window: (%d, %d)", start, end);
                _lastMemoryUpdatePosition = startPos;
            }

            // Only adjust the on-disk cache if there have been at least a certain number of cells since
            // we last check. Disk cache updates are more expensive than memory cache updates so we should
            // throttle them so we spend less time manipulating the disk.
            if (_lastDiskUpdatePosition == -1 || Math.abs(_lastDiskUpdatePosition - startPos) >= 250) {
                // Inflate the disk window slightly
                final int startPadding = 500;
                // With a 500-row pad the disk window usually spans most of the list; it is
                // refreshed only after moving 250 rows.
                final int start = Math.max(0, startPos - startPadding);
                final int end = Math.max(0, Math.min(totalItemCount - 1, startPos + visibleItemCount - 1 + 500));

                // Collect the folios of every row in the window; each adapter item is a list of folios
                final ArrayList<Folio> visibleFolios = new ArrayList<>(end - start + 1);
                for (int position = start; position <= end; position++) {
                    final List<Folio> folios = (List<Folio>) _view.getItemAtPosition(position);
                    if (folios != null) {
                        visibleFolios.addAll(folios);
                    }
                }
                _previewProvider.setFoliosToCacheOnDisk(visibleFolios);
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "On-disk cache adjusted to window: (%d, %d)", start, end);
                _lastDiskUpdatePosition = startPos;
            }
        }
    }

    /**
     * Clearing both markers makes the next update rebuild both windows.
     */
    private void invalidateCurrentCachingWindow() {
        // Reset cached values
        _lastDiskUpdatePosition = -1;
        _lastMemoryUpdatePosition = -1;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Determine the number of cells that is currently visible
        int visibleItemCount = _view.getLastVisiblePosition() - _view.getFirstVisiblePosition() + 1;

        // When the number of columns change the visible items also change. The cache needs to reflect the new
        // cells that are visible.
        if (visibleItemCount > 0) {
            invalidateCurrentCachingWindow();
            // Uses the adapter's row count, the same units as the scroll callbacks.
            this.updateCachingWindows(_view.getFirstVisiblePosition(), visibleItemCount, _view.getAdapter().getCount());
        }
    }
}
