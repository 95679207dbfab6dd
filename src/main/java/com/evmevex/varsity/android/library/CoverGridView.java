/*
 * Lays out the library as a list whose rows each hold several covers. onMeasure picks the column
 * count from the measured width and the orientation and passes it to CoverAdapter. At construction
 * the view injects its services, reads its spacing attributes and adds header views: an optional
 * entitlement banner and a spacer. The banner's visibility follows the LibraryModel sign-in state
 * through a change handler on the model's signal, which is removed when the view leaves the
 * window.
 */
package com.evmevex.varsity.android.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.model.PropertyChange;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.utils.AssetUtils;
import com.evmevex.varsity.android.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView
{
	private int _verticalSpacing = 0;
	private int _horizontalSpacing = 0;
	private float _dpiMultiplier;
	private Context _context;
	private AttributeSet _attrs;
	private CoverAdapter _adapter;
	@Inject LibraryModel _libraryModel;
	@Inject DeviceUtils _deviceUtils;
	@Inject SettingsService _settingsService;
	@Inject AssetUtils _assetUtils;
	private EntitlementBannerView _entitlementBanner;
	private boolean _bannerAvailable = false;
	private Boolean _bannerAutoHide;
	
	public CoverGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
		_context = context;
		_attrs = attrs;
		processAttributes();
		// This scales the physical horizontal dpi to the 160 dpi baseline, so at 320 xdpi the
		// multiplier is 2.0.
		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
		_libraryModel.getChangedSignal().add(_changeHandler);
	}
	
	public CoverGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
		_context = context;
		_attrs = attrs;
		processAttributes();
		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
		_libraryModel.getChangedSignal().add(_changeHandler);
	}
	
	private void processAttributes() 
	{
		
		// This must run after injection because it reads the injected settings and asset services.
		// Headers are added here, before any adapter is set.
		_bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
		_bannerAvailable = _assetUtils.evaluateBannerAvailability();
		TypedArray array = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
		_horizontalSpacing = array.getDimensionPixelOffset(R.styleable.CoverGridView_android_horizontalSpacing, 0);  
		_verticalSpacing = array.getDimensionPixelOffset(R.styleable.CoverGridView_android_verticalSpacing, 0);
		addHeaders();
		
		array.recycle();
	}
	
	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// An adapter of any other type is dropped without being set, since the column logic needs
		// a CoverAdapter.
		if(adapter instanceof CoverAdapter)
		{
			((CoverAdapter) adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
			super.setAdapter(adapter);
			_adapter = (CoverAdapter) adapter;
		}
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		_libraryModel.getChangedSignal().add(_changeHandler);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// The model outlives the screen, so the view stops listening to it while it is off screen.
		_libraryModel.getChangedSignal().remove(_changeHandler);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Measured pixels are converted to 160 dpi units: 1080 px at a 2.0 multiplier is 540,
		// which gives 3 columns in portrait and 4 in landscape.
		float screenWidthAt160Dpi = getMeasuredWidth() / _dpiMultiplier;
		
		if(_adapter != null)
		{
			// Landscape has more, narrower bands, giving 2 to 6 columns against 1 to 4 in
			// portrait. setNumColumns ignores an unchanged count, so repeated measures do not
			// refresh the list.
			if(_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT)
			{
				if(screenWidthAt160Dpi < 300)
				{
					_adapter.setNumColumns(1);
				}			
				else if(screenWidthAt160Dpi < 512)
				{
					_adapter.setNumColumns(2);
				}			
				else if(screenWidthAt160Dpi < 1024)
				{
					_adapter.setNumColumns(3);
				}
				else
				{
					_adapter.setNumColumns(4);
				}
			}
			else
			{
				if(screenWidthAt160Dpi < 400)
				{
					_adapter.setNumColumns(2);
				}			
				else if(screenWidthAt160Dpi < 500)
				{
					_adapter.setNumColumns(3);
				}
				else if(screenWidthAt160Dpi < 700)
				{
					_adapter.setNumColumns(4);
				}
				else if(screenWidthAt160Dpi < 1024)
				{
					_adapter.setNumColumns(5);
				}
				else
				{
					_adapter.setNumColumns(6);
				}
			}
		}				
	}
	
	private void addHeaders()
	{
		addEntitlementBanner();
		View view = new View(this.getContext());
		// The spacer's height equals the vertical spacing, leaving a gap of that size above the
		// first row.
		view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, _verticalSpacing));
		addHeaderView(view);
	}
	
    private void addEntitlementBanner () {
        if (entitlementBannerConfigured()) {
            LayoutInflater inflater  = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View bannerContainer = inflater.inflate(R.layout.entitlement_banner_container, null);
            _entitlementBanner = (EntitlementBannerView)bannerContainer.findViewById(R.id.entitlement_banner);
            // Once configured, the banner is added but starts hidden, so the header exists for the
            // change handler to show later even if the current sign-in state keeps it hidden.
            _entitlementBanner.setVisibility(View.GONE);
            addHeaderView(bannerContainer);
            if (canShowEntitlementBanner()) _entitlementBanner.setVisibility(View.VISIBLE);            
        }
    }
	
	private boolean canShowEntitlementBanner() {
		// The banner shows when it is configured and the user is signed out or auto-hide is not
		// on; a null setting counts as not hiding.
		return entitlementBannerConfigured() && (!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide);
	}
	
	private boolean entitlementBannerConfigured() {
		return _bannerAvailable && !_settingsService.isAdobeContentViewer();
	}
	
	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes) {            
        	for (PropertyChange<LibraryModel> change : changes) {
        		// Only isSignedIn changes are acted on, and only when the wanted visibility
        		// differs from the current one, so matching states post nothing.
        		if (change.getPropertyName().equals("isSignedIn") && canShowEntitlementBanner() != isShowingEntitlementBanner()) {
		            // Runs on the UI thread via post, and applies the wanted state as it is then.
		            post(new Runnable() {
		                @Override
		                public void run() {
		                	_entitlementBanner.setVisibility(canShowEntitlementBanner() ? View.VISIBLE : View.GONE);
		                }
		            });
        		}
        	}
        }
    };
    
    private boolean isShowingEntitlementBanner() {
    	// The configured check comes first because _entitlementBanner is inflated only when the
    	// banner is configured.
    	return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != View.GONE;
    }
}
