/*
 * Feeds a list view with rows of folio covers, grouping the folio list into rows of _numColumns
 * items so that each list position is one CoverGroup. The folios come from LibraryViewModel. A
 * handler on the model's changed signal swaps in its displayable folios on the UI thread.
 * Filtering only asks the model to recompute that list, so new results arrive through the same
 * handler. CoverGridView sets the spacing and the column count on this adapter.
 */
package com.evmevex.varsity.android.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.evmevex.varsity.android.library.model.LibraryViewModel;
import com.evmevex.varsity.android.library.preview.FolioPreviewProvider;
import com.evmevex.varsity.android.library.preview.PreviewLoadPriority;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.signal.Signal;

import java.util.List;

public class CoverAdapter extends BaseAdapter implements Filterable
{
	private final Activity _activity;		
	private List<Folio> _folioList = null;
	private CoverFilter _coverFilter = null;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
	
	FolioPreviewProvider _previewProvider;
	private int _numColumns = 1;
	private int _verticalSpacing;
	private int _horizontalSpacing;
	private LibraryViewModel _libraryViewModel;
	private final Signal.Handler<Void> _changeHandler;
	
	public CoverAdapter(final Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider previewProvider, List<Folio> folioList)
	{
		_previewProvider = previewProvider;
		_activity = activity;
		_folioList = folioList;
		_libraryViewModel = libraryViewModel;
		
		_changeHandler = new Signal.Handler<Void>() 
		{
			@Override
			public void onDispatch(Void v) 
			{
				setFolioList(libraryViewModel.getDisplayableFolios());
			}
		};
		
		libraryViewModel.getChangedSignal().add(_changeHandler);
		
		// One priority generator, tagged IN_VIEW, is shared by every CoverGroup this adapter
		// creates.
		_loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
	}
	
	public void setNumColumns(int numColumns)
	{
		// Zero or negative counts are ignored, which keeps the division in getCount valid, and an
		// unchanged count skips a needless refresh.
		if(numColumns > 0 && _numColumns != numColumns)
		{
			_numColumns = numColumns;
			notifyDataSetChanged();
		}
	}
	
	public void setSpacing(int horizontalSpacing, int verticalSpacing)
	{
		_verticalSpacing = verticalSpacing;
		_horizontalSpacing = horizontalSpacing;
	}
	
	@Override
	public int getCount() 
	{
		// Rows are rounded up so a partial last row still shows: 7 folios in 3 columns give
		// ceil(7/3) = 3 rows.
		return (int) (_folioList == null ? 0 : Math.ceil((double)_folioList.size() / _numColumns));
	}
	
	@Override
	public int getViewTypeCount() 
	{
		return 1;
	}

	@Override
	public Object getItem(int position) 
	{
		// Row 2 with 3 columns and 7 folios gives start 6 and end min(9, 7) = 7, so the sublist
		// holds one folio.
		int start = _numColumns * position;
		int end = Math.min(start + _numColumns, _folioList.size());
		return _folioList == null ? null : _folioList.subList(start, end);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		CoverGroup coverGroup;
		
		// A recycled row is reused only if it was built for the current column count; otherwise a
		// new group is made, so the column indices below stay in range.
		if(!(convertView instanceof CoverGroup) || ((CoverGroup) convertView).getNumColumns() != _numColumns) 
		{
			coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing, _loadPriorityGenerator, _previewProvider);
		} 
		else 
		{
			coverGroup = (CoverGroup) convertView;
		}
		
		for(int column = 0; column < _numColumns; column++)
		{
			int folioIndex = (_numColumns * position) + column; 
			
			CoverView coverView = coverGroup.getCoverView(column);
			
			// Slots past the end of the list in the last row are set to null, so a recycled cover
			// does not keep showing an old folio.
			if(folioIndex < _folioList.size())
			{
				coverView.setFolio(_folioList == null ? null : _folioList.get(folioIndex));
			}
			else
			{
				coverView.setFolio(null);
			}
		}
		
		return coverGroup;
	}
	
	private void setFolioList(final List<Folio> folioList)
	{
		_activity.runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	// This runs on the UI thread because adapter change notifications belong there.
            	// equals compares list contents, so an equal new list skips the refresh, and a
            	// null list is ignored.
            	if(folioList != null && !folioList.equals(_folioList))
        		{
        			_folioList = folioList;
        			notifyDataSetChanged();
        		}
            }
        }); 
	}
	
	@Override
	public Filter getFilter() 
	{
		if(_coverFilter == null)
		{
			_coverFilter = new CoverFilter();
		}
		
		return _coverFilter;
	}
	
	private class CoverFilter extends Filter
	{
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) 
		{
 			//Do nothing.
		}
	 
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// The view model refreshes its folios; the change handler updates the list.
			_libraryViewModel.updateDisplayableFolios();
			
			return null;
		}
	}
}
