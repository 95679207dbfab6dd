/*
 * Maps download priority names to constants. fromString compares the input, ignoring case, against
 * each constant's lower-case name, so "HIGH" gives HIGH, while null or an unknown name gives null.
 */
package com.evmevex.varsity.android.model.vo;

public enum DownloadPriority {
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");

    private final String _priority;

    private DownloadPriority(String priority) {
        _priority = priority;
    }

    public static DownloadPriority fromString(String value) {
        if (value != null) {
            for (DownloadPriority priority : DownloadPriority.values()) {
                if (value.equalsIgnoreCase(priority.toString())) {
                    return priority;
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        // Returns the lower-case name, which is the text that fromString matches against.
        return _priority;
    }
}
