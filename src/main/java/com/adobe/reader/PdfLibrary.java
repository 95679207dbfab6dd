package com.adobe.reader;

import android.content.Context;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class PdfLibrary manages PDF document objects and their corresponding listeners.
 */
public class PdfLibrary
{

    /**
     * These fields are static, so all PdfLibrary instances share one viewer, one document map and
     * one current document. Constructing a second instance replaces the first instance's state.
     */
    private static boolean _initialized = false;
    private static Context _appContext = null;
    private static ARViewer _arViewer = null;
    private static PdfDocument _currentPdf = null;
    private static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;

    /**
     * Constructs an instance of PdfLibrary.
     *
     * @param context is a pointer to the application context.
     *
     */
    public PdfLibrary(Context context)
    {
        if (context == null)
        {
            throw new NullPointerException("context was null");
        }

        // All other operations check _initialized. When it is false, newPdfDocument returns null
        // and the release methods do nothing.
        _initialized = JNIInitializer.ensureInit(context.getApplicationInfo().dataDir + "/lib/" + "libAdobeReader.so");
        if (_initialized)
        {
            _appContext = context;

            ARApp.init(_appContext);
            _pdfDocMap = new ConcurrentHashMap<String, PdfDocument>();
            _arViewer = new ARViewer(_appContext, this);
        }
        else
        {
            DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
        }
    }

    /**
     * Closes the PdfLibrary.
     */
    public synchronized void close()
    {
        if (_initialized)
        {
            if (_arViewer != null)
            {
                _arViewer.close();
                _arViewer = null;
            }

            if (_pdfDocMap != null)
            {
                // Open documents, the current one among them, are closed before they are dropped.
                // Document calls after close() return as they do before initialization.
                for (PdfDocument pdfDoc : _pdfDocMap.values())
                {
                    pdfDoc.close();
                }
                _pdfDocMap.clear();
                _pdfDocMap = null;
            }
            _currentPdf = null;

            ARApp.close();
            _appContext = null;
            _initialized = false;
        }
    }

    /**
     * Creates a new PdfDocument given a file path.
     * If the PDF document has already been created, the PDF document's AddRef() will be called.
     *
     * @param filePath is the file path of the PDF document
     * @return a PdfDocument, or null if the library is not initialized
     * @throws IllegalArgumentException if filePath is null or empty
     */
    public synchronized PdfDocument newPdfDocument(final String filePath)
    {
        PdfDocument pdfDoc = null;

        if ((filePath == null) || (filePath.isEmpty()))
        {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }
        if (!_initialized)
        {// JNI has not been initialized
            return pdfDoc;
        }

        // If _pdfDoc does not already exist, create a new one, else just return the existing one.
        ARApp.getBitmapPool().onNewPDFDocument();

        // Documents are keyed by file path, so opening the same path twice returns the same
        // instance with its count raised by one.
        pdfDoc = _pdfDocMap.get(filePath);
        if (pdfDoc == null)
        {
            pdfDoc = new PdfDocument(this, filePath);
            _pdfDocMap.put(filePath, pdfDoc);
        }
        pdfDoc.AddRef();

        return pdfDoc;
    }

    /**
     * Release a PdfDocument object
     *
     * @param pdfDoc is the PdfDocument object to be released.
     */
    public synchronized void releasePdfDocument(PdfDocument pdfDoc)
    {
        if (!_initialized)
        {// JNI has not been initialized
            return;
        }

        if (pdfDoc != null)
        {
            // The document is closed and unmapped only when its last reference is released. Any
            // earlier release just lowers the count.
            if (pdfDoc.Release() == 0)
            {
                DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDoc.getFilePath());

                pdfDoc.close();
                _pdfDocMap.remove(pdfDoc.getFilePath());
            }
        }
    }

    /**
     * This function is called by a PdfDocument to notify that it is about ready to render a PDF page.
     */
    public synchronized void onGetPageBitmap(PdfDocument pdfDoc)
    {
        DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDoc.getFilePath());

        // Release the last pdfDoc and hold a reference to the new one.
        releasePdfDocument(_currentPdf);

        _currentPdf = pdfDoc;
        // This extra reference keeps the current document alive even after every caller has
        // released it, until another document renders or releaseResources runs.
        _currentPdf.AddRef();
    }

    /**
     * Posts runnable to execute in the ARViewer's WorkerThread
     */
    public void postToWorkerThread(Runnable runnable)
    {
        // Posting silently does nothing when the viewer is absent, either because initialization
        // failed or the library was closed.
        if (_arViewer != null)
        {
            _arViewer.postToWorkerThread(runnable);
        }
    }

    /**
     * Releases all resources allocated by PdfLibrary, including the current PDF document.
     */
    public synchronized void releaseResources()
    {
        if (!_initialized)
        {// JNI has not been initialized
            return;
        }

        // Release the current pdfDoc.
        releasePdfDocument(_currentPdf);
        // This is cleared so a later onGetPageBitmap or releaseResources does not release the same
        // document twice.
        _currentPdf = null;

        // check if there are any PdfDocument leaks.
        if (!_pdfDocMap.isEmpty())
        {
            DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size());

            for (Map.Entry<String, PdfDocument> entry : _pdfDocMap.entrySet())
            {
                PdfDocument pdfDoc = entry.getValue();
                pdfDoc.close();
            }
            _pdfDocMap.clear();
        }

        trimCache(null);

        ARApp.getBitmapPool().releaseResource();
    }

    /**
     * Release resources if there is no pending action. Caller may invoke this method
     * to make sure it is not leaking resources. 
     */
    public synchronized void trimCache(ARDocViewManager viewManager)
    {
        if (_arViewer != null)
        {
            _arViewer.trimCache(viewManager);
        }
    }

    /**
     * Sets the DPI of the device
     *
     * @param dpi the DPI to set
     */
    public void setDPI(double dpi)
    {
        if (_arViewer != null)
        {
            _arViewer.setDPI(dpi);
        }
    }

    /**
     * Gets the DPI of the device, or 0.0 if there is no viewer
     */
    public double getDPI()
    {
        return ((_arViewer != null) ? _arViewer.getDPI() : 0.0);
    }

        
    /**
     * Returns reference to current PdfDocument
     */
    public PdfDocument getCurrentPdf()
    {
        return _currentPdf;
    }
}
