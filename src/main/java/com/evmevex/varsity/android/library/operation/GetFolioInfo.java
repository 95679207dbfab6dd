/*
 * Looks up one folio by product id, refreshes it from the distribution service, the purchasing
 * store and the entitlement service, and merges the result into the library model. doWork first
 * loads any matching Folio row from the database. It then fetches and validates the server
 * descriptor, reconciles store receipts by registering single purchases and adding, updating or
 * removing subscriptions, and applies entitlement and store price and description. Finally it
 * updates or creates the Folio and persists the library. checkForInterruption is called between
 * these stages so that a cancelled run stops early. _existingFolio carries the outcome and is
 * exposed through getFolio.
 */
package com.evmevex.varsity.android.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.evmevex.varsity.android.LibraryActivity;
import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.entitlement.Entitlement;
import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.exceptions.DistributionException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.FolioFactory;
import com.evmevex.varsity.android.model.Subscription;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.purchasing.Product;
import com.evmevex.varsity.android.purchasing.PurchasingServiceFactory;
import com.evmevex.varsity.android.purchasing.Receipt;
import com.evmevex.varsity.android.utils.HttpUtils;
import com.evmevex.varsity.android.utils.RenditionUtils;

import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Gets information about a single folio.
 */
public class GetFolioInfo extends Operation<Void>
{
	/**
	 * These seven fields must be filled by the inject adapter before doWork runs; doWork uses them
	 * without null checks.
	 */
	@Inject
	PersistenceManager _persistenceManager;

	@Inject
	PurchasingServiceFactory _purchasingServiceFactory;

	@Inject
	EntitlementService _entitlementService;

	@Inject
	RenditionUtils _renditionUtils;

	@Inject
	DistributionService _distributionService;

	@Inject
    FolioFactory _folioFactory;

	@Inject
	SettingsService _settingsService;

	/**
	 * The model that folios and subscriptions are added to and removed from; it is also set as the
	 * owner in postConstruct.
	 */
	private LibraryModel _libraryModel;

	/**
	 * Used as the key for the database query, the distribution request, the entitlement lookup and
	 * the store product query.
	 */
	private final String _productId;
	/**
	 * Null until doWork finds or creates a folio. If the server no longer lists the folio, it
	 * still refers to the removed, unpersisted object. A value set beforehand makes doWork skip
	 * the database query.
	 */
	protected Folio _existingFolio =  null;

	public GetFolioInfo(LibraryModel library, String productId)
	{
		super(true);
		_libraryModel = library;
		// Allows the run to be cancelled; the checkForInterruption calls in doWork are where that
		// takes effect.
		_isCancelable = true;
		_productId = productId;
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		setOwner(_libraryModel);
	}

	public Folio getFolio() {
		return _existingFolio;
	}

	@Override
	public void doWork() throws Throwable
	{
		if (_existingFolio == null) {
			try {
				// When several rows share the product id, the first is used.
				List<Folio> results = Folio.getDao().queryForEq("productId", _productId);
				if(results != null && results.size() > 0) {
					_existingFolio = results.get(0);
				} else {
					_existingFolio = null;
				}
			} catch (SQLException e) {
				// A database failure is only logged, and the run goes on as if there were no local
				// folio.
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failure reading from Folio table");
			}
		}

		DistributionService.GetFoliosResponse response = this._distributionService.getFolio(_productId);
		FolioDescriptor folioDescriptor = null;
		boolean dirty 	= false;
		try {
			checkResponse(response);
		} catch (DistributionException e) {
			// handleException may show a dialog; the exception is then rethrown so the run still
			// fails.
			this.handleException(e, response);
			throw e;
		}

		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1] GetfolioInfo: checkForInterruption()");
		checkForInterruption();

		// Only a successful response with descriptors can set folioDescriptor; otherwise it stays
		// null and the run ends in the IllegalArgumentException below.
		if ((response != null && response.descriptors != null) && HttpUtils.isHttpSuccessful(response.responseCode)) {
			if (response.descriptors.size() > 0) {
				List<FolioDescriptor> folioList = _renditionUtils.filterFolioByRenditions(response.descriptors);
				folioDescriptor = folioList.get(0);
			}
			// An empty descriptor list while a local folio exists means the server no longer
			// offers it. The folio is removed from the model and from storage, and the final
			// update step is skipped.
			if (folioDescriptor == null && _existingFolio != null) {
				_libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
				_existingFolio.unpersist();
				// The folio is gone, so there is no reason to continue
				return;
			}
		}

		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] GetfolioInfo: checkForInterruption()");
		checkForInterruption();

		/**
		 * Updates the receipt and subscription information
		 */
		if((folioDescriptor != null) && !Strings.isNullOrEmpty(folioDescriptor.productId)) {
			// Marks the library for persisting at the end; only a descriptor carrying a product id
			// sets it.
			dirty = true;
			//If the Folio exists in the db and is not free and a network request has triggered that it may be free, make sure we haven't changed the price to free
			if(_existingFolio != null && !_existingFolio.isFree() && folioDescriptor.isFree) {
				folioDescriptor.price = "";
			}

			// Snapshot of the subscriptions taken before receipts are processed. Each subscription
			// receipt removes its key, so whatever is left has no current receipt.
			Map<Subscription.SubscriptionHashKey, Subscription> oldSubscriptionMap = _libraryModel.getSubscriptions().clone();

			List<Receipt> receipts = null;
			try {
				// Without a purchasing service, receipts stay null and the whole receipt and
				// subscription reconciliation is skipped.
				if(_purchasingServiceFactory.getPurchasingService() != null) {
					receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
				}
			} catch (InterruptedException e) {
				// An interrupt while reading receipts is only logged and treated like having no
				// receipts.
				DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
			}
			if(receipts != null) {
				boolean hasSubscriptionChanges = false;
				for(Receipt receipt : receipts) {
					if(receipt.type == Product.Type.SINGLE) {
						if(receipt.productId.equals(folioDescriptor.productId)) {
							String syncedState = null;
							if(_existingFolio != null) {
								syncedState = _existingFolio.getEntitlementType();
							}
							// If our sync status is not either already synced or known to not
							// be registered on the server, try to register it
							if(Strings.isNullOrEmpty(syncedState) || syncedState.equals("UNSYNCED")) {
								try {
									_entitlementService.registerReceipt(folioDescriptor.id, receipt);
									folioDescriptor.entitlementType = "receipt";
								} catch (Exception e) {
									// If the purchase is invalid, the publication is misconfigured,
									// or the content isn't found, the folio is not marked entitled
									if(e instanceof ViewerException &&
										(((ViewerException)e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE ||
										 ((ViewerException)e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION ||
										 ((ViewerException)e).getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {
										DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.",
												 folioDescriptor.productId);
									}
									else {
										folioDescriptor.entitlementType = "UNSYNCED";
										DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.",
												 folioDescriptor.productId);
									}
								}
							}
						}
					}
					else if(receipt.type == Product.Type.SUBSCRIPTION){
						Subscription sub = _folioFactory.createSubscription(receipt);
						// A new subscription is added to the model only after the server accepts
						// its receipt; a known one is updated from the receipt instead.
						if(!_libraryModel.getSubscriptions().containsKey(sub.getHashKey())) {
							try {
								_entitlementService.registerSubscriptionReceipt(receipt);
								_libraryModel.addSubscriptions(_key, Arrays.asList(sub));
								hasSubscriptionChanges = true;
							} catch (Exception e) {
								DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", receipt.productId);
							}
						} else {
							hasSubscriptionChanges |= _libraryModel.getSubscriptions().get(sub.getHashKey()).updateWith(_key, receipt);
						}
						// Every subscription receipt, whether registered or not, is taken out of
						// the snapshot so it is not removed below.
						oldSubscriptionMap.remove(sub.getHashKey());
					}
				}

				//Anything left in the oldSubscriptionMap should be removed
				if(oldSubscriptionMap.size() > 0) {
					// The subscriptions left have no matching receipt, so they are removed from
					// the model and deleted from storage.
					ArrayList<Subscription> removingSubscriptions = new ArrayList<Subscription>(oldSubscriptionMap.values());
					_libraryModel.removeSubscriptions(_key, removingSubscriptions);

					for(Subscription removingSubscription : removingSubscriptions) {
						removingSubscription.unpersist();
					}
				}

				DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] GetFolioInfo: checkForInterruption()");
				checkForInterruption();
			}

			// Runs even when no receipts were read. A null list leaves the entitlementType set by
			// the receipt handling above.
			List<Entitlement> entitlements = _entitlementService.getEntitlements(Arrays.asList(folioDescriptor.productId));
			if(entitlements != null){
				Entitlement entitlement = (entitlements.size() > 0) ? entitlements.get(0) : null;
				if (entitlement != null) {
                    folioDescriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                    folioDescriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                    folioDescriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
				} else {
					// No entitlement overrides an earlier "receipt" value. For example, a
					// registration that succeeded but is followed by an empty list ends with "".
					folioDescriptor.entitlementType = "";
				}
			}

			DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] GetFolioInfo: checkForInterruption()");
			checkForInterruption();

			/**
			 * The purchasing store may return zero or more Product objects for the product id.
			 * When exactly one is present, its price and description are used.
			 * When none is present, the price is cleared so that no product price shows up.
			 */
			List<Product> products = getProductInfo(_productId);

			DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] GetFolioInfo: checkForInterruption()");
			checkForInterruption();

			// A null list, from having no service or an interrupt, leaves price and description as
			// they are. More than one product is only logged.
			if(products != null) {
				if(products.size() > 1) {
					DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "More then one productInfo returned for a single productId");
				} else if(products.size() == 1){
					Product product 			= products.get(0);
					updatePrice(folioDescriptor, product.price);
					updateStoreDescription(folioDescriptor, product.description);
				} else {
					// Zero products clears the price but keeps the current store description.
					updatePrice(folioDescriptor, null);
				}
			}
		}

        // Reached with a null descriptor whenever no descriptor was chosen and no local folio was
        // removed above.
        if (folioDescriptor == null) {
            throw new IllegalArgumentException("No folio found with the provided productId");
        } else if (_existingFolio != null) {
			_existingFolio.updateWith(_key, folioDescriptor);
        } else {
			// The new folio is kept in _existingFolio so that getFolio returns it.
			Folio newFolio = _folioFactory.createFolio(folioDescriptor);
            _libraryModel.addFolios(_key, Lists.newArrayList(newFolio));
			_existingFolio = newFolio;
        }

		// A descriptor with an empty product id still updates or creates the folio above, but the
		// library is not persisted here.
		if(dirty) {
			_libraryModel.persist();
		}
	}

	/**
	 * Returns null when there is no purchasing service or the call is interrupted; otherwise it
	 * returns the store's list for the single id.
	 */
	private List<Product> getProductInfo(String productId) {
		List<Product> products = null;
		try {
			if(_purchasingServiceFactory.getPurchasingService() != null) {
				products = _purchasingServiceFactory.getPurchasingService().getProducts(Lists.newArrayList(productId));
			}
		} catch (InterruptedException e) {
			DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
		}
		return products;
	}

	private void checkResponse(DistributionService.GetFoliosResponse response) throws DistributionException
	{
		// An expired ticket is reported first, before any other field is checked.
		if((response != null) && response.ticketIsExpired) {
			throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
		}

		// A null response, or a successful code with no descriptors, gives UNKNOWN_ERROR.
		if((response == null) || (HttpUtils.isHttpSuccessful(response.responseCode) && (response.descriptors == null))) {
			throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
		}

		// Any unsuccessful code other than 304 gives BAD_RESPONSE and carries the code; a 304
		// passes this check.
		if(!HttpUtils.isHttpSuccessful(response.responseCode) && (response.responseCode != HttpURLConnection.HTTP_NOT_MODIFIED)) {
			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, response.responseCode);
		}
	}

	private void handleException(final DistributionException e, DistributionService.GetFoliosResponse response)
	{
		DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
				"Unable to check response code after attempting to get folios from distribution server. Response: %s", response);

		// don't present popup if there was a failure to sync and there is existing content
		if (_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
			// show the alertdialog
			final Activity currentActivity = MainApplication.getCurrentActivity();
			// The else branch covers a null activity, an activity that is not a LibraryActivity,
			// and disabled native alerts.
			if (currentActivity != null && currentActivity instanceof LibraryActivity
					&& !((LibraryActivity)currentActivity).shouldDisableNativeAlert()) {
				// Android requires dialogs to be shown on the UI thread, so the dialog is built
				// and shown inside runOnUiThread.
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						final String message = e.getUserFacingErrorMessage();
						final AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
						builder.setMessage(message);
						builder.setNegativeButton(R.string.dialog_dismiss, null);
						builder.create()
								.show();
					}
				});
			} else {
				DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
			}
		}
	}

	/**
	 * A null or empty price becomes "", so the descriptor never gets a null price from here.
	 */
	private void updatePrice(FolioDescriptor folioDescriptor, String price) {
		if(!Strings.isNullOrEmpty(price)) {
			folioDescriptor.price = price;
		} else {
			folioDescriptor.price = "";
		}
	}

	private void updateStoreDescription(FolioDescriptor folioDescriptor,
										String description) {
		// As with price, a null or empty description is stored as "".
		if(!Strings.isNullOrEmpty(description)) {
			folioDescriptor.storeDescription = description;
		} else {
			folioDescriptor.storeDescription = "";
		}
	}

}
