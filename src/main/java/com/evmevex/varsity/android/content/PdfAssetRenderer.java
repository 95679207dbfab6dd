/*
 * Renders one page of a PDF asset into a ref-counted bitmap for the asset's scheduler, and must
 * run off the main thread. Setters record the scaling factors, viewport, window size,
 * justification and scaling behavior, and render() copies them into a page request.
 * getPageBitmap() lazily opens one PdfDocument, which is kept across renders, and sends the
 * request. It then blocks until an advise sink fills in the result, the wait times out or the
 * thread is interrupted. unload() releases the document, so the next render opens it again.
 */
package com.evmevex.varsity.android.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;
import com.adobe.reader.PdfDocument;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.foliomodel.HorizontalJustification;
import com.evmevex.varsity.android.foliomodel.PdfAsset;
import com.evmevex.varsity.android.foliomodel.ScalingBehavior;
import com.evmevex.varsity.android.foliomodel.VerticalJustification;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.image.RefCountedPdfBitmap;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.pdf.PdfManager;
import com.evmevex.varsity.android.pdf.PdfPageBitmapRequest;
import com.evmevex.varsity.android.pdf.PdfPageBitmapResponse;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.PdfUtils;
import com.evmevex.varsity.android.utils.concurrent.PrioritizedTaskScheduler;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * A renderer that knows how to render PDF files.
 */
public class PdfAssetRenderer extends AbstractRenderer
{
    /**
     * Becomes true once setScalingBehavior is called and stays true; it makes calculateSrcRect use
     * the overlay clipping path.
     */
    private boolean _isOverlay = false;
    private boolean _isViewportScalable = false;
    private float _scalingFactor = 1.0f;
    private float _anchorScalingFactor = 1.0f;
    /**
     * Viewport used by the last render; it stays empty until the first render, which is how
     * render() tells a first call from a later one.
     */
    private Rect _prevViewportRect = new Rect();
    private Rect _viewportRect = new Rect();

    private Dimension _contentDeclaredSize = null;
    private Dimension _windowSize = null;
    private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
    private VerticalJustification _verticalJustification = VerticalJustification.TOP;
    private ScalingBehavior _scalingBehavior = null;

    /**
     * Sink for the request in flight; getPageBitmap replaces it per request and clears it to null
     * before returning.
     */
    private PdfDocumentAdviseSink _sink = null;
    private PdfDocument _pdfDoc = null;

    private final PdfAsset _asset;

    private PdfManager _pdfManager;

    ThreadUtils _threadUtils;

    BitmapFactory _bitmapFactory;

    final FileUtils _fileUtils;

    /**
     * Ceiling computed once from the asset; setScalingFactor applies it only to
     * non-viewport-scalable renderers.
     */
    private final float _maxAnchorScalingFactor;

    public PdfAssetRenderer(Article article, PdfAsset asset, PrioritizedTaskScheduler<LoadPriority> scheduler,
            PdfManager pdfManager, boolean viewportScalable, FolioViewUtils folioViewUtils,
            final ThreadUtils threadUtils, BitmapFactory bitmapFactory, FileUtils fileUtils)
    {
        super(scheduler);

        // The article is only checked here and is not kept, but a null article or folio still
        // fails construction.
        if(article == null || article.getFolio() == null)
        {
            throw new IllegalArgumentException("Article/Folio is NULL.");
        }

        _isViewportScalable = viewportScalable;
        _asset = asset;

        _pdfManager = pdfManager;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;

        _maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(asset);
    }

    @Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException
    {
        if(_threadUtils.isMainThread())
        {
            throw new IllegalStateException("Should never render a PDF on the main thread!");
        }

        // An empty prevViewportRect means nothing has been rendered yet. If it isn't empty but doesn't match the
        // current viewport rect, the viewport has been updated since the last render, which only viewport
        // scalable renderers allow.
        if(!_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) && !_isViewportScalable)
        {
            throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
        }
        // Recorded before any rendering work, so a render that later throws still counts this
        // viewport as rendered.
        _prevViewportRect.set(_viewportRect);

        final String filePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());
        // Turns the asset's page index into the zero-based page number the request uses: index 3
        // gives 2, and 0 or 1 both give 0.
        final int pageNum = Math.max(_asset.pageIndex - 1, 0);

        PdfPageBitmapRequest request = new PdfPageBitmapRequest();
        request.filePath = filePath;
        request.pageNum = pageNum;
        request.zoomLevel = _scalingFactor;
        request.anchorZoomLevel = _anchorScalingFactor;
        request.scalingBehavior = _scalingBehavior;
        // The source rect depends on _scalingFactor and the viewport, so it reflects whatever the
        // setters last stored.
        request.srcRect = calculateSrcRect();
        request.declaredSize = _contentDeclaredSize;
        request.viewportRect = _viewportRect;
        request.windowSize = _windowSize;
        request.horizontalJustification = _horizontalJustification;
        request.verticalJustification = _verticalJustification;
        request.isOverlay = _isOverlay;

        RefCountedPdfBitmap refBitmap = null;

        PdfPageBitmapResponse res = getPageBitmap(request);
        if(res != null)
        {
            // Checked in order: status 7 is the out-of-memory status getPageBitmap sets, 5 and 6
            // are its timeout and interrupt statuses, and any other non-zero status or a missing
            // bitmap is a plain failure.
            if(res.status == 7)
            {
                throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
            }

            if(res.status == 6 || res.status == 5)
            {
                throw new CancellationException("getPageBitmap is canceled.");
            }

            if(res.status != 0 || res.refPdfBitmap == null)
            {
                throw new IllegalStateException("getPageBitmap failed");
            }

            if(res.refPdfBitmap != null)
            {
                // set viewport so it draws the right thing
                res.refPdfBitmap.setViewport(request.srcRect);
                // The bitmap keeps the zoom it was drawn at along with the source rect.
                res.refPdfBitmap.setScalingFactor(_scalingFactor);

                // also hand the crop box over to the bitmap
                res.refPdfBitmap.setCropBox(res.cropBox);

                refBitmap = res.refPdfBitmap;
            }
        }

        return refBitmap;
    }

    private PdfPageBitmapResponse getPageBitmap(PdfPageBitmapRequest req)
    {
        // The document is created once per renderer and reused until unload() clears it.
        if(_pdfDoc == null)
        {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(req.filePath);
            if(_pdfDoc == null)
            {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        final Object responseReadySignal = new Object();
        // A fresh sink and lock object per request, so a callback from an earlier request cannot
        // wake this wait.
        _sink = new PdfDocumentAdviseSink(responseReadySignal);
        _pdfDoc.attachSink(_sink);

        // open() is only attempted when the document is not already open; on failure the document
        // is released so the next call starts from scratch.
        if(!_pdfDoc.isOpened() && !_pdfDoc.open())
        {
            DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", req.filePath, req.pageNum);
            unload();
            throw new IllegalStateException("Failed to open PDF file.");
        }

        final long requestStartTime = System.currentTimeMillis();

        // request for render
        _pdfDoc.getPageBitmap(req);

        // Each wait lasts at most 15000 ms, and the loop keeps waiting until the sink reports or
        // the total time since the request reaches that limit.
        final long timeoutInMilliSec = 15000;
        synchronized(responseReadySignal)
        {
            // -1 means the sink has not received a response yet
            while(_sink._status == -1)
            {
                try
                {
                    responseReadySignal.wait(timeoutInMilliSec);
                }
                catch(InterruptedException e)
                {
                    DpsLog.d(DpsLogCategory.PDF, "getPageBitmap is interrupted: %s, page %d, time %d", req.filePath, req.pageNum, (System.currentTimeMillis() - requestStartTime));
                    // On interrupt the pending request is cancelled and status 6 is set, but the
                    // document stays loaded for later renders.
                    _pdfDoc.cancelGetPageBitmap();
                    _sink._status = 6;
                    // Request interrupted, quit
                    break;
                }

                final long totalTime = System.currentTimeMillis() - requestStartTime;

                // Example: if the wait returns at 15002 ms with no response, status becomes 5 and
                // the document is closed and released below.
                if(totalTime >= timeoutInMilliSec)
                {
                    DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is timed out: %s, page %d, time %d", req.filePath, req.pageNum, totalTime);
                    _sink._status = 5;
                }
                if(_sink._status == 5 || _sink._status == 7)
                {
                    // Closing and unloading here leaves _pdfDoc null, which the check below relies
                    // on before detaching the sink.
                    _pdfDoc.close();
                    unload();
                    break;
                }
            }
        }

        if(_pdfDoc != null)
        {
            _pdfDoc.detachSink(_sink);
        }

        PdfPageBitmapResponse res = new PdfPageBitmapResponse();
        res.status = _sink._status;
        // Only a successful response with the page that was asked for yields a bitmap; a different
        // page number is turned into status 1.
        if(res.status == 0)
        {
            if(req.pageNum == _sink._pageNum)
            {
                res.pageNum = _sink._pageNum;
                // With status 0 but no bitmap, the response carries no bitmap and render() raises
                // an IllegalStateException.
                if(_sink._bitmap != null)
                {
                    try
                    {
                        // The ref-counted bitmap is built from the sink's bitmap by the bitmap
                        // factory; if that runs out of memory, status 7 reports it instead of the
                        // error propagating.
                        res.refPdfBitmap = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(_sink._bitmap);
                        res.cropBox = _sink._cropBox;
                    }
                    catch(OutOfMemoryError e)
                    {
                        // report the out of memory condition through the response status
                        DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
                        res.refPdfBitmap = null;
                        res.status = 7;
                    }
                }
            }
            else
            {
                DpsLog.e(DpsLogCategory.PDF, "getPageBitmap returns invalid pageNum: %s, page %d, time %d", req.filePath, req.pageNum, (System.currentTimeMillis() - requestStartTime));
                res.status = 1;
            }
        }

        _sink = null;

        return res;
    }

    /**
     * Receives the library's page callback, stores its results in public fields that getPageBitmap
     * reads, and wakes the waiting thread through the shared lock object.
     */
    class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink
    {
        /**
         * -1 in _status means no response yet; _pageNum stays -1 until a callback arrives.
         */
        public int _status = -1;
        public int _pageNum = -1;
        public Bitmap _bitmap = null;
        public Rect _cropBox = null;
        private final Object _responseReadySignal;

        public PdfDocumentAdviseSink(Object responseReadySignal)
        {
            _responseReadySignal = responseReadySignal;
        }

        @Override
        public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox)
        {
            // All results are stored before notify so the woken thread reads a complete response.
            _status = status;
            _pageNum = pageNum;
            _cropBox = cropBox;
            _bitmap = bitmap;

            synchronized(_responseReadySignal)
            {
                _responseReadySignal.notify();
            }
        }
    }

    @Override
    public boolean isViewportScalable()
    {
        return _isViewportScalable;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor)
    {
        // Non-scalable renderers draw one fixed zoom: the anchor is capped at the maximum and used
        // as the current factor, so with a maximum of 2.0 a request of 3.0 gives 2.0 for both.
        if(!_isViewportScalable)
        {
            _anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorScalingFactor);
            _scalingFactor = _anchorScalingFactor;
        }
        else
        {
            _anchorScalingFactor = anchorScalingFactor;
            _scalingFactor = currentScalingFactor;
        }
    }

    @Override
    public void setViewport(Rect viewportRect)
    {
        if(!_isViewportScalable)
        {
            throw new IllegalStateException("Only viewport scalable renderers take viewports. Non-viewport scalable renderers will render the entire pdf");
        }

        // A null or empty rect is ignored and the previous viewport is kept.
        if(viewportRect != null && !viewportRect.isEmpty())
        {
            _viewportRect.set(viewportRect);
        }
    }

    @Override
    public Rect getViewport()
    {
        return _viewportRect;
    }

    @Override
    public void setContentDeclaredSize(Dimension contentDeclaredSize)
    {
        _contentDeclaredSize = contentDeclaredSize;
    }

    @Override
    public void setScalingBehavior(ScalingBehavior scalingBehavior)
    {
        _isOverlay = true;
        _scalingBehavior = scalingBehavior;
    }

    @Override
    public void setWindowSize(Dimension windowSize)
    {
        _windowSize = windowSize;
    }

    @Override
    public void setHorizontalJustification(HorizontalJustification justification)
    {
        _horizontalJustification = justification;
    }

    @Override
    public void setVerticalJustification(VerticalJustification justification)
    {
        _verticalJustification = justification;
    }

    @Override
    public void unload()
    {
        if(_pdfDoc != null)
        {
            // Detaches whichever sink is current, which is null outside a request, then releases
            // the document through the library so a later render reopens it.
            _pdfDoc.detachSink(_sink);
            _pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);
            _pdfDoc = null;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private Rect calculateSrcRect()
    {
        // Full page size at the current zoom: an 800x600 asset at 1.5 gives a 1200x900 rect.
        int scaledWidth = Math.round(_asset.size.width * _scalingFactor);
        int scaledHeight = Math.round(_asset.size.height * _scalingFactor);
        Rect renderRect = new Rect(0, 0, scaledWidth, scaledHeight);
        if(_isOverlay)
        {
            // overlay viewports
            renderRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(_windowSize, _asset.size, _viewportRect, _scalingBehavior, _scalingFactor, _verticalJustification, _horizontalJustification);
        }
        else if(_viewportRect != null && !_viewportRect.isEmpty())
        {
            // non-overlay viewports
            renderRect.intersect(_viewportRect);
        }

        DpsLog.v(DpsLogCategory.PDF, "PdfAssetRenderer.calculateSrcRect srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
                    renderRect.left, renderRect.top, renderRect.right, renderRect.bottom,
                    _windowSize != null ? _windowSize.width : 0,
                    _windowSize != null ? _windowSize.height : 0,
                    _viewportRect != null ? _viewportRect.left : 0,
                    _viewportRect != null ? _viewportRect.top : 0,
                    _viewportRect != null ? _viewportRect.right : 0,
                    _viewportRect != null ? _viewportRect.bottom : 0
                );

        return renderRect;
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
