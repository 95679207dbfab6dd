package com.evmevex.varsity.android.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.auth.AuthenticationProvider;
import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.purchasing.Receipt;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.signal.SignalFactory;
import com.evmevex.varsity.android.utils.DeviceUtils;
import com.evmevex.varsity.android.utils.HttpUtils;
import com.evmevex.varsity.android.utils.SharedPreferencesFactory;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the publisher's sign-in and entitlement server, at the "ServerUrl" setting followed by
 * /entitlement/. It keeps the sign-in ticket, the auth token and the user name in the
 * "EntitlementPrefs" preferences; being signed in means holding a ticket. The requests block, so
 * they are made off the main thread.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider
{
    /**
     * Renaming the file or any key loses the sign-in stored on installed devices.
     */
    private static final String PREFERENCES = "EntitlementPrefs";
    private static final String TICKET = "entitlementTicket";
    private static final String TOKEN = "authToken";
    private static final String USER_NAME = "userName";

    private final HttpUtils _httpUtils;
    private final SettingsService _settingsService;
    private final SharedPreferencesFactory _sharedPreferencesFactory;
    private final DeviceUtils _deviceUtils;
    private final BackgroundExecutor _backgroundExecutor;
    private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;

    @Inject
    public EntitlementService(HttpUtils httpUtils, SettingsService settingsService, SharedPreferencesFactory sharedPreferencesFactory,
            DeviceUtils deviceUtils, BackgroundExecutor backgroundExecutor, SignalFactory signalFactory)
    {
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        _sharedPreferencesFactory = sharedPreferencesFactory;
        _deviceUtils = deviceUtils;
        _backgroundExecutor = backgroundExecutor;
        _authenticationChangedSignal = signalFactory.createSignal();
    }

    @Override
    public boolean isAuthenticated()
    {
        // Only the ticket counts; a stored token or user name alone does not mean signed in.
        return getTicket() != null;
    }

    @Override
    public Signal<Boolean> getAuthenticationChangedSignal()
    {
        return _authenticationChangedSignal;
    }

    /**
     * The sign-in ticket, which the distribution requests carry too; null when signed out.
     */
    public String getTicket()
    {
        return getPreferences().getString(TICKET, null);
    }

    /**
     * The auth token issued at sign-in, for the publisher's web content; null when signed out.
     */
    public String getToken()
    {
        return getPreferences().getString(TOKEN, null);
    }

    public String getUserName()
    {
        return getPreferences().getString(USER_NAME, null);
    }

    /**
     * Signs in and keeps the ticket, token and user name the server issues, then dispatches true.
     *
     * @param uid optional user id of the sign-in, sent when not null
     * @throws ViewerException when the server refuses (its message; the code it names when that is
     *         a ViewerExceptionCode, else BAD_RESPONSE) or cannot be reached (NETWORK_UNAVAILABLE);
     *         nothing is stored then
     */
    public void signIn(String userName, String password, String uid) throws ViewerException
    {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("userName", userName));
        parameters.add(new BasicNameValuePair("password", password));
        if (uid != null)
        {
            parameters.add(new BasicNameValuePair("uid", uid));
        }
        parameters.add(new BasicNameValuePair("deviceId", _deviceUtils.getDeviceId()));

        // request has already thrown for any non-success status, so this connection holds a
        // success answer.
        HttpURLConnection connection = request("signin", "POST", parameters);
        Map<String, String> fields;
        try
        {
            // A failure while reading the body is reported as PARSE_ERROR, not
            // NETWORK_UNAVAILABLE.
            fields = EntitlementXmlParser.parseFields(connection.getInputStream());
        }
        catch (IOException | XmlPullParserException e)
        {
            throw new ViewerException(ViewerExceptionCode.PARSE_ERROR, "Unreadable sign-in answer", e);
        }
        finally
        {
            connection.disconnect();
        }
        // A success answer without a ticket is refused before anything is stored, so the earlier
        // sign-in state stays as it was.
        if (fields.get("ticket") == null)
        {
            throw new ViewerException(ViewerExceptionCode.BAD_RESPONSE, "The sign-in answer holds no ticket", null);
        }

        // A missing authToken or userName is stored as null, which removes that key; getToken and
        // getUserName then give null. apply updates the in-memory values at once, so getTicket
        // sees the new ticket right away.
        getPreferences().edit()
                .putString(TICKET, fields.get("ticket"))
                .putString(TOKEN, fields.get("authToken"))
                .putString(USER_NAME, fields.get("userName"))
                .apply();
        // The signal is dispatched only after the ticket is stored, so listeners calling
        // isAuthenticated see true.
        _authenticationChangedSignal.dispatch(true);
    }

    /**
     * Tells the server the ticket is done with (a failure there is only logged), forgets ticket,
     * token and user name, and dispatches false if a ticket was held.
     */
    public void signOut()
    {
        String ticket = getTicket();
        if (ticket == null)
        {
            // When already signed out, nothing is sent and nothing is dispatched.
            return;
        }
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("ticket", ticket));
        try
        {
            // Only the status matters, so the connection is closed at once. A failure does not
            // stop the local sign-out below.
            request("signout", "POST", parameters).disconnect();
        }
        catch (ViewerException e)
        {
            DpsLog.w(DpsLogCategory.NETWORK, e, "Sign-out not sent to the server");
        }

        // Local sign-in state is cleared whether or not the server heard of the sign-out.
        getPreferences().edit().remove(TICKET).remove(TOKEN).remove(USER_NAME).apply();
        _authenticationChangedSignal.dispatch(false);
    }

    /**
     * The entitlements of the signed-in reader and of this device (its registered receipts), one per
     * entitled product among those given: an empty list when none is entitled, null when the
     * server could not tell (unreachable, expired ticket).
     */
    public List<Entitlement> getEntitlements(List<String> productIds)
    {
        // Without a ticket only this device's entitlements are asked for.
        List<NameValuePair> parameters = getIdentityParameters();
        for (String productId : productIds)
        {
            // productId is repeated once per product. An empty list sends none.
            parameters.add(new BasicNameValuePair("productId", productId));
        }
        try
        {
            HttpURLConnection connection = request("entitlements", "GET", parameters);
            try
            {
                return EntitlementXmlParser.parseEntitlements(connection.getInputStream());
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (ViewerException | IOException | XmlPullParserException e)
        {
            DpsLog.e(DpsLogCategory.NETWORK, e, "No entitlements for %s", productIds);
            // Callers must tell null (the server could not answer) from an empty list (nothing
            // entitled).
            return null;
        }
    }

    /**
     * Registers the store receipt of a single folio.
     *
     * @throws ViewerException INVALID_PURCHASE, PUBLICATION_CONFIGURATION or NOT_FOUND when the
     *         server rejects the receipt; another code when it could not be registered now
     */
    public void registerReceipt(String folioId, Receipt receipt) throws ViewerException
    {
        List<NameValuePair> parameters = getReceiptParameters(receipt);
        parameters.add(new BasicNameValuePair("folioId", folioId));
        request("receipts", "POST", parameters).disconnect();
    }

    /**
     * Registers the store receipt of a subscription; throws as {@link #registerReceipt}.
     */
    public void registerSubscriptionReceipt(Receipt receipt) throws ViewerException
    {
        // Unlike registerReceipt, this sends no folioId.
        request("receipts", "POST", getReceiptParameters(receipt)).disconnect();
    }

    /**
     * Re-registers this device with the signed-in account, in the background; without a ticket
     * there is nothing to register. A failure is logged.
     */
    public void queueReregisterDevice()
    {
        _backgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The ticket is read when the task runs, so a sign-out before then means nothing
                // is sent.
                String ticket = getTicket();
                if (ticket == null)
                {
                    return;
                }
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("ticket", ticket));
                parameters.add(new BasicNameValuePair("deviceId", _deviceUtils.getDeviceId()));
                try
                {
                    request("devices", "POST", parameters).disconnect();
                }
                catch (ViewerException e)
                {
                    DpsLog.e(DpsLogCategory.NETWORK, e, "Device re-registration failed");
                }
            }
        });
    }

    private SharedPreferences getPreferences()
    {
        // The preferences are looked up on every call, not kept in a field.
        return _sharedPreferencesFactory.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The ticket when signed in, and the device id.
     */
    private List<NameValuePair> getIdentityParameters()
    {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String ticket = getTicket();
        if (ticket != null)
        {
            parameters.add(new BasicNameValuePair("ticket", ticket));
        }
        parameters.add(new BasicNameValuePair("deviceId", _deviceUtils.getDeviceId()));
        return parameters;
    }

    private List<NameValuePair> getReceiptParameters(Receipt receipt)
    {
        List<NameValuePair> parameters = getIdentityParameters();
        parameters.add(new BasicNameValuePair("type", receipt.type.name()));
        parameters.add(new BasicNameValuePair("productId", receipt.productId));
        if (receipt.endDate != null)
        {
            // A new format is made on each call because SimpleDateFormat is not thread safe. The
            // 'Z' is a literal, so the UTC zone set below is what makes it true.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            parameters.add(new BasicNameValuePair("endDate", format.format(receipt.endDate)));
        }
        return parameters;
    }

    /**
     * Sends a request and returns its connection once the server has answered with success.
     *
     * @throws ViewerException with the code and message of the server's {@code <error>} answer (a
     *         code that is no ViewerExceptionCode gives BAD_RESPONSE), or NETWORK_UNAVAILABLE
     */
    private HttpURLConnection request(String path, String method, List<NameValuePair> parameters) throws ViewerException
    {
        // Trailing slashes are stripped as in DistributionService, so the path has exactly one '/'
        // before "entitlement".
        String url = _settingsService.getString("ServerUrl").replaceAll("/+$", "") + "/entitlement/" + path;
        HttpURLConnection connection = method.equals("GET") ? _httpUtils.createConnection(url, parameters)
                : _httpUtils.createConnection(url, null, parameters, method);
        if (connection == null)
        {
            throw new ViewerException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Cannot connect to " + url, null);
        }
        int status;
        try
        {
            status = connection.getResponseCode();
        }
        catch (IOException e)
        {
            // The caller never gets the connection on this path, so it is closed here.
            connection.disconnect();
            throw new ViewerException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No answer from " + url, e);
        }
        if (HttpUtils.isHttpSuccessful(status))
        {
            // The caller owns the returned connection and has to disconnect it.
            return connection;
        }

        ViewerExceptionCode code = ViewerExceptionCode.BAD_RESPONSE;
        String message = "HTTP " + status + " from " + url;
        InputStream error = connection.getErrorStream();
        try
        {
            // getErrorStream is null when the error answer has no body; the generic HTTP message
            // is used then.
            if (error != null)
            {
                Map<String, String> fields = EntitlementXmlParser.parseFields(error);
                // The server's message replaces the generic one only when it sends one.
                message = fields.get("message") != null ? fields.get("message") : message;
                for (ViewerExceptionCode known : ViewerExceptionCode.values())
                {
                    // Only an exact constant name matches. A missing or unknown code leaves
                    // BAD_RESPONSE.
                    code = known.name().equals(fields.get("code")) ? known : code;
                }
            }
        }
        catch (IOException | XmlPullParserException e)
        {
            // An unreadable error body still ends in the exception below, with the generic message
            // and code.
            DpsLog.w(DpsLogCategory.NETWORK, e, "Unreadable error answer from %s", url);
        }
        finally
        {
            connection.disconnect();
        }
        throw new ViewerException(code, message, null);
    }
}
