package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.exceptions.MetadataRetrievalFailedException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.utils.HttpUtils;
import com.evmevex.varsity.android.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches and reads the manifest of one server version of a folio (see
 * {@link FolioManifestParser} for its form) into a {@link FolioDescriptor} holding the folio's
 * sections and articles. Failures are {@link MetadataRetrievalFailedException}s:
 * NETWORK_UNAVAILABLE, INTERNAL_SERVER_ERROR (5xx), NOT_FOUND (404), BAD_RESPONSE (another
 * status) or PARSE_ERROR (an unreadable manifest, or one older than
 * {@link MainApplication#MINIMUM_PARSEABLE_FORMAT_VERSION}).
 * <p/>
 * Built with a folder instead, it reads the manifest of the standalone folio stored there (the
 * descriptor's root is then that folder); a folder without one fails it with NOT_FOUND.
 */
public class FolioParse extends Operation<Void>
{
    /** Name of the manifest in the folder of the folio's version. */
    static final String MANIFEST = "folio.xml";

    @Inject
    DistributionService _distributionService;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    StreamFactory _streamFactory;

    @Inject
    LibraryModel _libraryModel;

    private final Folio _folio;
    private final int _version;
    private final File _dir;
    private FolioDescriptor _folioDescriptor = null;

    /**
     * @param version the server version of the folio whose manifest is read
     */
    protected FolioParse(Folio folio, int version)
    {
        // The state-changing operations in this package pass true; this one only reads.
        super(false);
        _folio = folio;
        _version = version;
        _dir = null;
    }

    /**
     * The library owns the operation, as the standalone folio has no model object yet.
     *
     * @param dir the folder of a standalone folio, its manifest at its root
     */
    protected FolioParse(File dir)
    {
        super(false);
        _folio = null;
        // A folder has no server version; only the URL path uses _version.
        _version = 0;
        _dir = dir;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner(_folio != null ? _folio : _libraryModel);
    }

    /**
     * The manifest read; null until the operation has completed.
     */
    public FolioDescriptor getFolioDescriptor()
    {
        return _folioDescriptor;
    }

    @Override
    protected void doWork() throws Throwable
    {
        String source;
        FolioDescriptor descriptor;
        if (_dir != null)
        {
            File manifest = new File(_dir, MANIFEST);
            source = manifest.toString();
            descriptor = read(manifest);
            // Only a descriptor read from a folder gets a root here.
            descriptor.root = _dir;
        }
        else
        {
            // The version is a folder on the server: version 3 gives the path 3/folio.xml.
            source = _distributionService.getFolioContentURL(_folio.getId(), _version + "/" + MANIFEST);
            descriptor = fetch(source);
        }

        // Checked for both sources. A manifest without formatVersion counts as too old and fails
        // as PARSE_ERROR.
        if (descriptor.formatVersion == null || descriptor.formatVersion.compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
        {
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR,
                    "The manifest " + source + " has format " + descriptor.formatVersion + ", older than " + MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION);
        }
        // Set only after the check, so a failed run leaves the getter at null.
        _folioDescriptor = descriptor;
    }

    private FolioDescriptor fetch(String url) throws MetadataRetrievalFailedException
    {
        // A null connection is reported as no network, before any status is read.
        HttpURLConnection connection = _httpUtils.createConnection(url, null);
        if (connection == null)
        {
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Cannot connect to " + url);
        }
        FolioDescriptor descriptor;
        try
        {
            // Reading the status can throw IOException, which counts as no network below.
            int status = connection.getResponseCode();
            if (!HttpUtils.isHttpSuccessful(status))
            {
                // 5xx is tested first, then 404; every other status that isHttpSuccessful rejects
                // is BAD_RESPONSE.
                ViewerExceptionCode code = status >= 500 ? ViewerExceptionCode.INTERNAL_SERVER_ERROR
                        : status == HttpURLConnection.HTTP_NOT_FOUND ? ViewerExceptionCode.NOT_FOUND : ViewerExceptionCode.BAD_RESPONSE;
                throw new MetadataRetrievalFailedException(code, "HTTP " + status + " for " + url);
            }
            InputStream stream = connection.getInputStream();
            try
            {
                descriptor = FolioManifestParser.parse(stream);
            }
            finally
            {
                // Closed before the connection is disconnected in the outer finally.
                stream.close();
            }
        }
        catch (IOException e)
        {
            // An IOException here, even in the middle of the parse, counts as no network; read()
            // reports the same failure as PARSE_ERROR.
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No manifest from " + url + ": " + e);
        }
        catch (XmlPullParserException | ParseException | IllegalArgumentException e)
        {
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR, "Unreadable manifest " + url + ": " + e);
        }
        finally
        {
            // Runs on success and on every failure.
            connection.disconnect();
        }
        return descriptor;
    }

    private FolioDescriptor read(File manifest) throws MetadataRetrievalFailedException
    {
        try
        {
            InputStream stream = _streamFactory.createFileInputStream(manifest);
            try
            {
                return FolioManifestParser.parse(stream);
            }
            finally
            {
                stream.close();
            }
        }
        catch (FileNotFoundException e)
        {
            // Must come before the IOException catch, as FileNotFoundException is a subclass of
            // it. Only a missing file is NOT_FOUND.
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.NOT_FOUND, "No manifest " + manifest);
        }
        catch (IOException | XmlPullParserException | ParseException | IllegalArgumentException e)
        {
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR, "Unreadable manifest " + manifest + ": " + e);
        }
    }
}
