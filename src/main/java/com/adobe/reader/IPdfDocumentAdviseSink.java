package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Receives the result of one page render of a {@link PdfDocument}.
 */
public interface IPdfDocumentAdviseSink
{
    /**
     * @param status 0 on success, 7 when memory ran out, any other value on failure
     * @param pageNum the page rendered, from 0
     * @param bitmap the rendered region of the page on success; it may be reused once this call
     *        has been answered, so it is to be copied
     * @param cropBox the page's visible area, in pixels of the page at the render's scale
     */
    void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
