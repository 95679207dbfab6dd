package com.evmevex.varsity.android.model.vo;

/**
 * Adds install state to a section; every added field starts as null.
 */
public class SectionInstallationDescriptor extends SectionDescriptor {
    // true if this component is installed
    public Boolean isInstalled = null;

    // the version of the component that is installed
    public Integer installedVersion = null;

    // the local storage id of the component
    public String localStorageId = null;
}
