package com.evmevex.varsity.android.analytics;

import com.evmevex.varsity.android.model.Folio;

/**
 * How a folio was obtained: free, bought as a single issue, through a subscription, or in a way
 * the app does not know.
 */
public enum PurchaseType
{
    /**
     * Each notation is the lowercase name, and fromString accepts either form.
     */
    FREE("free"),
    SINGLE("single"),
    SUBSCRIPTION("subscription"),
    UNKNOWN("unknown");

    private final String _notation;

    PurchaseType(String notation)
    {
        _notation = notation;
    }

    /**
     * The text stored in a folio's download entitlement type, read back with
     * {@link #getPurchaseType(String)}.
     */
    public String getViewerPurchaseTypeNotation()
    {
        return _notation;
    }

    /**
     * Decides, when a download starts, how the folio was obtained: free folios are FREE; otherwise
     * the entitlement type tells, where "receipt" and "UNSYNCED" (a store receipt the server has not
     * registered yet) are single-issue purchases.
     */
    public static PurchaseType calculateDownloadEntitlementType(Folio folio)
    {
        // A free folio is FREE whatever its entitlement type says.
        if (folio.isFree())
        {
            return FREE;
        }
        return getPurchaseType(folio.getEntitlementType());
    }

    /**
     * Parses a page's entitlement category: a notation or a constant name, in any case. Anything
     * else, "" included, is UNKNOWN.
     */
    public static PurchaseType fromString(String value)
    {
        for (PurchaseType purchaseType : values())
        {
            // equalsIgnoreCase(null) is false, so a null value matches nothing and comes out as
            // UNKNOWN.
            if (purchaseType._notation.equalsIgnoreCase(value) || purchaseType.name().equalsIgnoreCase(value))
            {
                return purchaseType;
            }
        }
        return UNKNOWN;
    }

    /**
     * Reads back a stored download entitlement type. Besides the notations this takes the values
     * older installs stored there: "free", or a copy of the entitlement type ("receipt",
     * "subscription", "UNSYNCED", "" or null).
     */
    public static PurchaseType getPurchaseType(String downloadEntitlementType)
    {
        // These two are matched exactly and case counts: "Receipt" falls through to fromString and
        // comes out as UNKNOWN.
        if ("receipt".equals(downloadEntitlementType) || "UNSYNCED".equals(downloadEntitlementType))
        {
            return SINGLE;
        }
        return fromString(downloadEntitlementType);
    }
}
