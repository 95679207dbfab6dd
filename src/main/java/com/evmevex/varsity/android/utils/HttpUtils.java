package com.evmevex.varsity.android.utils;

import com.google.common.base.Strings;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.net.HttpUrlConnectionFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

@Singleton
public class HttpUtils
{
    @Inject
    HttpUrlConnectionFactory _httpFactory;
    
    @Inject
    public HttpUtils()
    {
        
    }
    
    /**
     * Returns true if the given http status code can be considered successful
     * 
     * @param statusCode Http status code from HttpURLConnection's getResponseCode
     * @return True if the code can be considered successful; false if not
     */
    public static boolean isHttpSuccessful(int statusCode)
    {
        // Only 2xx counts: 200 inclusive to 300 exclusive.
        return ((statusCode >= HttpStatus.SC_OK) && (statusCode < HttpStatus.SC_MULTIPLE_CHOICES));
    }
    
    /**
     * Returns true if the given status code represents an HTTP error
     * 
     * @param statusCode the status code, see org.apache.http.HttpStatus for reference
     * @return True if the http status code represents an error
     */
    public static boolean isHttpError(int statusCode)
    {
        // 4xx and 5xx codes count: 400 inclusive to 600 exclusive.
        return ((statusCode >= HttpStatus.SC_BAD_REQUEST) && (statusCode < 600));
    }

    /**
     * Returns true if the given status code confirms a completed ranged request, false if it got the whole thing anyway (200). See
     * org.apache.http.HttpStatus for a reference.
     * 
     * @param statusCode the status code, see org.apache.http.HttpStatus for reference
     * @return True if the http status code represents a successful range request, false otherwise
     */
    public static boolean canSupportRange(int statusCode)
    {
        return (statusCode == HttpStatus.SC_PARTIAL_CONTENT);
    }
    
    public HttpURLConnection createConnection(String urlAddress, List<NameValuePair> queryParameters, long rangeStartBytes)
    {
        // Forces a Range header even from offset 0, so a server honouring it answers 206.
        return createConnection(urlAddress, queryParameters, null, null, null, "GET", rangeStartBytes, true);
    }
    
    public HttpURLConnection createConnection(String urlAddress, List<NameValuePair> queryParameters)
    {
        return createConnection(urlAddress, null, queryParameters, "GET");
    }

    public HttpURLConnection createConnection(String urlAddress, List<NameValuePair> queryParameters, List<NameValuePair> postParameters, String requestMethod)
    {
        return createConnection(urlAddress, queryParameters, postParameters, requestMethod, 0);
    }

    public HttpURLConnection createConnection(String urlAddress, List<NameValuePair> queryParameters, List<NameValuePair> postParameters, String requestMethod,
            long rangeStartBytes)
    {
        HttpURLConnection connection;

        // Post parameters become the body for POST or when there are none; for other methods
        // non-empty post parameters move into the query string.
        if (requestMethod.equals("POST") || postParameters == null || postParameters.isEmpty())
        {
            // encode all the post parameters in the body
            connection = createConnection(urlAddress, queryParameters, encodeUrlParameters(postParameters), requestMethod, rangeStartBytes);
        }
        else
        {
            // stick all post parameters in the url parameters
            List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
            urlParameters.addAll(postParameters);
            if (queryParameters != null)
            {
                urlParameters.addAll(queryParameters);
            }

            // make the rest of the call normally, specify the body as empty
            connection = createConnection(urlAddress, urlParameters, "", requestMethod, rangeStartBytes);
        }

        return connection;
    }

    public HttpURLConnection createConnection(String urlAddress, List<NameValuePair> urlParameters, String postBody, String requestMethod, long rangeStartBytes)
    {
        return createConnection(urlAddress, urlParameters, postBody, null, "application/x-www-form-urlencoded", requestMethod, rangeStartBytes);
    }

    public HttpURLConnection createConnection(String urlAddress, List<NameValuePair> urlParameters, String postBody, List<Header> extraHeaders, String postBodyContentType, String requestMethod, long rangeStartBytes)
    {
        return createConnection(urlAddress, urlParameters, postBody, extraHeaders, postBodyContentType, requestMethod, rangeStartBytes, false);
    }

    private HttpURLConnection createConnection(String urlAddress, List<NameValuePair> urlParameters, String postBody, List<Header> extraHeaders, String postBodyContentType, String requestMethod, long rangeStartBytes, boolean setRange)
    {
        DpsLog.v(DpsLogCategory.NETWORK, "URL connect: %s", urlAddress);
        
        String encodedParameters = encodeUrlParameters(urlParameters);
        // The question mark is added only when there are encoded parameters.
        String formattedUrlAddress = urlAddress + ((encodedParameters == null || encodedParameters.isEmpty()) ? "" : "?" + encodedParameters);
        HttpURLConnection connection = _httpFactory.createConnection(formattedUrlAddress);
        if (connection != null)
        {
            OutputStream out = null;
            try
            {
                // set the connection timeout
                connection.setConnectTimeout(10000);
                // set the socket read timeout
                connection.setReadTimeout(60000);

                connection.setRequestMethod(requestMethod);

                // if range-able connection, add the range request header
                if (rangeStartBytes > 0 || setRange)
                {
                    // An open-ended range, e.g. offset 1024 gives "bytes=1024-".
                    connection.addRequestProperty("Range", "bytes=" + rangeStartBytes + "-");
                }

                // add any extra headers to the request
                if (extraHeaders != null)
                {
                    for (Header header : extraHeaders)
                    {
                        connection.addRequestProperty(header.getName(), header.getValue());
                    }
                }

                // With a null or empty body no output stream is opened, so GET requests stay
                // bodyless.
                if (!Strings.isNullOrEmpty(postBody))
                {
                    // http post requires information in the body
                    String contentType = !Strings.isNullOrEmpty(postBodyContentType) ? postBodyContentType : "application/x-www-form-urlencoded";
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    // Length counts encoded bytes, not characters, so multi-byte text is measured
                    // correctly.
                    connection.setRequestProperty("Content-Length", Integer.toString(postBody.getBytes().length));

                    out = connection.getOutputStream();
                    out.write(postBody.getBytes());
                    out.flush();
                    out.close();
                }
            }
            catch (IOException e)
            {
                DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e1)
                    {
                        DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
                    }
                }
                // A connection that could not be set up is not handed on; callers take null as no
                // connection.
                connection.disconnect();
                connection = null;
            }
        }

        return connection;
    }

    public String encodeUrlParameters(List<NameValuePair> parameters)
    {
        // Null parameters encode to an empty string, which adds no query part.
        return (parameters != null) ? URLEncodedUtils.format(parameters, "utf-8") : "";
    }
}
