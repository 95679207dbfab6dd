package com.evmevex.varsity.android.purchasing;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out the purchasing service of the app's store.
 */
@Singleton
public class PurchasingServiceFactory
{
    /**
     * Injected once. The factory is a singleton, so every caller gets this same service.
     */
    private final PurchasingService _purchasingService;

    @Inject
    public PurchasingServiceFactory(PurchasingService purchasingService)
    {
        _purchasingService = purchasingService;
    }

    /**
     * The store's purchasing service; callers treat null as "no purchasing here", which this app,
     * having one store, never answers.
     */
    public PurchasingService getPurchasingService()
    {
        return _purchasingService;
    }
}
