package com.evmevex.varsity.android.purchasing;

/**
 * The store's data of one product.
 */
public class Product
{
    public enum Type
    {
        SINGLE,
        SUBSCRIPTION
    }

    /**
     * Subscriptions are keyed by this id in the library.
     */
    public String productId;

    public Type type;

    /** The price as the store shows it, e.g. "$2.99". */
    public String price;

    public String description;
}
