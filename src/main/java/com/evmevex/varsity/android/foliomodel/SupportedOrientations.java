package com.evmevex.varsity.android.foliomodel;

/**
 * The orientations an article or a folio can be shown in.
 */
public enum SupportedOrientations
{
    NONE(false, false),
    PORTRAIT(true, false),
    LANDSCAPE(false, true),
    BOTH(true, true);

    private final boolean _portrait;
    private final boolean _landscape;

    private SupportedOrientations(boolean portrait, boolean landscape)
    {
        _portrait = portrait;
        _landscape = landscape;
    }

    /**
     * The orientations both arguments support, NONE when they have none in common. A null
     * argument means "not known yet" and gives the other one, so a folio whose first article
     * states no orientations takes those of the next article that does.
     */
    public static SupportedOrientations lowestCommonSupportedOrientation(SupportedOrientations a, SupportedOrientations b)
    {
        // Both null gives null, not NONE.
        if (a == null)
        {
            return b;
        }
        if (b == null)
        {
            return a;
        }

        // Example: BOTH with LANDSCAPE gives portrait false and landscape true, so LANDSCAPE;
        // PORTRAIT with LANDSCAPE gives NONE.
        boolean portrait = a._portrait && b._portrait;
        boolean landscape = a._landscape && b._landscape;
        // The four constants cover every pair of flags, so this loop always returns and the NONE
        // after it is never reached.
        for (SupportedOrientations orientations : values())
        {
            if (orientations._portrait == portrait && orientations._landscape == landscape)
            {
                return orientations;
            }
        }
        return NONE;
    }
}
