package com.evmevex.varsity.android.persistence;

/**
 * Interface that when implemented on a class instanced from the database, will have
 * the {@link com.evmevex.varsity.android.persistence.ModelObjectCache} automatically inject the object
 * and invoke postConstruct() when it is cached
 */
public interface PostConstruct {

    /**
     * Checked by ModelObjectCache.put each time a new instance is cached. Returning false skips
     * both injection and postConstruct.
     */
    public boolean shouldPostConstruct();

    /**
     * Runs after the object graph has injected the object's fields.
     */
    public void postConstruct();

}
