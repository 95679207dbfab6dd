package com.evmevex.varsity.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapUtils {

    @Inject
    public BitmapUtils() {

    }

    /**
     * Instructs the decoder options to decode the bitmap into the existing Bitmap.
     * @param inBitmap A Bitmap that will later be re-used
     * @param sampleSize Decoder scale factor
     * @return An instance of Options for re-use
     */
    public BitmapFactory.Options createOptionsToRecycle(Bitmap inBitmap, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inBitmap = inBitmap;
        options.inSampleSize = sampleSize;
        options.inMutable = true;
        return options;
    }

    /**
     * Returns an estimated size of a bitmap consisting of 32 bits per pixel
     * @param width Images pixel width
     * @param height Images pixel height
     * @return Image size in bytes
     */
    public int getEstimatedBitmapSizeInBytes(int width, int height) {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        return getEstimatedBitmapSizeInBytes(width, height, config);
    }

    /**
     * Returns an estimated size of a bitmap based on the Bitmap.Config given
     * @param width Images pixel width
     * @param height Images pixel height
     * @param config Config of the Bitmap to estimate size for
     * @return Image size in bytes
     */
    public int getEstimatedBitmapSizeInBytes(int width, int height, Bitmap.Config config) {
        // Can overflow int for huge sizes; for example 1920 x 1080 at ARGB_8888 is 1920 * 1080 * 4
        // = 8,294,400 bytes.
        return width * height * getBytesPerPixel(config);
    }

    /**
     * Any config outside the four listed throws IllegalArgumentException, so callers must pass
     * only these.
     */
    public int getBytesPerPixel(Bitmap.Config config) {
        int bytesPerPixel;
        switch (config) {
            case ARGB_8888:
                bytesPerPixel = 4;
                break;
            case RGB_565:
            // RGB_565 shares this branch and always stays at 2; only ARGB_4444 changes with the
            // SDK level.
            case ARGB_4444:
                bytesPerPixel = 2;

                // From KitKat on, ARGB_4444 is counted as 4 bytes per pixel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && config == Bitmap.Config.ARGB_4444) {
                    bytesPerPixel = 4;
                }
                break;
            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            default:
                throw new IllegalArgumentException("Unsupported config: " + config);
        }
        return bytesPerPixel;
    }
}
