package com.evmevex.varsity.android.model;

/**
 * Distribution state of a folio, as the library list gives it.
 */
public enum DistributionState
{
}
