package com.evmevex.varsity.android.model;

import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.purchasing.Receipt;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds model objects, injected and post-constructed as those loaded from the database are.
 */
@Singleton
public class FolioFactory
{
    @Inject
    ObjectGraph _applicationGraph;

    @Inject
    public FolioFactory()
    {
    }

    public Folio createFolio(FolioDescriptor descriptor)
    {
        Folio folio = new Folio();
        _applicationGraph.inject(folio);
        folio.postConstruct();
        folio.updateWith(folio._key, descriptor);
        return folio;
    }

    public Subscription createSubscription(Receipt receipt)
    {
        Subscription subscription = new Subscription(receipt);
        _applicationGraph.inject(subscription);
        subscription.postConstruct();
        return subscription;
    }
}
