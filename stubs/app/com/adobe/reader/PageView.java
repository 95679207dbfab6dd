/*
 * Stand-in for the native PDF renderer: the native rasteriser of one PDF document. This one draws
 * the requested region of the page with Apache PDFBox into a java.awt image and copies its pixels
 * into an Android bitmap, on the viewer's worker thread, and answers the document as the native
 * one did.
 */
package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.pdf.PdfPageBitmapRequest;
import com.evmevex.varsity.android.utils.PdfUtils;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Renders pages of one {@link PdfDocument}. Each request is answered once, on the viewer's worker
 * thread, with {@link PdfDocument#onPageBitmapReady}: status 0 and a bitmap of the request's
 * source rectangle of the page (in pixels of the page drawn at its declared size times the zoom
 * level), 7 when memory ran out, 2 when the document or the page cannot be read or the rectangle is
 * empty. The crop box answered is the whole page in those pixels. {@link #openDocument} opens the
 * file first and tells the document it is open. A cancelled request is not answered; closing
 * cancels the pending request and closes the file, and may be done any number of times.
 */
public class PageView
{
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAILED = 2;
    private static final int STATUS_OUT_OF_MEMORY = 7;

    private final PdfDocument _document;
    /**
     * The request to answer; null once answered, cancelled or closed. Set and cleared without the
     * lock, so that a cancel never waits for a render.
     */
    private final AtomicReference<PdfPageBitmapRequest> _pendingRequest = new AtomicReference<>();
    /** The open file and its renderer; null while closed. Used under this object's lock. */
    private PDDocument _pdDocument = null;
    private PDFRenderer _renderer = null;

    public PageView(PdfDocument document)
    {
        _document = document;
    }

    public void openDocument(PdfPageBitmapRequest request)
    {
        post(request, true);
    }

    public void getPageBitmap(PdfPageBitmapRequest request)
    {
        post(request, false);
    }

    public void cancelGetPageBitmap()
    {
        _pendingRequest.set(null);
    }

    public void closeDocument()
    {
        close();
    }

    public void closeDocumentInternal()
    {
        close();
    }

    private void post(final PdfPageBitmapRequest request, final boolean open)
    {
        _pendingRequest.set(request);
        _document.postToWorkerThread(new Runnable()
        {
            @Override
            public void run()
            {
                answer(request, open);
            }
        });
    }

    private synchronized void close()
    {
        _pendingRequest.set(null);
        if (_pdDocument != null)
        {
            try
            {
                _pdDocument.close();
            }
            catch (IOException e)
            {
                DpsLog.w(DpsLogCategory.PDF, e, "Cannot close %s", _document.getFilePath());
            }
            _pdDocument = null;
            _renderer = null;
        }
    }

    /**
     * Renders the request unless it was cancelled meanwhile, then answers it unless it was
     * cancelled during the render. The document is told of the answer outside this object's lock,
     * as its sinks may close it.
     */
    private void answer(PdfPageBitmapRequest request, boolean open)
    {
        int status;
        Bitmap bitmap = null;
        Rect cropBox = null;
        boolean opened = false;
        synchronized (this)
        {
            if (_pendingRequest.get() != request)
            {
                return;
            }
            long start = System.currentTimeMillis();
            try
            {
                if (_pdDocument == null)
                {
                    _pdDocument = Loader.loadPDF(new File(request.filePath));
                    _renderer = new PDFRenderer(_pdDocument);
                }
                opened = open;
                cropBox = new Rect();
                bitmap = render(request, cropBox);
                status = bitmap != null ? STATUS_SUCCESS : STATUS_FAILED;
                if (bitmap != null && PdfUtils.engraveRenderedDuration)
                {
                    engrave(bitmap, System.currentTimeMillis() - start);
                }
            }
            catch (IOException | RuntimeException e)
            {
                DpsLog.w(DpsLogCategory.PDF, e, "Cannot render page %d of %s", request.pageNum, request.filePath);
                status = STATUS_FAILED;
            }
            catch (OutOfMemoryError e)
            {
                DpsLog.w(DpsLogCategory.PDF, "Out of memory rendering page %d of %s", request.pageNum, request.filePath);
                status = STATUS_OUT_OF_MEMORY;
                bitmap = null;
            }
        }
        if (!_pendingRequest.compareAndSet(request, null))
        {
            return;
        }
        if (opened)
        {
            _document.onOpened();
        }
        _document.onPageBitmapReady(status, request.pageNum, bitmap, cropBox);
    }

    /**
     * Draws the request's source rectangle of the page: the page is scaled so that it covers its
     * declared size (its own size in points when none is declared) times the zoom level.
     *
     * @param cropBox set to the whole page in those pixels
     * @return the bitmap, or null when the rectangle is empty
     */
    private Bitmap render(PdfPageBitmapRequest request, Rect cropBox) throws IOException
    {
        PDPage page = _pdDocument.getPage(request.pageNum);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        float pageWidth = turned ? box.getHeight() : box.getWidth();
        float pageHeight = turned ? box.getWidth() : box.getHeight();
        float scaledWidth = (float) ((request.declaredSize != null ? request.declaredSize.width : pageWidth) * request.zoomLevel);
        float scaledHeight = (float) ((request.declaredSize != null ? request.declaredSize.height : pageHeight) * request.zoomLevel);
        cropBox.set(0, 0, Math.round(scaledWidth), Math.round(scaledHeight));

        Rect source = request.srcRect != null ? request.srcRect : cropBox;
        if (source.isEmpty())
        {
            return null;
        }
        int width = source.width();
        int height = source.height();

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try
        {
            // The page is cleared to the background colour before it is drawn: paper white.
            graphics.setBackground(java.awt.Color.WHITE);
            graphics.setColor(java.awt.Color.WHITE);
            graphics.fillRect(0, 0, width, height);
            graphics.translate(-source.left, -source.top);
            _renderer.renderPageToGraphics(request.pageNum, graphics, scaledWidth / pageWidth, scaledHeight / pageHeight);
        }
        finally
        {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return ARApp.getBitmapPool().getBitmap(width, height, pixels);
    }

    /** Writes the time the render took in the bitmap's top left corner. */
    private static void engrave(Bitmap bitmap, long milliseconds)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(Math.max(12, bitmap.getHeight() / 40f));
        new Canvas(bitmap).drawText(milliseconds + " ms", paint.getTextSize() / 2, paint.getTextSize() * 1.5f, paint);
    }
}
