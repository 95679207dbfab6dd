/*
 * Holds one article's metadata as a row of the article table through ORMLite, built and refreshed
 * from the article's manifest entry. The folio creates it from a descriptor and later calls
 * updateWith on it; each descriptor value replaces the stored one only when it is present. A
 * single DAO for the table is shared by every article and returned from getPartDao.
 */
package com.evmevex.varsity.android.model;

import com.evmevex.varsity.android.foliomodel.SupportedOrientations;
import com.evmevex.varsity.android.foliomodel.TargetDimension;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.utils.Version;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

/**
 * One article of a folio.
 */
@DatabaseTable(tableName = "article")
public class Article extends FolioPart<Article>
{
    /**
     * Shared by every article; the persistence manager creates it on the first getDao call, and
     * later calls reuse it.
     */
    private static Dao<Article, String> _dao = null;

    public static Dao<Article, String> getDao() throws SQLException
    {
        if (_dao == null)
            _dao = _persistenceManager.createDao(Article.class);

        return _dao;
    }

    /**
     * Stored as a serialized value, so any Serializable scroll position can be saved without a
     * column type of its own.
     */
    @DatabaseField(columnName = "articleScrollPosition", dataType = DataType.SERIALIZABLE)
    private Serializable _articleScrollPosition;
    @DatabaseField(columnName = "orientations")
    private SupportedOrientations _orientations;
    @DatabaseField(columnName = "title")
    private String _title;
    @DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
    private String _description;
    @DatabaseField(columnName = "author")
    private String _author;
    @DatabaseField(columnName = "kicker")
    private String _kicker;
    @DatabaseField(columnName = "hasPhoto")
    private boolean _hasPhoto;
    @DatabaseField(columnName = "hasVideo")
    private boolean _hasVideo;
    @DatabaseField(columnName = "hasAudio")
    private boolean _hasAudio;
    @DatabaseField(columnName = "hasSlideshow")
    private boolean _hasSlideshow;
    @DatabaseField(columnName = "isAdvertisement")
    private boolean _isAdvertisement;
    @DatabaseField(columnName = "hideFromToc")
    private boolean _hideFromToc;
    @DatabaseField(columnName = "portraitPages")
    private int _portraitPages;
    @DatabaseField(columnName = "landscapePages")
    private int _landscapePages;
    @DatabaseField(columnName = "portraitSmoothScrolling")
    private boolean _portraitSmoothScrolling;
    @DatabaseField(columnName = "landscapeSmoothScrolling")
    private boolean _landscapeSmoothScrolling;
    @DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
    private TargetDimension _targetDimensions;
    @DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
    private Version _formatVersion;
    @DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
    private Version _targetViewerVersion;
    @DatabaseField(columnName = "portraitThumbnail")
    private String _portraitThumbnail;
    @DatabaseField(columnName = "landscapeThumbnail")
    private String _landscapeThumbnail;
    @DatabaseField(columnName = "tocThumbnail")
    private String _tocThumbnail;
    @DatabaseField(columnName = "lastUpdated")
    private Date _lastUpdated;
    @DatabaseField(columnName = "alwaysDisplayOverlays")
    private boolean _alwaysDisplayOverlays;
    @DatabaseField(columnName = "enableZooming")
    private boolean _enableZooming;
    @DatabaseField(columnName = "collectionData", dataType = DataType.LONG_STRING)
    private String _collectionData;
    /**
     * Position from the manifest; Folio.getParts sorts a section's articles by it, lowest first.
     */
    @DatabaseField(columnName = "index")
    private int _index;
    @DatabaseField(columnName = "isTrustedContent")
    private boolean _isTrustedContent;

    /** An anchor within the article to show when it next opens; not stored. */
    private String _namedAnchor;

    /**
     * No-argument constructor that ORMLite uses to create an article before filling its fields
     * from a stored row.
     */
    Article()
    {
    }

    /**
     * A new article of the folio, from its entry in the folio's manifest.
     */
    Article(Folio folio, Section section, ArticleDescriptor descriptor)
    {
        // The base constructor runs first, then updateWith copies the manifest metadata, so a new
        // article starts with every value the descriptor holds.
        super(folio, section, descriptor);
        updateWith(section, descriptor);
    }

    public String getTitle()
    {
        return _title;
    }

    public boolean isHiddenFromToc()
    {
        return _hideFromToc;
    }

    public boolean isTrustedContent()
    {
        return _isTrustedContent;
    }

    public int getIndex()
    {
        return _index;
    }

    /**
     * Returns the pending named anchor once; later calls give null until another is set.
     */
    public synchronized String getAndResetNamedAnchor()
    {
        // Reading and clearing happen under the article's lock, so two callers can never both
        // receive the same anchor.
        String anchor = _namedAnchor;
        _namedAnchor = null;
        return anchor;
    }

    @Override
    protected Dao<Article, String> getPartDao() throws SQLException
    {
        return getDao();
    }

    /**
     * Takes the download data and the metadata of the manifest entry; a null in the descriptor
     * leaves the value as it is. Called by the folio under its key.
     */
    synchronized void updateWith(Section section, ArticleDescriptor descriptor)
    {
        // The part-level data is taken first, then the article fields below. Example: a descriptor
        // with a null title and hasVideo false keeps the old title and sets _hasVideo to false,
        // because a Boolean false is not null.
        updatePartWith(section, descriptor);
        // Unboxing into the primitive happens only after the null check, so a missing index cannot
        // throw.
        _index = descriptor.index != null ? descriptor.index : _index;
        _orientations = descriptor.orientations != null ? descriptor.orientations : _orientations;
        _title = descriptor.title != null ? descriptor.title : _title;
        _description = descriptor.description != null ? descriptor.description : _description;
        _author = descriptor.author != null ? descriptor.author : _author;
        _kicker = descriptor.kicker != null ? descriptor.kicker : _kicker;
        _hasPhoto = descriptor.hasPhoto != null ? descriptor.hasPhoto : _hasPhoto;
        _hasVideo = descriptor.hasVideo != null ? descriptor.hasVideo : _hasVideo;
        _hasAudio = descriptor.hasAudio != null ? descriptor.hasAudio : _hasAudio;
        _hasSlideshow = descriptor.hasSlideshow != null ? descriptor.hasSlideshow : _hasSlideshow;
        _isAdvertisement = descriptor.isAdvertisement != null ? descriptor.isAdvertisement : _isAdvertisement;
        _hideFromToc = descriptor.hideFromToc != null ? descriptor.hideFromToc : _hideFromToc;
        _portraitPages = descriptor.portraitPages != null ? descriptor.portraitPages : _portraitPages;
        _landscapePages = descriptor.landscapePages != null ? descriptor.landscapePages : _landscapePages;
        _lastUpdated = descriptor.lastUpdated != null ? descriptor.lastUpdated : _lastUpdated;
        _isTrustedContent = descriptor.isTrustedContent != null ? descriptor.isTrustedContent : _isTrustedContent;
    }
}
