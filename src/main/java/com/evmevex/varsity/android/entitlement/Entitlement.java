package com.evmevex.varsity.android.entitlement;

/**
 * The entitlement server's grant of one product to the reader.
 */
public class Entitlement
{
    /**
     * Each field stays null when the entitlement element lacks it.
     */
    public String productId;

    /** How the product was granted, e.g. "account", "receipt" or "subscription". */
    public String type;

    public String subscriberId;

    public String subscriberType;
}
