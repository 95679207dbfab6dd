/*
 * Keeps one folio's catalogue data and its downloaded manifest, as sections and parts, in ORMLite
 * tables, and reports each value change to listeners through a signal. Every mutator checks a
 * ModificationKey, gathers PropertyChange records while holding the folio's lock, and dispatches
 * them after releasing it. A state-changing operation registers to receive the folio's key, so at
 * most one such operation can modify the folio at a time; when it completes, the key is replaced.
 * Sections and parts are read from the database on first use and kept in memory, except for a
 * standalone folio, whose content comes from its manifest and is never stored.
 */
package com.evmevex.varsity.android.model;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.SupportedOrientations;
import com.evmevex.varsity.android.foliomodel.TargetDimension;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationOwner;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.model.vo.SectionDescriptor;
import com.evmevex.varsity.android.persistence.Persistable;
import com.evmevex.varsity.android.persistence.PersistenceManager;
import com.evmevex.varsity.android.persistence.PostConstruct;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.ModificationKey;
import com.evmevex.varsity.android.utils.Version;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

/**
 * A folio of the library, as the distribution server describes it and as it stands on this device.
 * Changes go through a {@link ModificationKey}: its own, handed to the state-changing operation it
 * owns, or the library's.
 */
@DatabaseTable(tableName = "folio")
public class Folio implements OperationOwner, Persistable, PostConstruct
{
    /**
     * Injected into a static field and dereferenced by getDao, so it has to be in place before the
     * first getDao call.
     */
    @Inject
    static PersistenceManager _persistenceManager;

    /**
     * Created on the first getDao call and reused for all folios.
     */
    private static Dao<Folio, String> _dao = null;

    public static Dao<Folio, String> getDao() throws SQLException
    {
        if (_dao == null)
            _dao = _persistenceManager.createDao(Folio.class);

        return _dao;
    }

    @DatabaseField(columnName = "localStorageId", id = true)
    private String _localStorageId = UUID.randomUUID().toString();
    @DatabaseField(columnName = "id")
    private String _id;
    @DatabaseField(columnName = "productId")
    private String _productId;
    @DatabaseField(columnName = "issueId")
    private String _issueId;
    @DatabaseField(columnName = "serverVersion")
    private Integer _serverVersion;
    /**
     * -1 is the value reset writes, meaning nothing is installed.
     */
    @DatabaseField(columnName = "installedVersion")
    private int _installedVersion = -1;
    @DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
    private Version _formatVersion;
    @DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
    private Version _targetViewerVersion;
    @DatabaseField(columnName = "orientation")
    private SupportedOrientations _orientation;
    @DatabaseField(columnName = "isRightBinding")
    private Boolean _isRightBinding;
    @DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
    private TargetDimension _targetDimensions;
    @DatabaseField(columnName = "date")
    private Date _date;
    @DatabaseField(columnName = "lastUpdated")
    private Date _lastUpdated;
    @DatabaseField(columnName = "coverDate")
    private Date _coverDate;
    @DatabaseField(columnName = "magazineTitle")
    private String _magazineTitle;
    @DatabaseField(columnName = "folioNumber")
    private String _folioNumber;
    @DatabaseField(columnName = "issueTitle")
    private String _issueTitle;
    @DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
    private String _description;
    @DatabaseField(columnName = "subpath")
    private String _subpath;
    @DatabaseField(columnName = "filter")
    private String _filter;
    @DatabaseField(columnName = "isFree")
    private boolean _isFree;
    @DatabaseField(columnName = "hasSections")
    private Boolean _hasSections;
    @DatabaseField(columnName = "landscapePreviewVersion")
    private Integer _landscapePreviewVersion;
    @DatabaseField(columnName = "portraitPreviewVersion")
    private Integer _portraitPreviewVersion;
    @DatabaseField(columnName = "downloadSize")
    private Long _downloadSize;
    @DatabaseField(columnName = "price")
    private String _price;
    @DatabaseField(columnName = "entitlementType")
    private String _entitlementType;
    @DatabaseField(columnName = "subscriberId")
    private String _subscriberId;
    @DatabaseField(columnName = "subscriberType")
    private String _subscriberType;
    @DatabaseField(columnName = "isViewable")
    private boolean _isViewable;
    @DatabaseField(columnName = "isInstantViewable")
    private boolean _isInstantViewable;
    @DatabaseField(columnName = "storeDescription", dataType = DataType.LONG_STRING)
    private String _storeDescription;
    @DatabaseField(columnName = "downloadEntitlementType")
    private String _downloadEntitlementType;
    @DatabaseField(columnName = "priceAmountMicros")
    private String _priceAmountMicros;
    @DatabaseField(columnName = "priceCurrencyCode")
    private String _priceCurrencyCode;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    FileUtils _fileUtils;

    /**
     * The key handed to the current state-changing operation; operationComplete replaces it, so a
     * finished operation's key no longer passes validateKey.
     */
    ModificationKey _key = new ModificationKey();
    private Operation<?> _currentStateChangingOperation;
    /**
     * Created in postConstruct; until then dispatch drops every change.
     */
    private SignalFactory.SignalImpl<List<PropertyChange<Folio>>> _changedSignal;

    /** The sections and parts of the downloaded manifest, read from the database on first use. */
    private List<Section> _sections;
    private List<FolioPart<?>> _parts;
    /** The folder of a standalone folio, which is its local root; null for a folio of the library. */
    private File _standaloneRoot = null;

    /**
     * No-argument constructor for ORMLite and injection; the field initialisers above still run,
     * so a fresh UUID and key are assigned.
     */
    Folio()
    {
    }

    @Override
    public boolean shouldPostConstruct()
    {
        // Post-construction runs only while the signal is missing, so running it again never
        // replaces a signal that listeners already hold.
        return _changedSignal == null;
    }

    @Override
    public void postConstruct()
    {
        _changedSignal = _signalFactory.createSignal();
    }

    public String getLocalStorageId()
    {
        return _localStorageId;
    }

    /** The server's id of the folio, its key in the library. */
    public String getId()
    {
        return _id;
    }

    public String getProductId()
    {
        return _productId;
    }

    public String getIssueId()
    {
        return _issueId;
    }

    public boolean isFree()
    {
        return _isFree;
    }

    public synchronized boolean isViewable()
    {
        return _isViewable;
    }

    public synchronized String getEntitlementType()
    {
        return _entitlementType;
    }

    public synchronized String getDownloadEntitlementType()
    {
        return _downloadEntitlementType;
    }

    public synchronized String getSubscriberId()
    {
        return _subscriberId;
    }

    public synchronized String getSubscriberType()
    {
        return _subscriberType;
    }

    public synchronized Integer getServerVersion()
    {
        return _serverVersion;
    }

    public synchronized int getInstalledVersion()
    {
        return _installedVersion;
    }

    /** The size the library list gives for the folio's content, or null. */
    public synchronized Long getDownloadSize()
    {
        return _downloadSize;
    }

    public synchronized Date getDate()
    {
        return _date;
    }

    public synchronized String getIssueTitle()
    {
        return _issueTitle;
    }

    public synchronized String getDescription()
    {
        return _description;
    }

    public synchronized String getPrice()
    {
        return _price;
    }

    /**
     * The folder the folio's content is unpacked into, one per folio in the app's files; for a
     * standalone folio, the folder it is stored in.
     */
    public File getLocalRoot()
    {
        if (_standaloneRoot != null)
        {
            return _standaloneRoot;
        }
        // Example: a local storage id of abc gives folios/abc inside the app's files folder. The
        // path is rebuilt on every call and is read without the folio's lock.
        return new File(new File(MainApplication.getAppContext().getFilesDir(), "folios"), _localStorageId);
    }

    public synchronized Operation<?> getCurrentStateChangingOperation()
    {
        return _currentStateChangingOperation;
    }

    /**
     * The sections of the folio's downloaded manifest, in its order; empty before the manifest is
     * read.
     */
    public synchronized List<Section> getSections()
    {
        // Loads from the database on the first call; the returned copy lets callers iterate while
        // later updates replace _sections.
        loadContent();
        return new ArrayList<>(_sections);
    }

    public Signal<List<PropertyChange<Folio>>> getChangedSignal()
    {
        return _changedSignal;
    }

    /**
     * Accepts the folio's own key, held by its state-changing operation, and the library's key.
     */
    public synchronized boolean validateKey(ModificationKey modificationKey)
    {
        // Compares by identity, so only the exact key object passes; any other key is left to the
        // library model to accept.
        return modificationKey == _key || _libraryModel.validateKey(modificationKey);
    }

    public void setViewable(ModificationKey modificationKey, boolean isViewable)
    {
        // Changes are gathered under the lock and dispatched after it is released, so listeners
        // run without holding this folio's monitor; every mutator below follows the same pattern.
        List<PropertyChange<Folio>> changes = new ArrayList<>();
        synchronized (this)
        {
            // Throws before any field is touched, so a rejected key changes nothing and dispatches
            // nothing.
            checkKey(modificationKey);
            _isViewable = change(changes, "isViewable", _isViewable, isViewable);
        }
        dispatch(changes);
    }

    public void setDownloadEntitlementType(ModificationKey modificationKey, String downloadEntitlementType)
    {
        List<PropertyChange<Folio>> changes = new ArrayList<>();
        synchronized (this)
        {
            checkKey(modificationKey);
            _downloadEntitlementType = change(changes, "downloadEntitlementType", _downloadEntitlementType, downloadEntitlementType);
        }
        dispatch(changes);
    }

    public void setInstalledVersion(ModificationKey modificationKey, int installedVersion)
    {
        List<PropertyChange<Folio>> changes = new ArrayList<>();
        synchronized (this)
        {
            checkKey(modificationKey);
            _installedVersion = change(changes, "installedVersion", _installedVersion, installedVersion);
        }
        dispatch(changes);
    }

    /**
     * Returns the folio to not downloaded, as after an archive: its sections, parts and files are
     * removed too.
     */
    public void reset(ModificationKey modificationKey)
    {
        List<PropertyChange<Folio>> changes = new ArrayList<>();
        synchronized (this)
        {
            checkKey(modificationKey);
            // Each field goes through change, so only values that really differ produce a record;
            // resetting an already reset folio with no sections yields an empty list and no
            // dispatch.
            _isViewable = change(changes, "isViewable", _isViewable, false);
            _installedVersion = change(changes, "installedVersion", _installedVersion, -1);
            _downloadEntitlementType = change(changes, "downloadEntitlementType", _downloadEntitlementType, null);
            removeContent(changes);
        }
        dispatch(changes);
    }

    /**
     * Brings the sections and parts in line with the folio's manifest: entries new to the folio are
     * added, known ones take the manifest's versions and data (so changed ones are downloaded
     * again), and those the manifest no longer lists are removed with their files. Every section
     * and part is stored.
     */
    public void updateContentWith(ModificationKey modificationKey, FolioDescriptor manifest) throws SQLException
    {
        List<PropertyChange<Folio>> changes = new ArrayList<>();
        synchronized (this)
        {
            checkKey(modificationKey);
            // Loads the stored content first, so that existing sections and parts are matched
            // rather than duplicated.
            loadContent();

            // Sections are matched by name.
            Map<String, Section> sections = new HashMap<>();
            for (Section section : _sections)
            {
                sections.put(section.getName(), section);
            }
            List<Section> listedSections = new ArrayList<>();
            for (SectionDescriptor sectionDescriptor : manifest.sectionDescriptors)
            {
                Section section = sections.get(sectionDescriptor.name);
                if (section == null)
                {
                    // A section new to the folio goes into the map so that articles of this same
                    // manifest can find it below.
                    section = new Section(this, sectionDescriptor);
                    sections.put(section.getName(), section);
                }
                else
                {
                    section.updateWith(sectionDescriptor);
                }
                // Each listed section is stored at once. If a database call throws, the method
                // stops: _sections and _parts keep their previous lists, and nothing is
                // dispatched.
                section.persist();
                listedSections.add(section);
            }

            // Parts are matched by id; removing each matched part from the map leaves only the
            // parts the manifest no longer lists.
            Map<String, FolioPart<?>> parts = new HashMap<>();
            for (FolioPart<?> part : _parts)
            {
                parts.put(part.getId(), part);
            }
            List<FolioPart<?>> listedParts = new ArrayList<>();
            for (ArticleDescriptor articleDescriptor : manifest.articleDescriptors)
            {
                // Null when the article names a section the manifest does not list; getParts then
                // leaves the article out of every section.
                Section section = sections.get(articleDescriptor.section);
                FolioPart<?> part = parts.remove(articleDescriptor.id);
                // When there is no part with this id, or the part is not an Article, a new Article
                // is created instead.
                if (part instanceof Article)
                {
                    ((Article) part).updateWith(section, articleDescriptor);
                }
                else
                {
                    part = new Article(this, section, articleDescriptor);
                }
                part.persist();
                listedParts.add(part);
            }

            // Whatever is left in the map is no longer listed, so its row and its folder are
            // deleted.
            for (FolioPart<?> part : parts.values())
            {
                part.unpersist();
                _fileUtils.recursiveDelete(part.getLocalRoot(), null);
            }
            // The kept sections are the same objects that were put into listedSections above, so
            // contains finds them; every other section's row is deleted.
            for (Section section : _sections)
            {
                if (!listedSections.contains(section))
                {
                    section.unpersist();
                }
            }
            _sections = listedSections;
            _parts = listedParts;
            // A sections change from null to the new list is requested on every call, without
            // comparing the new list to the old one.
            changes.addAll(PropertyChange.createList(this, "sections", null, _sections));
        }
        dispatch(changes);
    }

    /**
     * Makes this new folio the standalone one stored in the manifest's root: its sections and
     * articles are those of the manifest, in memory only, and each article is installed in the
     * sub-folder named after its id.
     */
    synchronized void setStandaloneContent(ModificationKey modificationKey, FolioDescriptor manifest)
    {
        checkKey(modificationKey);
        // Setting _sections to a non-null list means loadContent never reads the database for this
        // folio, and getLocalRoot returns the manifest's root. Nothing here is persisted or
        // dispatched.
        _standaloneRoot = manifest.root;
        _sections = new ArrayList<>();
        _parts = new ArrayList<>();
        Map<String, Section> sections = new HashMap<>();
        for (SectionDescriptor sectionDescriptor : manifest.sectionDescriptors)
        {
            Section section = new Section(this, sectionDescriptor);
            sections.put(section.getName(), section);
            _sections.add(section);
        }
        // Each article gets the section of that name, or null if the manifest lists no such
        // section.
        for (ArticleDescriptor articleDescriptor : manifest.articleDescriptors)
        {
            Article article = new Article(this, sections.get(articleDescriptor.section), articleDescriptor);
            article.setInstalledInPlace();
            _parts.add(article);
        }
    }

    /**
     * The parts of the section, articles in index order first.
     */
    synchronized List<FolioPart<?>> getParts(Section section)
    {
        loadContent();
        List<FolioPart<?>> parts = new ArrayList<>();
        for (FolioPart<?> part : _parts)
        {
            // Sections are compared by local storage id rather than by identity, so a different
            // object for the same section row still matches.
            if (part.getSection() != null && part.getSection().getLocalStorageId().equals(section.getLocalStorageId()))
            {
                parts.add(part);
            }
        }
        Collections.sort(parts, new Comparator<FolioPart<?>>()
        {
            @Override
            public int compare(FolioPart<?> a, FolioPart<?> b)
            {
                // Parts that are not articles sort as Integer.MAX_VALUE and so come after every
                // article; the sort is stable, so they keep their order among themselves. Example:
                // articles with index 2 and 0 plus one other part give 0, 2, other.
                int indexA = a instanceof Article ? ((Article) a).getIndex() : Integer.MAX_VALUE;
                int indexB = b instanceof Article ? ((Article) b).getIndex() : Integer.MAX_VALUE;
                // An explicit comparison rather than subtraction, which could overflow, for
                // example MAX_VALUE minus a negative index.
                return indexA < indexB ? -1 : (indexA == indexB ? 0 : 1);
            }
        });
        return parts;
    }

    /**
     * Takes every value the descriptor holds; a null in the descriptor leaves the value as it is.
     */
    public void updateWith(ModificationKey modificationKey, FolioDescriptor descriptor)
    {
        List<PropertyChange<Folio>> changes = new ArrayList<>();
        synchronized (this)
        {
            checkKey(modificationKey);
            // update skips nulls, so a partial descriptor keeps the stored values it lacks, and
            // each field adds a change only when its value differs.
            _id = update(changes, "id", _id, descriptor.id);
            _productId = update(changes, "productId", _productId, descriptor.productId);
            _issueId = update(changes, "issueId", _issueId, descriptor.issueId);
            _serverVersion = update(changes, "serverVersion", _serverVersion, descriptor.serverVersion);
            _formatVersion = update(changes, "formatVersion", _formatVersion, descriptor.formatVersion);
            _targetViewerVersion = update(changes, "targetViewerVersion", _targetViewerVersion, descriptor.targetViewerVersion);
            _orientation = update(changes, "orientation", _orientation, descriptor.orientation);
            _isRightBinding = update(changes, "isRightBinding", _isRightBinding, descriptor.isRightBinding);
            _targetDimensions = update(changes, "targetDimensions", _targetDimensions, descriptor.targetDimensions);
            _date = update(changes, "date", _date, descriptor.date);
            _lastUpdated = update(changes, "lastUpdated", _lastUpdated, descriptor.lastUpdated);
            _coverDate = update(changes, "coverDate", _coverDate, descriptor.coverDate);
            _magazineTitle = update(changes, "magazineTitle", _magazineTitle, descriptor.magazineTitle);
            _folioNumber = update(changes, "folioNumber", _folioNumber, descriptor.folioNumber);
            _issueTitle = update(changes, "issueTitle", _issueTitle, descriptor.issueTitle);
            _description = update(changes, "description", _description, descriptor.description);
            _storeDescription = update(changes, "storeDescription", _storeDescription, descriptor.storeDescription);
            _subpath = update(changes, "subpath", _subpath, descriptor.subpath);
            _filter = update(changes, "filter", _filter, descriptor.filter);
            // _isFree is a primitive: it is boxed through update and unboxed again, so a null
            // descriptor value keeps the current one.
            _isFree = update(changes, "isFree", _isFree, descriptor.isFree);
            _hasSections = update(changes, "hasSections", _hasSections, descriptor.hasSections);
            _landscapePreviewVersion = update(changes, "landscapePreviewVersion", _landscapePreviewVersion, descriptor.landscapePreviewVersion);
            _portraitPreviewVersion = update(changes, "portraitPreviewVersion", _portraitPreviewVersion, descriptor.portraitPreviewVersion);
            _downloadSize = update(changes, "downloadSize", _downloadSize, descriptor.downloadSize);
            _price = update(changes, "price", _price, descriptor.price);
            _priceAmountMicros = update(changes, "priceAmountMicros", _priceAmountMicros, descriptor.priceAmountMicros);
            _priceCurrencyCode = update(changes, "priceCurrencyCode", _priceCurrencyCode, descriptor.priceCurrencyCode);
            _entitlementType = update(changes, "entitlementType", _entitlementType, descriptor.entitlementType);
            _subscriberId = update(changes, "subscriberId", _subscriberId, descriptor.subscriberId);
            _subscriberType = update(changes, "subscriberType", _subscriberType, descriptor.subscriberType);
        }
        dispatch(changes);
    }

    public void persist() throws SQLException
    {
        // createOrUpdate inserts a row or updates the one with this local storage id; the
        // in-memory sections and parts are not stored by this call.
        getDao().createOrUpdate(this);
    }

    public void unpersist() throws SQLException
    {
        // Deletes only the folio's own row, not its sections, parts or files.
        getDao().delete(this);
    }

    @Override
    public synchronized void registerOperation(Operation<?> operation)
    {
        // Only state-changing operations are tracked and given the key; other operations are
        // accepted without one.
        if (operation.isStateChanging())
        {
            if (_currentStateChangingOperation != null)
            {
                // A second state-changing operation is refused while one is registered, so at most
                // one holds the key.
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            }
            _currentStateChangingOperation = operation;
            operation.provideKey(_key);
        }
    }

    @Override
    public synchronized void operationComplete(Operation<?> operation)
    {
        // Operations that were not registered as the current one are ignored, so the key stays as
        // it is.
        if (_currentStateChangingOperation == operation)
        {
            _currentStateChangingOperation = null;
            // A fresh key makes the finished operation's copy fail validateKey from now on.
            _key = new ModificationKey();
        }
    }

    @Override
    public String toString()
    {
        return "Folio[" + _id + "]";
    }

    /** Reads the sections and parts of this folio from the database, once. */
    private void loadContent()
    {
        // Runs only while _sections is null; after an exception the lists stay as far as they were
        // filled and are not read again.
        if (_sections == null)
        {
            _sections = new ArrayList<>();
            _parts = new ArrayList<>();
            try
            {
                // Rows are found through their folioId column, with this folio as the value to
                // match.
                _sections.addAll(Section.getDao().queryForEq("folioId", this));
                _parts.addAll(Article.getDao().queryForEq("folioId", this));
                _parts.addAll(OtherFolioPart.getDao().queryForEq("folioId", this));
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Cannot read the content of %s", this);
            }
        }
    }

    /** Deletes the sections and parts of this folio, stored and in memory, and its files. */
    private void removeContent(List<PropertyChange<Folio>> changes)
    {
        loadContent();
        try
        {
            // Parts are deleted before sections; a failure stops the deletes and is logged, but
            // memory and files are still cleared below.
            for (FolioPart<?> part : _parts)
            {
                part.unpersist();
            }
            for (Section section : _sections)
            {
                section.unpersist();
            }
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Cannot remove the content of %s", this);
        }
        // A folio with no sections records no sections change.
        if (!_sections.isEmpty())
        {
            changes.addAll(PropertyChange.createList(this, "sections", _sections, null));
        }
        _sections = new ArrayList<>();
        _parts = new ArrayList<>();
        // Deletes the folder given by getLocalRoot, which for a standalone folio is the manifest
        // root.
        _fileUtils.recursiveDelete(getLocalRoot(), null);
    }

    private void checkKey(ModificationKey modificationKey)
    {
        if (!validateKey(modificationKey))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
    }

    /** Records a change to value unless it equals the current one, and returns the value. */
    private <V> V change(List<PropertyChange<Folio>> changes, String propertyName, V current, V value)
    {
        // Null-aware equality: null to x records a change, a to a records none; the new value is
        // returned either way, so callers assign it directly.
        if (current == null ? value != null : !current.equals(value))
        {
            changes.addAll(PropertyChange.createList(this, propertyName, current, value));
        }
        return value;
    }

    /** As change, but a null value leaves the current one. */
    private <V> V update(List<PropertyChange<Folio>> changes, String propertyName, V current, V value)
    {
        // Example: a current price a and a null value keeps a and records nothing; a value b
        // returns b and records a to b.
        return value == null ? current : change(changes, propertyName, current, value);
    }

    private void dispatch(List<PropertyChange<Folio>> changes)
    {
        // An empty list sends nothing, and before postConstruct the signal is null, so changes are
        // dropped.
        if (!changes.isEmpty() && _changedSignal != null)
        {
            _changedSignal.dispatch(changes);
        }
    }
}
