package com.evmevex.varsity.android.webview;

/**
 * Gesture capture target.
 */
public enum GestureTarget {
    /**
     * Targets the web view.
     */
    WEBVIEW,
    /**
     * Targets the central view.
     */
    CENTRAL,
    /**
     * Designation for an unknown target type.
     */
    UNKNOWN
}
