package com.evmevex.varsity.android.instantviewing;

import javax.inject.Inject;

/**
 * Support for viewing folios that are not fully downloaded. The overlay views are handed it; none
 * of them asks it anything yet.
 */
public class InstantViewingUtils
{
    /**
     * Takes no dependencies and keeps no state.
     */
    @Inject
    public InstantViewingUtils()
    {
    }
}
