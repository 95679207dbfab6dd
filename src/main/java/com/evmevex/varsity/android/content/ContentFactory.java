/*
 * Turns a Tile of an Article into displayable IContent by choosing a view type from the runtime
 * class of the tile's content asset. Raster and PDF content become a CrossfadeView. It stacks an
 * optional browse-thumbnail AssetView under a foreground AssetView, and for PDF a viewport
 * AssetView as well. Each AssetView gets a renderer from RendererFactory. HTML content becomes a
 * single HtmlAssetView. The injected services are assigned after construction, so contentForTile
 * depends on injection having completed first.
 */
package com.evmevex.varsity.android.content;

import android.content.Context;

import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.HtmlAsset;
import com.evmevex.varsity.android.foliomodel.PdfAsset;
import com.evmevex.varsity.android.foliomodel.RasterAsset;
import com.evmevex.varsity.android.foliomodel.Tile;
import com.evmevex.varsity.android.folioview.controller.FolioViewUtils;
import com.evmevex.varsity.android.folioview.model.FolioViewModel;
import com.evmevex.varsity.android.image.BitmapFactory;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.pdf.PdfManager;
import com.evmevex.varsity.android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton scope, so every caller shares one instance and its injected services.
 */
@Singleton
public class ContentFactory {

    @Inject
    RendererFactory _rendererFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    PdfManager _pdfManager;

    @Inject
    FolioViewModel _folioViewModel;

    @Inject
    SignalFactory _signalFactory;

    /**
     * The empty injectable constructor lets the injector create the object. The package-visible
     * fields are then assigned directly by the injection adapter.
     */
    @Inject
    public ContentFactory() {

    }

    /**
     * Returns null when tile is null or its content is not a RasterAsset, PdfAsset or HtmlAsset,
     * so callers must handle a null result.
     */
    public IContent contentForTile(Article article, Tile tile, Context context) {
        IContent content = null;
        if (tile != null) {
            RasterAsset browseThumbnail = null;
            // The thumbnail is used only if it is a RasterAsset. Any other asset type is treated
            // as no thumbnail.
            if (tile.browseThumbnail != null && tile.browseThumbnail instanceof RasterAsset) {
                browseThumbnail = (RasterAsset)tile.browseThumbnail;
            }

            // Type checks run in the order raster, PDF, HTML, so an asset matching more than one
            // type takes the first branch.
            if (tile.content instanceof RasterAsset) {
                content = contentForRasterAsset(article, (RasterAsset)tile.content, browseThumbnail, context);
            } else if (tile.content instanceof PdfAsset) {
                content = contentForPdfAsset(article, (PdfAsset)tile.content, browseThumbnail, context);
            } else if (tile.content instanceof HtmlAsset) {
                content = contentForHtmlAsset(article, (HtmlAsset)tile.content, browseThumbnail, context);
            }
        }

        return content;
    }

    /**
     * Builds a two-layer crossfade with the thumbnail as background and the raster as foreground.
     * The viewport slot is passed as null.
     */
    private CrossfadeView contentForRasterAsset(Article article, RasterAsset raster,
            RasterAsset browseThumbnail, Context context) {

        AssetView browseAssetView = null;
        // With no thumbnail, the background layer is null and the CrossfadeView receives only the
        // foreground.
        if (browseThumbnail != null) {
            browseAssetView = new AssetView(context,
                                            browseThumbnail,
                                            _rendererFactory.rendererForAsset(article, browseThumbnail),
                                            LoadPriority.ContentType.TILE_BACKGROUND,
                                            _signalFactory);
        }

        AssetView foregroundAssetView = new AssetView(context,
                                                      raster,
                                                      _rendererFactory.rendererForAsset(article, raster),
                                                      LoadPriority.ContentType.TILE_FOREGROUND,
                                                      _signalFactory);

        // Passes TILE_BACKGROUND as the crossfade's own content type and -1 as the last argument,
        // the same as in the PDF path.
        return new CrossfadeView(context,
                                 LoadPriority.ContentType.TILE_BACKGROUND,
                                 browseAssetView,
                                 foregroundAssetView,
                                 null,
                                 _signalFactory,
                                 -1);
    }

    /**
     * Builds a three-layer crossfade: the browse thumbnail, the whole PDF page, and a viewport
     * rendering of the same page. As in the raster path, the thumbnail layer is null when there is
     * no browse thumbnail.
     */
    private CrossfadeView contentForPdfAsset(Article article, PdfAsset pdf,
            RasterAsset browseThumbnail, Context context) {

        // Logs the PDF URI and the thumbnail URI. The conditional logs null instead of
        // dereferencing a missing thumbnail.
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", pdf.uri.toString(), browseThumbnail != null ? browseThumbnail.uri.toString() : null);

        // Show a thumbnail when there is one
        AssetView browseAssetView = null;
        if (browseThumbnail != null) {
            browseAssetView = new AssetView(context,
                                            browseThumbnail,
                                            _rendererFactory.rendererForAsset(article, browseThumbnail),
                                            LoadPriority.ContentType.TILE_BACKGROUND,
                                            _signalFactory);
        }

        // The foreground and viewport layers read the same PdfAsset. They differ only in the last
        // boolean passed to rendererForPdfAsset (false here, true for the viewport) and in their
        // load content type.
        AssetView foregroundAssetView = new AssetView(context,
                                                      pdf,
                                                      _rendererFactory.rendererForPdfAsset(article, pdf, false, false),
                                                      LoadPriority.ContentType.TILE_FOREGROUND,
                                                      _signalFactory);

        AssetView viewportAssetView = new AssetView(context,
                                                    pdf,
                                                    _rendererFactory.rendererForPdfAsset(article, pdf, false, true),
                                                    LoadPriority.ContentType.TILE_VIEWPORT,
                                                    _signalFactory);

        return new CrossfadeView(context,
                                 LoadPriority.ContentType.TILE_BACKGROUND,
                                 browseAssetView,
                                 foregroundAssetView,
                                 viewportAssetView,
                                 _signalFactory,
                                 -1);
    }

    /**
     * HTML content gets no crossfade layers, and a single HtmlAssetView is returned.
     */
    private IContent contentForHtmlAsset(Article article, HtmlAsset html,
            RasterAsset browseThumbnail, Context context) {

        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");

        // The named anchor is fetched through getAndResetNamedAnchor at the moment the view is
        // built. The article's trusted-content flag is passed through as is.
        return new HtmlAssetView(context,
                                 html,
                                 LoadPriority.ContentType.TILE_FOREGROUND,
                                 article.getAndResetNamedAnchor(),
                                 article.isTrustedContent(),
                                 _signalFactory);
    }

}
