package com.evmevex.varsity.android.purchasing;

import java.util.Date;

/**
 * A store receipt: a single issue or a subscription bought by the reader.
 */
public class Receipt
{
    public Product.Type type;

    /**
     * Becomes the product id, and so the key, of the subscription made from this receipt.
     */
    public String productId;

    /** For a subscription, when it ended; null while it runs (and for a single issue). */
    public Date endDate;
}
