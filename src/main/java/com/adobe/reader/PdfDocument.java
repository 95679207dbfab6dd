package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.evmevex.varsity.android.pdf.PdfPageBitmapRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class PdfDocument represents a PDF document to be opened and displayed.
 */
public class PdfDocument
{


    private final PdfLibrary _pdfLibrary;
    private final String _filePath;
    private final PageView _pageView;

    private int _refCount = 0;
    /**
     * Guarded by this object's monitor. Readers take a copy under the lock before iterating.
     */
    private List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<IPdfDocumentAdviseSink>();
    /**
     * This is true while a getPageBitmap request has neither completed nor been cancelled.
     */
    private AtomicBoolean _renderPending = new AtomicBoolean(false);
    private volatile boolean _opened = false;

    /**
     * Constructs an instance of PdfDocument.
     * This class is used by PdfLibrary.newPdfDocument().
     *
     * @param library is a pointer to the PdfLibray which manages the PdfDocuments
     * @param filePath is the file path of the PDF document. This is used to uniquely identify a PDF.
     */
    public PdfDocument(PdfLibrary library, String filePath)
    {
        _pdfLibrary = library;
        _filePath = filePath;
        _pageView = new PageView(this);
    }

    /**
    * Increments the reference count. AddRef() is called by newPdfDocument(), Release() is called
    * by releasePdfDocument().
    */
    public synchronized void AddRef()
    {
        _refCount++;
    }

    /**
     * Decrements the reference count. AddRef() is called by newPdfDocument(), Release() is called
     * by releasePdfDocument().
     */
    public synchronized int Release()
    {
        // Release on a count that is already zero throws rather than going negative. Every Release
        // must therefore pair with exactly one earlier AddRef.
        if (_refCount <= 0) throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");

        _refCount--;
        return _refCount;
    }

    public synchronized void attachSink(IPdfDocumentAdviseSink sink)
    {
        // Null and duplicate sinks are ignored, so each sink is notified at most once per bitmap.
        if ((sink != null) && (!_sinkList.contains(sink)))
        {
            _sinkList.add(sink);
        }
    }

    public synchronized void detachSink(IPdfDocumentAdviseSink sink)
    {
        if ((sink != null) && (_sinkList.contains(sink)))
        {
            _sinkList.remove(sink);
        }
    }

    /**
     * Sets up rasterization engine.
     *
     * @return true if rasterization engine could be successfully set up, false otherwise.
     */
    public boolean open()
    {
        return true;
    }

    /**
     * @return true if the document has been opened, false otherwise.
     */
    public synchronized boolean isOpened()
    {
        return _opened;
    }

    /**
     * Closes the PdfDocument
     */
    public void close()
    {
        // The state is reset under the lock, but the page view is closed outside it, so closing
        // does not run while holding the document's monitor.
        synchronized(this)
        {
            // Clear the pending render and the opened state before closing the page view.
            _renderPending.set(false);
            _opened = false;
        }

        _pageView.closeDocument();
    }

    /**
     * Posts runnable to execute in ARViewer's WorkerThread
     */
    public void postToWorkerThread(Runnable runnable)
    {
        // Without a library there is no worker thread to post to, so this fails fast instead of
        // dropping the runnable.
        if (_pdfLibrary == null) throw new IllegalStateException("_pdfLibrary is null");

        _pdfLibrary.postToWorkerThread(runnable);
    }

    /**
     * This mirrors close() but routes to the page view's internal close path.
     */
    void closeInternal()
    {
        synchronized(this)
        {
            _renderPending.set(false);
            _opened = false;
        }

        _pageView.closeDocumentInternal();
    }

    /**
     * Get the file path (absolute path)
     */
    public String getFilePath()
    {
        return _filePath;
    }

    /**
     * Asynchronous API to render a PDF page into a Bitmap.
     * onPageBitmapReady() is called once the page bitmap is ready.
     *
     * @param bitmapRequest describes the page bitmap to render.
     */
    public void getPageBitmap(PdfPageBitmapRequest bitmapRequest)
    {
        // Only one render may be in flight per document. The flag is claimed atomically, so a
        // second call before onPageBitmapReady or cancelGetPageBitmap throws instead of queueing.
        if (!_renderPending.compareAndSet(false, true))
        {
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        }
        // The library is told before rendering starts, so it can make this the current document
        // and hold an extra reference on it.
        _pdfLibrary.onGetPageBitmap(this);

        // The first request goes through openDocument, which also renders it. Later requests,
        // after onOpened has set _opened, render directly.
        if (!_opened)
        {
            _pageView.openDocument(bitmapRequest);
        }
        else
        {
            _pageView.getPageBitmap(bitmapRequest);
        }
    }

    /**
     * Cancel the lazy getPageBitmap() request.
     */
    public void cancelGetPageBitmap()
    {
        // getAndSet clears the flag and reports whether a render was pending, so the page view is
        // cancelled at most once per request.
        if (_renderPending.getAndSet(false))
        {
            _pageView.cancelGetPageBitmap();
        }
    }

    /**
     * Release resources if there is no pending action. Caller may invoke this method
     * to make sure it is not leaking resources. 
     */
    public synchronized void trimCache(ARDocViewManager manager)
    {
        if (_pdfLibrary != null)
        {
            _pdfLibrary.trimCache(manager);
        }
    }

    /**
     * A callback called when the opening is complete.
     */
    public synchronized void onOpened()
    {
        _opened = true;
    }

    /**
     * Gets the PageView to render the PdfDocument
     */
    public PageView getPageView()
    {
        return _pageView;
    }

    /**
     * A callback called when PDF bitmap is ready to be used.
     * Note that bitmap might be null.
     */
    public void onPageBitmapReady(final int status,
                                  final int pageNum,
                                  final Bitmap bitmap,
                                  final Rect cropBox)
    {
        // The flag is cleared before sinks are notified, so a sink may call getPageBitmap again
        // from inside its callback.
        _renderPending.set(false);

        List<IPdfDocumentAdviseSink> sinkList = null;
        synchronized(this)
        {
            // The sinks are copied under the lock and notified outside it. Sinks can then attach
            // or detach during the callback without a concurrent-modification error and without
            // holding this lock.
            sinkList = new ArrayList<IPdfDocumentAdviseSink>(_sinkList);
        }

        for (IPdfDocumentAdviseSink sink : sinkList)
        {
            sink.onPageBitmapReady(status,
                                   pageNum,
                                   bitmap,
                                   cropBox);
        }
    }

}
