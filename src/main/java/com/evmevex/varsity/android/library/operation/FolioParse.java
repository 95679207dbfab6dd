package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.library.operation.exceptions.MetadataRetrievalFailedException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.utils.HttpUtils;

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
 */
public class FolioParse extends Operation<Void>
{
    /** Name of the manifest in the folder of the folio's version. */
    static final String MANIFEST = "folio.xml";

    @Inject
    DistributionService _distributionService;

    @Inject
    HttpUtils _httpUtils;

    private final Folio _folio;
    private final int _version;
    private FolioDescriptor _folioDescriptor = null;

    /**
     * @param version the server version of the folio whose manifest is read
     */
    protected FolioParse(Folio folio, int version)
    {
        super(false);
        _folio = folio;
        _version = version;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner(_folio);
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
        String url = _distributionService.getFolioContentURL(_folio.getId(), _version + "/" + MANIFEST);
        HttpURLConnection connection = _httpUtils.createConnection(url, null);
        if (connection == null)
        {
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Cannot connect to " + url);
        }
        FolioDescriptor descriptor;
        try
        {
            int status = connection.getResponseCode();
            if (!HttpUtils.isHttpSuccessful(status))
            {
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
                stream.close();
            }
        }
        catch (IOException e)
        {
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No manifest from " + url + ": " + e);
        }
        catch (XmlPullParserException | ParseException | IllegalArgumentException e)
        {
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR, "Unreadable manifest " + url + ": " + e);
        }
        finally
        {
            connection.disconnect();
        }

        if (descriptor.formatVersion == null || descriptor.formatVersion.compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
        {
            throw new MetadataRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR,
                    "The manifest " + url + " has format " + descriptor.formatVersion + ", older than " + MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION);
        }
        _folioDescriptor = descriptor;
    }
}
