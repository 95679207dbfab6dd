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
    /**
     * The application graph injects every object this factory builds.
     */
    @Inject
    ObjectGraph _applicationGraph;

    @Inject
    public FolioFactory()
    {
    }

    public Folio createFolio(FolioDescriptor descriptor)
    {
        // Injected, then post-constructed, then filled from the descriptor: the same order as
        // objects loaded from the database go through.
        Folio folio = new Folio();
        _applicationGraph.inject(folio);
        folio.postConstruct();
        // The factory is in the folio's package, so it can pass the folio's own key.
        folio.updateWith(folio._key, descriptor);
        return folio;
    }

    /**
     * The standalone folio of a manifest read from a folder (its root): a folio outside the
     * library, laid out as a downloaded one, each article unpacked in the sub-folder named after
     * its id. Its sections and articles are kept in memory only, installed where they lie, and it
     * is viewable.
     */
    public Folio createStandaloneFolio(FolioDescriptor manifest)
    {
        Folio folio = createFolio(manifest);
        folio.setStandaloneContent(folio._key, manifest);
        // A manifest without a server version installs as version 0.
        folio.setInstalledVersion(folio._key, manifest.serverVersion != null ? manifest.serverVersion : 0);
        folio.setViewable(folio._key, true);
        return folio;
    }

    public Subscription createSubscription(Receipt receipt)
    {
        // Filled from the receipt, then injected and post-constructed.
        Subscription subscription = new Subscription(receipt);
        _applicationGraph.inject(subscription);
        subscription.postConstruct();
        return subscription;
    }
}
