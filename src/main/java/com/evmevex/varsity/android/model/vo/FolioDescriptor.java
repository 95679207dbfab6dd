package com.evmevex.varsity.android.model.vo;

import com.evmevex.varsity.android.foliomodel.SupportedOrientations;
import com.evmevex.varsity.android.foliomodel.TargetDimension;
import com.evmevex.varsity.android.model.DistributionState;
import com.evmevex.varsity.android.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Object representing a folio descriptor. Provides all the information necessary to both display
 * metadata about a folio and retrieve the folio itself.
 */
public class FolioDescriptor implements Serializable {

    // The download size of the folio
    public Long downloadSize;

    // Indicates whether this descriptor is for updating an existing folio
    public boolean updateOnly = false;

    // The folio's ID
    public String id = null;

    // Describes the version of the DPS specification format the folio is using
    public Version formatVersion = null;

    // Describes the target DPS version intended for consumption
    public Version targetViewerVersion = null;

    // Describes how the folio is oriented
    public SupportedOrientations orientation = null;

    // Describes if the folio is Right bound
    public Boolean isRightBinding = null;

    // Describes the target dimensions of the folio
    public TargetDimension targetDimensions = null;

    // When the server folio requestor was created
    public Date date = null;

    // When the server folio was last updated
    public Date lastUpdated = null;

    // The storage location of the folio
    public File root = null;

    // The list of all articles in this folio
    public List<ArticleDescriptor> articleDescriptors = new ArrayList<ArticleDescriptor>();

    /**
     * Starts as an empty list rather than null, so it can be iterated without a null check.
     */
    public List<SectionDescriptor> sectionDescriptors = new ArrayList<SectionDescriptor>();

    public String magazineTitle = null;

    public String folioNumber = null;

    public String description = null;

    // Description that can be used in the store
    public String storeDescription = null;

    public String issueTitle = null;

    public String subpath = null;

    public String filter = null;

    public Date coverDate = null;

    public String productId = null;

    /**
     * Boxed, so null means the free state is unknown, which is different from false.
     */
    public Boolean isFree = null;

    /**
     * downloadSize above has no initializer but still defaults to null. updateOnly is a primitive
     * and defaults to false.
     */
    public Integer serverVersion = null;

    public Boolean hasSections = null;

    public DistributionState distributionState = null;

    /**
     * Both preview versions are boxed and stay null until set, so compare them with null checks
     * and not ==.
     */
    public Integer landscapePreviewVersion = null;
    public Integer portraitPreviewVersion = null;

    // the id of the issue
    public String issueId = null;

    // Price of the folio
    public String price = null;

    // Amount of the price in micros
    public String priceAmountMicros = null;

    // ISO 4217 currency code for price and original price.
    public String priceCurrencyCode = null;

    // the google entitlement type
    public String entitlementType = null;

    /**
     * The subscriber fields are plain strings with no format enforced in this class.
     */
    public String subscriberId = null;

    public String subscriberType = null;
}
