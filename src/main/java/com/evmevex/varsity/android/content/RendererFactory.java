package com.evmevex.varsity.android.content;

import com.adobe.reader.PdfLibrary;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.evmevex.varsity.android.foliomodel.Asset;
import com.evmevex.varsity.android.foliomodel.PdfAsset;
import com.evmevex.varsity.android.foliomodel.RasterAsset;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.pdf.PdfManager;
import com.evmevex.varsity.android.utils.FileUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.concurrent.PrioritizedTaskScheduler;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates renderers for assets.
 * <p/>
 * This class keeps the pdf and raster schedulers that are shared by the renderers it creates.
 */
@Singleton
public class RendererFactory
{
    /**
     * The two formats use separate schedulers, so pdf renders never queue behind raster decodes
     * and vice versa.
     */
    private final PrioritizedTaskScheduler<LoadPriority> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority> _rasterScheduler;
    private final BackgroundExecutor _executor;

    @Inject
    PdfManager _pdfManager;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    FileUtils _fileUtils;

    @Inject
    public RendererFactory(BackgroundExecutor executor)
    {
        // Each scheduler runs one task at a time.
        _executor = executor;
        // Limiting the pdf scheduler to one task serializes pdf library work, including the
        // library release that is scheduled later.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
    }

    /**
     * Creates the correct renderer for the provided Asset.
     *
     * @param article - the article that contains the asset.
     * @param asset - the asset we are getting a renderer for.
     * @return the renderer for the asset.
     */
    public AbstractRenderer rendererForAsset(final Article article, final Asset asset)
    {
        AbstractRenderer renderer;

        if(asset instanceof PdfAsset)
        {
            // Generic asset requests always get a non-scalable pdf renderer; rendererForPdfAsset
            // is the way to get a viewport-scalable one.
            PdfAssetRenderer pdfRenderer = new PdfAssetRenderer(article, (PdfAsset)asset, _pdfScheduler, _pdfManager,
                    false, _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);
            pdfRenderer.setContentDeclaredSize(asset.size);
            renderer = pdfRenderer;
        }
        else if(asset instanceof RasterAsset)
        {
            renderer = new RasterAssetRenderer((RasterAsset)asset, _rasterScheduler,
                    _bitmapFactory);
        }
        else
        {
            // A null asset causes a NullPointerException here instead of an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }

        return renderer;
    }

    /**
     * Creates a pdf renderer for the provided PdfAsset. shouldRender is not used.
     */
    public AbstractRenderer rendererForPdfAsset(final Article article, final PdfAsset asset, final boolean shouldRender,
            boolean isViewportScalable)
    {
        PdfAssetRenderer pdfRenderer = new PdfAssetRenderer(article, asset, _pdfScheduler, _pdfManager, isViewportScalable,
                _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);
        pdfRenderer.setContentDeclaredSize(asset.size);

        return pdfRenderer;
    }

    /*
     * cancel all pending tasks and
     * schedule the release of the pdf library's resources
     */
    public void releaseResources()
    {
        // Pending tasks are cancelled first, so the release task queued below does not sit behind
        // stale renders.
        _pdfScheduler.cancelAll();
        _rasterScheduler.cancelAll();

        // The library release runs on the pdf scheduler.
        final ListenableFutureTask<Boolean> task = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()));
        // Runs on the single-task pdf scheduler, so the release cannot overlap a running pdf
        // render.
        _pdfScheduler.schedule(task, null);
    }

    /**
     * Static so the callable keeps hold of only the library and not this factory.
     */
    private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary lib)
    {
        return new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                lib.releaseResources();
                return true;
            }
        };
    }
}
