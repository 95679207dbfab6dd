/*
 * Shows the library as a grid of folio covers, keeps its options menu and info panel in step with
 * sign-in and subscription state, and starts library updates. Handlers are added to the library
 * model, network and authentication signals in onCreate and removed in onDestroy. Those handlers
 * may fire off the UI thread, so every view change they make is posted through runOnUiThread. The
 * handlers share _libraryUpdateNeeded with onStart: onStart sets it, and only a completed
 * LibraryUpdate clears it. While it is set, a regained network connection triggers another update.
 * The preview caching strategy exists only between onStart and onStop.
 */
package com.evmevex.varsity.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;
import com.evmevex.varsity.android.analytics.TrackerServiceUtils;
import com.evmevex.varsity.android.auth.AuthenticationProvider;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.library.CoverAdapter;
import com.evmevex.varsity.android.library.CoverGridView;
import com.evmevex.varsity.android.library.LibraryInfoView;
import com.evmevex.varsity.android.library.PreviewCachingStrategy;
import com.evmevex.varsity.android.library.PreviewCachingStrategyFactory;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.model.LibraryViewModel;
import com.evmevex.varsity.android.library.operation.LibraryUpdate;
import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationState;
import com.evmevex.varsity.android.library.operation.SignOut;
import com.evmevex.varsity.android.library.operation.Subscribe;
import com.evmevex.varsity.android.library.operation.exceptions.DistributionException;
import com.evmevex.varsity.android.library.operation.exceptions.PurchasingException;
import com.evmevex.varsity.android.library.preview.FolioPreviewProvider;
import com.evmevex.varsity.android.library.settings.SettingsActivity;
import com.evmevex.varsity.android.model.PropertyChange;
import com.evmevex.varsity.android.placeholder.SdcardBrowserActivity;
import com.evmevex.varsity.android.purchasing.PurchasingService;
import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.utils.AlertUtils;
import com.evmevex.varsity.android.utils.DeviceUtils;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;
import com.evmevex.varsity.android.utils.NetworkUtils;
import com.evmevex.varsity.android.utils.PdfUtils;
import com.evmevex.varsity.android.utils.PreferencesService;
import com.evmevex.varsity.android.utils.UriUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

public class NativeLibraryFragment extends Fragment
{
   /**
    * Filled by the application graph in the constructor. They are package-private so the inject
    * adapter in this package can assign them directly.
    */
   @Inject PreviewCachingStrategyFactory _cachingStrategyFactory;
   @Inject LibraryModel _libraryModel;
   @Inject LibraryViewModel _libraryViewModel;
   @Inject ExternalIntentHandler _externalIntentHandler;
   @Inject DeviceUtils _deviceUtils;
   @Inject SettingsService _settingsService;
   @Inject PurchasingServiceFactory _purchasingServiceFactory;
   @Inject FolioPreviewProvider _previewProvider;
   @Inject AuthenticationProvider _authenticationProvider;
   @Inject BackgroundExecutor _executor;
   @Inject NetworkUtils _networkUtils;
   @Inject BitmapFactory _bitmapFactory;
   @Inject ThreadUtils _threadUtils;
   @Inject PreferencesService _preferencesService;
   @Inject TrackerServiceUtils _trackerServiceUtils;
   @Inject AlertUtils _alertUtils;

   /**
    * Non-null only between onStart and onStop. It is registered on the grid both as data-set
    * observer and scroll listener.
    */
   private PreviewCachingStrategy _cachingStrategy = null;
   /**
    * True from each onStart until a LibraryUpdate finishes in the COMPLETED state. While true, the
    * network handler retries the update when a connection appears.
    */
   private boolean _libraryUpdateNeeded = true;
   /**
    * Set at the end of onCreateOptionsMenu. workaroundMenuPrerendering does nothing until it is
    * set.
    */
   private boolean _optionsMenuCreated = false;
   /**
    * Both search fields are set only through the filter branch of onCreateOptionsMenu, and stay
    * null otherwise.
    */
   private SearchView _searchView;
   private MenuItem _searchItem;
   /**
    * A constant false, so onCreateOptionsMenu always removes the search item and does not call
    * setupSearchView.
    */
   private final boolean _folioFilterOn = false;

   // Views
   private ProgressBar _progressBar;
   private CoverGridView _gridView;
   /**
    * Inflated only in content viewer mode and null otherwise. setupLibraryInfoView checks the same
    * setting before touching it.
    */
   private LibraryInfoView _libraryInfoView;

   public NativeLibraryFragment()
   {
      // Injecting in the constructor means every service is ready before onCreate registers
      // handlers. Retaining the instance keeps the fragment across activity recreation, so
      // onCreate and onDestroy bracket its whole life, while onCreateView runs again for each new
      // activity.
      MainApplication.getApplication().getApplicationGraph().inject(this);
      setRetainInstance(true);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);

      // The library model's changed signal gets two handlers here. Each of the four additions is
      // matched by a removal in onDestroy.
      _libraryModel.getChangedSignal().add(_libraryChangeHandler);
      _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
      _authenticationProvider.getAuthenticationChangedSignal().add(_authChangeHandler);
      _libraryModel.getChangedSignal().add(_subscribedChangeHandler);
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // Removes the same handler objects added in onCreate. Without this, the model, network and
      // authentication signals would keep calling into a destroyed fragment.
      _libraryModel.getChangedSignal().remove(_libraryChangeHandler);
      _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
      _authenticationProvider.getAuthenticationChangedSignal().remove(_authChangeHandler);
      _libraryModel.getChangedSignal().remove(_subscribedChangeHandler);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // attachToRoot is false because the framework attaches the returned view itself.
      View root = inflater.inflate(R.layout.activity_library_native, container, false);

      _progressBar = (ProgressBar)root.findViewById(R.id.libraryProgressBar);
      _progressBar.setIndeterminate(true);

      _gridView = (CoverGridView)root.findViewById(R.id.libraryGridView);

      if (_settingsService.isAdobeContentViewer())
      {
         // Add the library info layout to its container
         inflater.inflate(2130903054, (FrameLayout)root.findViewById(2131099662));

         _libraryInfoView = (LibraryInfoView)root.findViewById(R.id.libraryInfoView);
         _libraryInfoView.setOnLinkClickListener(_onLinkClickListener);

         // Sets the initial visibility, which the auth and operation-done handlers later refresh.
         setupLibraryInfoView();
      }

      // The adapter starts from the current displayable folios. The asynchronous update then
      // refreshes that list after the adapter is in place.
      CoverAdapter adapter = new CoverAdapter(getActivity(), _libraryViewModel, _previewProvider, _libraryViewModel.getDisplayableFolios());
      _libraryViewModel.updateDisplayableFoliosAsync();
      _gridView.setAdapter(adapter);

      return root;
   }

   @Override
   public void onStart()
   {
      super.onStart();

      // Always update the library in onStart.
      _libraryUpdateNeeded = true;

      // Don't update if an update is already in progress.
      if (_libraryModel.getCurrentStateChangingOperation() == null)
      {
         _libraryModel.update();
      }

      // onCreateView always runs before onStart, so _gridView is set here. A new strategy is
      // created on every start, and onStop undoes both registrations.
      _cachingStrategy = _cachingStrategyFactory.create(_gridView);
      _gridView.getAdapter().registerDataSetObserver(_cachingStrategy);
      _gridView.setOnScrollListener(_cachingStrategy);
   }

   @Override
   public void onResume()
   {
      super.onResume();

      Boolean showOptInDialog = _settingsService.getBoolean("Analytics/ShowOptInDialog");
      // The settings value may be null, which counts as off. The prompt appears only when the
      // setting is true and the user has never chosen: a stored true or false preference
      // suppresses it.
      if (showOptInDialog != null && showOptInDialog && _preferencesService.getBoolean(R.string.preference_analytics_enabled) == null)
      {
         _trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
      }
   }

   @Override
   public void onStop()
   {
      super.onStop();
      // Must unregister the exact instance registered in onStart before the field is cleared, or
      // the adapter would keep notifying a discarded strategy.
      _gridView.getAdapter().unregisterDataSetObserver(_cachingStrategy);
      _gridView.setOnScrollListener(null);
      _cachingStrategy = null;

      // Drops cached previews and bitmap resources while the library is not visible.
      _previewProvider.stopCachingAndClearMemoryCache();

      _bitmapFactory.releaseResources(false);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
   {
      super.onCreateOptionsMenu(menu, inflater);
      // Inflates the full menu and then removes every item that does not apply to this
      // configuration.
      inflater.inflate(R.menu.library_menu, menu);

      // Remove sign in/out if there is no integrator id but an account id
      boolean integratorIdEmpty = Strings.isNullOrEmpty(_settingsService.getString("IntegratorId"));
      // Example: IntegratorId empty and AccountId set removes sign-in. When both are empty, or
      // IntegratorId is set, the item stays.
      boolean accountIdNotEmpty = !Strings.isNullOrEmpty(_settingsService.getString("AccountId"));
      if (integratorIdEmpty && accountIdNotEmpty)
      {
         menu.removeItem(R.id.menu_library_sign_in);
      }

      // Remove subscribe if no subscription product id
      if (Strings.isNullOrEmpty(_settingsService.getString("Marketplace/Amazon/DefaultSubscription")))
      {
         menu.removeItem(R.id.menu_library_subscribe);
      }

      String privacyUrl = _settingsService.getString("PrivacyPolicyUrl");
      // The item survives only when isUriValid is true and isFileUriValid is false. Any other
      // result removes it.
      if (!UriUtils.isUriValid(privacyUrl) || UriUtils.isFileUriValid(privacyUrl))
      {
         menu.removeItem(R.id.menu_library_privacy_policy);
      }

      // These three items are always removed here, so their branches in onOptionsItemSelected are
      // not reached from this menu.
      menu.removeItem(R.id.menu_my_library_update_library);
      menu.removeItem(R.id.menu_library_engrave_render_time);
      menu.removeItem(R.id.menu_library_sdcard);

      Boolean showOptInDialog = _settingsService.getBoolean("Analytics/ShowOptInDialog");
      // Shown only when the setting is explicitly true; null or false removes it.
      if (showOptInDialog == null || !showOptInDialog)
      {
         menu.removeItem(R.id.menu_library_analytics);
      }

      if(_folioFilterOn){
         _searchItem = menu.findItem(R.id.menu_library_search);
         setupSearchView();
      }
      else {
         menu.removeItem(R.id.menu_library_search);
      }

      // From here on, signal handlers may invalidate the menu to refresh its titles and
      // visibility.
      _optionsMenuCreated = true;
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu)
   {
      super.onPrepareOptionsMenu(menu);

      // Update the sign-in/sign-out menu item title
      MenuItem signInItem = menu.findItem(R.id.menu_library_sign_in);

      // Null when onCreateOptionsMenu removed the item, so the title update is skipped.
      if (signInItem != null)
      {
         if (_libraryModel.isSignedIn())
         {
            signInItem.setTitle(getResources().getString(R.string.library_action_signout));
         }
         else
         {
            signInItem.setTitle(getResources().getString(R.string.library_action_signin));
         }
      }

      // Show the subscribe menu item only when not subscribed
      MenuItem subscribeItem = menu.findItem(R.id.menu_library_subscribe);

      // Visibility follows the model on every prepare, so a menu invalidation after a subscription
      // change hides the item.
      if (subscribeItem != null)
      {
         if (_libraryModel.isCurrentlySubscribed())
         {
            subscribeItem.setVisible(false);
         }
         else
         {
            subscribeItem.setVisible(true);
         }
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // The sign-in item toggles: it signs out when signed in, otherwise it opens authentication.
      // Every branch then falls through to the superclass result.
      if (item.getItemId() == R.id.menu_library_sign_in)
      {
         if (_libraryModel.isSignedIn())
         {
            _libraryModel.signOut();
         }
         else
         {
            showAuthentication();
         }
      }
      else if (item.getItemId() == R.id.menu_library_subscribe)
      {
         showSubscription();
      }
      else if (item.getItemId() == R.id.menu_library_privacy_policy)
      {
         Uri uri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
         _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
      }
      else if (item.getItemId() == R.id.menuMyLibShowAbout)
      {
         showAboutDialog();
      }
      else if (item.getItemId() == R.id.menu_library_sdcard)
      {
         Intent i = new Intent(getActivity(), SdcardBrowserActivity.class);
         startActivityForResult(i, 0);
      }
      else if (item.getItemId() == R.id.menu_my_library_update_library)
      {
         _libraryModel.update();
      }
      else if (item.getItemId() == R.id.menu_library_engrave_render_time)
      {
         // Flips a static flag shared by all PdfUtils users, not just this fragment.
         PdfUtils.engraveRenderedDuration = !PdfUtils.engraveRenderedDuration;
      }
      else if (item.getItemId() == R.id.menu_library_analytics)
      {
         Intent i = new Intent(getActivity(), SettingsActivity.class);
         // REORDER_TO_FRONT brings an existing SettingsActivity forward instead of stacking a
         // second one.
         i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         startActivityForResult(i, 0);
      }

      return super.onOptionsItemSelected(item);
   }

   public void showAuthentication()
   {
      // Does nothing when the host is not a LibraryActivity.
      if (getActivity() instanceof LibraryActivity)
      {
         ((LibraryActivity)getActivity()).showAuthentication();
      }
   }

   public void showSubscription()
   {
      // The activity is read on the calling thread and captured, so the background task uses the
      // activity current at the call.
      final LibraryActivity activity = (LibraryActivity)getActivity();
      _executor.execute(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               String subscriptionId = _settingsService.getString("Marketplace/Amazon/DefaultSubscription");
               PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();

               // Runs on the executor, off the UI thread. An ERROR response is only logged. Any
               // other response is handed to the model, whose Subscribe operation later reports
               // purchasing errors through _subscribeExceptionHandler.
               PurchasingService.PurchaseResponse response = purchasingService.purchase(activity, subscriptionId, "");
               if (response.response == PurchasingService.Response.ERROR)
               {
                  DpsLog.i(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
               }
               else
               {
                  _libraryModel.subscribe(subscriptionId, response);
               }
            }
            catch (Exception e)
            {
               // Exceptions thrown here are logged only; no alert reaches the user from this path.
               DpsLog.i(DpsLogCategory.PURCHASING, e, "Something went wrong while purchasing the subscription %s", _settingsService.getString("Marketplace/Amazon/DefaultSubscription"));
            }
         }
      });
   }

   private void showAboutDialog()
   {
      // Builds the app name, a blank line, and then the client version, or "v" plus the compact
      // viewer version when the client version is empty. In content viewer mode it also adds a
      // blank line and the legal text.
      String message = getResources().getString(R.string.about_app_name);
      message += "\n\n";

      String clientVersion = _deviceUtils.getClientVersion();
      if (!clientVersion.isEmpty())
      {
         message += clientVersion;
      }
      else
      {
         message += "v";
         message += MainApplication.VIEWER_VERSION.toCompactString();
      }

      if (_settingsService.isAdobeContentViewer())
      {
         message += "\n\n";
         message += getResources().getString(R.string.about_legal);
      }

      // Uses the application's current activity rather than getActivity, and logs an error instead
      // of showing anything when there is none.
      Activity currentActivity = MainApplication.getCurrentActivity();

      if (currentActivity != null)
      {
         new AlertDialog.Builder(currentActivity).setMessage(message).setPositiveButton(R.string.ok, null).show();
      }
      else
      {
         DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
      }
   }

   private void alert(final int messageId)
   {
      final Activity activity = getActivity();
      runOnUiThread(new Runnable()
      {
         @Override
         public void run()
         {
            // A message id of 0 means no message, so nothing is shown.
            if (messageId != 0)
            {
               new AlertDialog.Builder(activity).setMessage(messageId).setPositiveButton(R.string.ok, null).show();
            }
         }
      });
   }

   /**
    * Invalidates the options menu, but only after the initial menu has been
    * created via onCreateOptionsMenu.
    */
   private void workaroundMenuPrerendering()
   {
      if (_optionsMenuCreated)
      {
         runOnUiThread(new Runnable()
         {
            @Override
            public void run()
            {
               // Checked inside the posted task because the fragment may have left its activity by
               // the time it runs.
               if (getActivity() != null)
               {
                  getActivity().invalidateOptionsMenu();
               }
            }
         });
      }
   }

   private void setupLibraryInfoView()
   {
      if (_settingsService.isAdobeContentViewer())
      {
         // Visible only when signed out and the model has no folios. INVISIBLE still keeps the
         // view's layout space.
         if (!_authenticationProvider.isAuthenticated() && _libraryModel.getFolios().isEmpty())
         {
            _libraryInfoView.setVisibility(View.VISIBLE);
         }
         else
         {
            _libraryInfoView.setVisibility(View.INVISIBLE);
         }
      }
   }

   private void runOnUiThread(Runnable r)
   {
      // All view changes triggered by signals go through here.
      _threadUtils.runOnUiThread(r);
   }

   private LibraryInfoView.OnLinkClickListener _onLinkClickListener = new LibraryInfoView.OnLinkClickListener()
   {
      @Override
      public void onClick(String address)
      {
         // The "acv:signIn" address opens authentication. Every other address is opened as an
         // ACTION_VIEW intent.
         if (address.equals("acv:signIn"))
         {
            showAuthentication();
         }
         else
         {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(address));
            startActivity(intent);
         }
      }
   };

   private final Signal.Handler<List<PropertyChange<LibraryModel>>> _libraryChangeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
   {
      @Override
      public void onDispatch(List<PropertyChange<LibraryModel>> propertyChanges)
      {
         for (PropertyChange<LibraryModel> propertyChange : propertyChanges)
         {
            // Tracks the start of each operation: update, sign-out and subscribe show the progress
            // bar and subscribe once to that operation's completion.
            if (propertyChange.getPropertyName().equals("currentStateChangingOperation"))
            {
               // Reads the operation from the model instead of the change event. When the property
               // has changed to null, neither instanceof test matches and nothing happens.
               final Operation libraryOperation = _libraryModel.getCurrentStateChangingOperation();
               if (libraryOperation instanceof LibraryUpdate || libraryOperation instanceof SignOut || libraryOperation instanceof Subscribe)
               {
                  // addOnce detaches the handler after its first call, so each operation hides the
                  // progress bar exactly once.
                  libraryOperation.getWorkDoneSignal().addOnce(_libraryOperationDoneHandler);
                  runOnUiThread(new Runnable()
                  {
                     public void run()
                     {
                        _progressBar.setVisibility(View.VISIBLE);
                     }
                  });
               }

               if (libraryOperation instanceof Subscribe)
               {
                  Subscribe subscribeOperation = (Subscribe)libraryOperation;
                  // Subscribe operations get a second one-shot handler that turns a purchasing
                  // failure into an alert.
                  subscribeOperation.getWorkDoneSignal().addOnce(_subscribeExceptionHandler);
               }
            }

            if (propertyChange.getPropertyName().equals("isCurrentlySubscribed"))
            {
               workaroundMenuPrerendering();
            }
         }
      }
   };

   private final Signal.Handler<Operation<Void>> _subscribeExceptionHandler = new Signal.Handler<Operation<Void>>()
   {
      @Override
      public void onDispatch(Operation<Void> operation)
      {
         Throwable throwable = operation.getThrowable();
         if (throwable instanceof PurchasingException)
         {
            final PurchasingException purchasingException = (PurchasingException)throwable;
            // The exception supplies the alert's message id. alert skips the dialog when that id
            // is 0.
            alert(purchasingException.getAlertMessageId());
         }
      }
   };

   private final Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>()
   {
      @Override
      public void onDispatch(NetworkInfo networkInfo)
      {
         // A null NetworkInfo or a disconnected network is ignored. An update starts only while no
         // earlier update has completed and no other state-changing operation is running.
         if (_libraryUpdateNeeded && networkInfo != null && networkInfo.isConnected())
         {
            Operation stateChangingOperation = _libraryModel.getCurrentStateChangingOperation();
            if (stateChangingOperation == null)
            {
               _libraryModel.update();
            }
         }
      }
   };

   private final Signal.Handler<Operation<Void>> _libraryOperationDoneHandler = new Signal.Handler<Operation<Void>>()
   {
      @Override
      public void onDispatch(Operation<Void> operation)
      {
         if (operation instanceof LibraryUpdate)
         {
            // Only a LibraryUpdate that reaches COMPLETED clears the flag. A failed update leaves
            // it set so the next connection retries.
            if (operation.getState() == OperationState.COMPLETED)
            {
               _libraryUpdateNeeded = false;
            }
            else
            {
               Throwable throwable = operation.getThrowable();
               if (throwable instanceof DistributionException)
               {
                  DistributionException distributionException = (DistributionException)throwable;
                  // A rejected ticket during an update signs the user out.
                  if (distributionException.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
                  {
                     _libraryModel.signOut();
                  }
               }
            }
         }

         // Runs for every operation this handler was attached to, so the progress bar is hidden
         // after update, sign-out and subscribe alike, and the info panel is re-evaluated.
         runOnUiThread(new Runnable()
         {
            public void run()
            {
               _progressBar.setVisibility(View.INVISIBLE);
               setupLibraryInfoView();
            }
         });
      }
   };

   private Signal.Handler<Boolean> _authChangeHandler = new Signal.Handler<Boolean>()
   {
      @Override
      public void onDispatch(Boolean isAuthenticated)
      {
         // The sign-in item's title depends on authentication, so the menu is refreshed along with
         // the info panel.
         workaroundMenuPrerendering();
         runOnUiThread(new Runnable()
         {
            @Override
            public void run()
            {
               setupLibraryInfoView();
            }
         });
      }
   };

   private Signal.Handler<List<PropertyChange<LibraryModel>>> _subscribedChangeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
   {
      @Override
      public void onDispatch(List<PropertyChange<LibraryModel>> propertyChanges)
      {
         for (PropertyChange<LibraryModel> propertyChange : propertyChanges)
         {
            if (propertyChange.getPropertyName().equals("isCurrentlySubscribed"))
            {
               // Refreshes the menu so onPrepareOptionsMenu can show or hide the subscribe item.
               workaroundMenuPrerendering();
            }
         }
      }
   };

   private void setupSearchView()
   {
      // getActionView may return null, in which case no listeners are set.
      _searchView = (SearchView)_searchItem.getActionView();
      if (_searchView != null)
      {
         _searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
         {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
               // Collapses the search only when focus is lost with an empty query. setQuery with
               // false clears the text without submitting it.
               if (!hasFocus && (_searchView.getQuery() == null || _searchView.getQuery().length() == 0))
               {
                  _searchItem.collapseActionView();
                  _searchView.setQuery("", false);
               }
            }
         });

         _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
         {
            @Override
            public boolean onQueryTextChange(String query)
            {
               // Filters on every keystroke. Returning true marks the event as handled.
               informAdapterToProcessFilter(query);
               return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
               informAdapterToProcessFilter(query);

               // After a submit, the soft keyboard is hidden so the filtered grid is visible.
               InputMethodManager imm = (InputMethodManager)MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);

               return true;
            }
         });
      }
   }

   private void informAdapterToProcessFilter(String query)
   {
      // Pass the constraint to the library view model
      _libraryViewModel.setFilterConstraint(query);

      // Get the adapter of the grid view
      ListAdapter listAdapter = _gridView.getAdapter();

      // The grid may wrap its adapter in a HeaderViewListAdapter, so it is unwrapped to reach the
      // CoverAdapter.
      if (listAdapter instanceof HeaderViewListAdapter)
      {
         listAdapter = ((HeaderViewListAdapter)listAdapter).getWrappedAdapter();
      }

      if (listAdapter instanceof CoverAdapter)
      {
         // Filter.filter runs asynchronously and publishes its results later. The constraint is
         // stored in the view model first, so it is already set when filtering runs.
         Filter filter = ((CoverAdapter)listAdapter).getFilter();

         // Filter the adapter's list with the constraint
         filter.filter(query);
      }
   }
}
