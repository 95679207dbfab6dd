package com.evmevex.varsity.android.model.vo;

import java.io.Serializable;

/**
 * Serializable, so the field types must stay serializable. Both fields may be null.
 */
public class SectionDescriptor implements Serializable {
    // the section's name
    public String name = null;

    // the section's server version
    public Integer serverVersion = null;
}
