package com.evmevex.varsity.android.distribution;

import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.library.operation.exceptions.DistributionException;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.model.vo.FolioDescriptor;
import com.evmevex.varsity.android.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the publisher's content distribution server, at the "ServerUrl" setting followed by
 * /distribution/: the folio lists, the preview images and the folios' files. The list requests
 * block, so they are made off the main thread.
 */
@Singleton
public class DistributionService
{
    /**
     * A folio list answer.
     */
    public static class GetFoliosResponse
    {
        /** The HTTP status: 2xx with a list, 304 when the list is unchanged. */
        public int responseCode;

        /** The request's sign-in ticket has expired; the reader is to sign in again. */
        public boolean ticketIsExpired;

        /** The folios; null unless the answer was a 2xx list. */
        public List<FolioDescriptor> descriptors;

        /** The list's Last-Modified time, to hand back to {@link DistributionService#getLibrary}. */
        public String lastModified;

        @Override
        public String toString()
        {
            // Without a list this prints "no descriptors", so an unchanged or failed answer is not
            // confused with an empty list.
            return String.format(Locale.US, "[HTTP %d, ticketIsExpired %b, %s descriptors, lastModified %s]", responseCode, ticketIsExpired,
                    descriptors == null ? "no" : Integer.toString(descriptors.size()), lastModified);
        }
    }

    private final HttpUtils _httpUtils;
    private final SettingsService _settingsService;
    private final EntitlementService _entitlementService;

    @Inject
    public DistributionService(HttpUtils httpUtils, SettingsService settingsService, EntitlementService entitlementService)
    {
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        _entitlementService = entitlementService;
    }

    /**
     * The publisher's library list.
     *
     * @param lastModified the lastModified of an earlier answer, or null; when the list has not
     *        changed since, the answer is a 304 without descriptors
     * @throws DistributionException NETWORK_UNAVAILABLE or PARSE_ERROR
     */
    public GetFoliosResponse getLibrary(String lastModified) throws DistributionException
    {
        // The list must be mutable, because getFolios appends the identity parameters to it.
        return getFolios("library", new ArrayList<NameValuePair>(), lastModified);
    }

    /**
     * The folios of one product (none when the server no longer has it).
     *
     * @throws DistributionException NETWORK_UNAVAILABLE or PARSE_ERROR
     */
    public GetFoliosResponse getFolio(String productId) throws DistributionException
    {
        // getFolios adds accountId, integratorId and the ticket after productId, so this list must
        // stay mutable.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("productId", productId));
        return getFolios("folios", parameters, null);
    }

    /**
     * The URL of the folio's library preview image (a PNG) in the orientation.
     */
    public String getLibraryPreviewURL(Folio folio, Orientation orientation)
    {
        // For folio "f1" in PORTRAIT this gives ".../distribution/previews/f1/portrait.png".
        // Locale.US keeps the lowercasing independent of the device language.
        return getServerUrl() + "previews/" + folio.getId() + "/" + orientation.name().toLowerCase(Locale.US) + ".png";
    }

    /**
     * The URL of one of the folio's files, at a path relative to the folio (e.g. its manifest or a
     * part archive). The server answers "Range: bytes=N-" with 206.
     */
    public String getFolioContentURL(String folioId, String path)
    {
        return getServerUrl() + "content/" + folioId + "/" + path;
    }

    private String getServerUrl()
    {
        return _settingsService.getString("ServerUrl").replaceAll("/+$", "") + "/distribution/";
    }

    /**
     * Requests a folio list with the publisher's identity and the sign-in ticket, conditionally
     * when lastModified is given.
     */
    private GetFoliosResponse getFolios(String path, List<NameValuePair> parameters, String lastModified) throws DistributionException
    {
        String url = getServerUrl() + path;
        // The caller's list is changed in place.
        parameters.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));
        parameters.add(new BasicNameValuePair("integratorId", _settingsService.getString("IntegratorId")));
        String ticket = _entitlementService.getTicket();
        // A signed-out reader's request carries no ticket parameter at all.
        if (ticket != null)
        {
            parameters.add(new BasicNameValuePair("ticket", ticket));
        }
        // Without a lastModified there is no If-Modified-Since header, so the full list is
        // requested.
        List<Header> headers = lastModified == null ? null : Arrays.<Header>asList(new BasicHeader("If-Modified-Since", lastModified));

        HttpURLConnection connection = _httpUtils.createConnection(url, parameters, null, headers, null, "GET", 0);
        if (connection == null)
        {
            // Failing to get a connection counts as no network, like a failed request.
            throw new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Cannot connect", null, url, 0);
        }
        try
        {
            GetFoliosResponse response = new GetFoliosResponse();
            response.responseCode = connection.getResponseCode();
            // Any status not counted as success returns just the code. No body is read, and
            // descriptors and lastModified stay null.
            if (HttpUtils.isHttpSuccessful(response.responseCode))
            {
                // This is null when the server sends no Last-Modified, and then the next
                // getLibrary asks for the full list again.
                response.lastModified = connection.getHeaderField("Last-Modified");
                InputStream stream = connection.getInputStream();
                try
                {
                    FolioListParser.parse(stream, response);
                }
                finally
                {
                    // The stream is closed even when parsing throws.
                    stream.close();
                }
            }
            return response;
        }
        catch (IOException e)
        {
            // This covers failure to get the status as well as failure reading the body part-way.
            throw new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No answer from the distribution server", e, url, 0);
        }
        catch (XmlPullParserException | ParseException | IllegalArgumentException e)
        {
            // IllegalArgumentException comes from an unreadable version, orientation or dimension.
            // One bad folio makes the whole list a PARSE_ERROR.
            throw new DistributionException(ViewerExceptionCode.PARSE_ERROR, "Unreadable folio list", e, url, 0);
        }
        finally
        {
            // The connection is disconnected on every path, thrown ones included.
            connection.disconnect();
        }
    }
}
