package com.evmevex.varsity.android.model.vo;

/**
 * Adds install state to the article metadata; the fields stay null until they are set.
 */
public class ArticleInstallationDescriptor extends ArticleDescriptor {
    // true if this component is installed
    public Boolean isInstalled = null;

    // the version of the component that is installed
    public Integer installedVersion = null;

    // The local installation path of the component (folder for articles and sections, file path for
    // things like manifests)
    public String localStorageId = null;
}
