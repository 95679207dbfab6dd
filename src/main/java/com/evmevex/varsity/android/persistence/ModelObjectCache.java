package com.evmevex.varsity.android.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

    @Inject
    public ModelObjectCache() {
        // true makes the cache hold weak references, so cached objects no longer used elsewhere
        // can be collected.
        super(true);
    }

    @Override
    public <T, ID> void put(Class<T> tClass, ID id, T t) {
        // Only put into cache if its currently not cached.
        // Only call post construct if we are actually caching
        // the object.
        if (get(tClass, id) != t) {
            super.put(tClass, id, t);

            if (t instanceof PostConstruct && ((PostConstruct) t).shouldPostConstruct()) {
                // Injection comes before postConstruct so that postConstruct can use the injected
                // fields.
                applicationGraph.inject(t);
                ((PostConstruct) t).postConstruct();
            }
        }
    }

    /**
     * Caches without the identity check and never injects or calls postConstruct.
     */
    public <T, ID> void silentPut(Class<T> tClass, ID id, T t) {
        super.put(tClass, id, t);
    }

    @Inject
    ObjectGraph applicationGraph;

}
