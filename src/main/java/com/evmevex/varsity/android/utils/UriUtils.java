package com.evmevex.varsity.android.utils;

import android.net.Uri;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class UriUtils
{
    /**
     * True for a well-formed absolute URI; false for null, "" and anything without a scheme.
     */
    public static boolean isUriValid(String uri)
    {
        if (uri == null)
        {
            return false;
        }
        try
        {
            // A relative reference such as "a/b" parses but has no scheme, so it is rejected. A
            // space or another illegal character throws and gives false.
            return new URI(uri).getScheme() != null;
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }

    /**
     * True for a valid URI with the file scheme; false for null.
     */
    public static boolean isFileUriValid(String uri)
    {
        return isUriValid(uri) && "file".equalsIgnoreCase(Uri.parse(uri).getScheme());
    }

    public static boolean isHttpUri(Uri uri)
    {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Whether a web view can load the URI itself: web URIs while online, and local file, data and
     * about: pages. Other schemes (mail, phone, store and app links) are not for a web view.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils)
    {
        if (isHttpUri(uri))
        {
            return networkUtils.isOnline();
        }
        String scheme = uri.getScheme();
        // A null scheme matches none of these and gives false.
        return "file".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme);
    }

    public static File fileFromUri(Uri uri)
    {
        // getPath() is decoded. For an opaque URI such as mailto: it is null, and new File then
        // throws NullPointerException.
        return new File(uri.getPath());
    }
}
