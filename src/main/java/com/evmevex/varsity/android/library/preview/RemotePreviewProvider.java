/*
 * Fetches a folio's preview over HTTP from a URL that the distribution service builds from the
 * folio and orientation, then decodes it scaled to the descriptor's width and height. Any answer
 * other than 200 becomes an IOException, and the connection is closed whether decoding succeeds or
 * throws.
 */
package com.evmevex.varsity.android.library.preview;

import com.evmevex.varsity.android.distribution.DistributionService;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.image.RefCountedBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a folio's library preview from the distribution server and scales it to the size
 * asked for.
 */
public class RemotePreviewProvider implements PreviewProvider
{
    /**
     * The connect limit is 10 s and the read limit is 30 s, so a stalled server fails the load
     * with an exception instead of holding a loader thread indefinitely.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int READ_TIMEOUT_MILLIS = 30000;

    private final DistributionService _distributionService;
    private final BitmapFactory _bitmapFactory;

    public RemotePreviewProvider(DistributionService distributionService, BitmapFactory bitmapFactory)
    {
        _distributionService = distributionService;
        _bitmapFactory = bitmapFactory;
    }

    /**
     * @throws IOException when the server cannot be reached or answers with an error
     */
    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws IOException
    {
        URL url = new URL(_distributionService.getLibraryPreviewURL(descriptor.folio, descriptor.orientation));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try
        {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            // getResponseCode sends the request, which is why the timeouts are set before this
            // call.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP " + responseCode + " for the preview " + url);
            }
            try (InputStream stream = connection.getInputStream())
            {
                // The width is not part of the URL: every width fetches the same image, and the
                // decoder scales it to the size requested, for example 300x400 in portrait.
                return _bitmapFactory.decodeStream(stream, descriptor.dimensions.width, descriptor.dimensions.height);
            }
        }
        finally
        {
            // The finally block also runs after the IOException for a non-200 answer, so that
            // connection is released too.
            connection.disconnect();
        }
    }
}
