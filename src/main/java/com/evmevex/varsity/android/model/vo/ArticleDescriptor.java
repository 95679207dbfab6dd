package com.evmevex.varsity.android.model.vo;

import com.evmevex.varsity.android.foliomodel.LayoutType;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.SupportedOrientations;
import com.evmevex.varsity.android.foliomodel.TargetDimension;
import com.evmevex.varsity.android.foliomodel.Tile;
import com.evmevex.varsity.android.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serializable value object holding one article's metadata. Every field is a boxed type or
 * reference that starts as null, so null means the value was not supplied, and callers must check
 * before unboxing: unboxing a null Integer or Boolean throws NullPointerException. Java
 * serialization also writes every referenced object, so Tile, LayoutType, SupportedOrientations,
 * TargetDimension, Version and the list contents must be serializable for an instance to be
 * written. tags, intents and otherMetadata are declared as ArrayList and HashMap, which are
 * serializable themselves. No serialVersionUID is declared, so adding, removing or retyping a
 * field can stop earlier serialized instances from deserializing.
 */
public class ArticleDescriptor implements Serializable {

    // the index of the article
    public Integer index;

    // the UUID for the article
    public String id = null;

    // the server identifier for the article
    public String serverId = null;

    // the latest revision version number for the article
    public Integer serverVersion = null;

    // the size of the article
    public Long downloadSize = null;

    // the uncompressed size of the article
    public Long uncompressedSize = null;

    // the md5 checksum for the article
    public String md5 = null;

    // the section to which the article belongs
    public String section = null;

    // the article's download priority
    public DownloadPriority downloadPriority = null;

    // the number of portrait pages in the article
    public Integer portraitPages = null;

    // the number of landscape pages in the article
    public Integer landscapePages = null;

    // the portrait tiles in the article
    public List<Tile> portraitTiles = null;

    // the landscape tiles in the article
    public List<Tile> landscapeTiles = null;

    // the layout policy to use when in portrait mode
    public LayoutType portraitLayoutPolicy = null;

    // the supported orientations for the article
    public SupportedOrientations orientations = null;

    // smoothscrolling mode for portrait.  If not present, value is assumed
    // to be whatever the value of the global smoothscrolling is
    public Boolean isPortraitSmoothscrolling = null;

    // the layout policy to use when in landscape mode
    public LayoutType landscapeLayoutPolicy = null;

    // smoothscrolling mode for landscape.  If not present, value is assumed
    // to be whatever the value of the global smoothscrolling is
    public Boolean isLandscapeSmoothscrolling = null;

    // the title of the article
    public String title = null;

    // the description of the article
    public String description = null;

    // the author of the article
    public String author = null;

    // the kicker of the article
    public String kicker = null;

    // the hasPhoto flag of the article
    public Boolean hasPhoto = null;

    // the hasVideo flag of the article
    public Boolean hasVideo = null;

    // the hasAudio flag of the article
    public Boolean hasAudio = null;

    // the hasSlideshow flag of the article
    public Boolean hasSlideshow = null;

    // true if the article is an ad
    public Boolean isAdvertisement = null;

    // true if the article should not be shown in the table of contents
    public Boolean hideFromToc = null;

    // target dimensions for tiles (wxh)
    public TargetDimension targetDimensions = null;

    // version of specification file format
    public Version formatVersion = null;

    // version of viewer specification file was targeted to
    public Version targetViewerVersion = null;

    // the local path for the portrait image, if present
    public String portraitThumbnail = null;

    // the local path for the landscape image, if present
    public String landscapeThumbnail = null;

    // the local path for the service image, if present
    public String tocThumbnail = null;

    // the modified date of the article in the source system
    public Date lastUpdated = null;

    // whether overlays should always be shown during scrolling or bounce animations
    public Boolean alwaysDisplayOverlays = null;

    // the enable zooming flag of the article
    public Boolean enableZooming = null;

    // the extended tags of the article
    public ArrayList<String> tags = null;

    // the extended intents of the article
    public ArrayList<String> intents = null;

    // the other metadata of the article
    public HashMap<String, String> otherMetadata = null;

    // if loaded from disk, will point to the root of the article package
    public File root = null;

    // if the article was trusted or not
    public Boolean isTrustedContent = null;

    // the overlays of the article, read from its manifest; not serialized (Overlay is not)
    public transient List<Overlay> overlays = null;
}
