package com.evmevex.varsity.android.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Object representing an installation folio descriptor. Provides installation metadata for a folio.
 */
public class FolioInstallationDescriptor extends FolioDescriptor {

    // true if this component is installed
    public Boolean isInstalled = null;

    // the version of the component that is installed
    public Integer installedVersion = null;

    // the filesystem path or other id of this installation.
    public String localStorageId = null;

    // A list of installation descriptors for all the articles in this folio
    public List<ArticleInstallationDescriptor> articleInstallationDescriptors
        = new ArrayList<ArticleInstallationDescriptor>();

    // A list of installation descriptors for all the sections in this folio
    public List<SectionInstallationDescriptor> sectionInstallationDescriptors
            = new ArrayList<SectionInstallationDescriptor>();
}
