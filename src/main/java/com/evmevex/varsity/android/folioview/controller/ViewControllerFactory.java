package com.evmevex.varsity.android.folioview.controller;

import android.app.Activity;
import android.content.Context;

import com.evmevex.varsity.android.configuration.SettingsService;
import com.evmevex.varsity.android.foliomodel.Dimension;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Factory for creating view controllers and putting their dependencies together. */
@Singleton
public class ViewControllerFactory {
    /** Creates a new instance. */
    @Inject
    public ViewControllerFactory() {}

    /**
     * Creates an article view controller.
     *
     * @param article The article being viewed
     * @param articleIndex The index into the folio of the article being viewed
     * @param context The context with which to access the Android framework
     * @param currentPage The page the user is currently viewing
     * @param isDirectlyViewable Whether this article is one of the ones that is directly viewable
     * @param dpi DPI of the device
     * @param availableArea The size of the portions of the article in which content can be shown
     * @return The created article view controller
     */
    public ArticleViewController createArticleController(
            Article article,
            int articleIndex,
            Context context,
            int currentPage,
            boolean isDirectlyViewable,
            float dpi,
            Dimension availableArea) {
        // The factory adds nothing here; every argument is passed straight through in the same
        // order, so a parameter change means changing both signatures.
        return new ArticleViewController(article, articleIndex, context, currentPage,
                isDirectlyViewable, dpi, availableArea);
    }

    /**
     * Creates an article content view controller.
     *
     * @param article The article being viewed
     * @param articleDescriptor An object describing the article being viewed
     * @param context The context with which to access the Android framework
     * @param currentPage The page the user is currently viewing
     * @param isDirectlyViewable Whether this article is one of the ones that is directly viewable
     * @param scaleFactor The scale factor to apply to the page
     * @param availableArea The size of the portions of the article in which content can be shown
     * @return The created article content view controller
     */
    public ArticleContentViewController createArticleContentController(
            Article article,
            ArticleDescriptor articleDescriptor,
            Context context,
            int currentPage,
            boolean isDirectlyViewable,
            float scaleFactor,
            Dimension availableArea) {
        // Note that this takes a scale factor where the article controller takes a DPI; the two
        // values are not interchangeable.
        return new ArticleContentViewController(article, articleDescriptor, context, currentPage,
                isDirectlyViewable, scaleFactor, availableArea);
    }

    /**
     * Creates a folio view controller.
     *
     * @param folioModel The folio model to view
     * @param context The context for accessing the Android framework
     * @return The created folio view controller
     */
    public FolioViewController createFolioController(Folio folioModel, Context context) {
        // This is built without any injected field, so it can be used before member injection has
        // run.
        return new FolioViewController(folioModel, context);
    }

    /**
     * Creates a back stack manager.
     *
     * @param folio The folio model for the back stack manager
     * @return The created back stack manager
     */
    public FolioBackStackManager createBackStackManager(Folio folio) {
        // This reads injected fields, which are null until member injection has run on this
        // factory. A factory made with plain new would pass nulls.
        return new FolioBackStackManager(folio, _signalFactory, _folioViewUtils);
    }

    /**
     * Creates the HUD view controller for the given activity.
     *
     * @param activity The activity in which to show the HUD
     * @param folioModel The folio model
     * @return The newly created HUD view controller
     */
    public HudViewController createHudViewController(Activity activity, Folio folioModel) {
        // This relies on the injected settings service, so it has the same need for member
        // injection as the back stack manager.
        final HudViewController viewController = new HudViewController(activity, _settingsService);
        // The folio is set after construction, so the controller is only handed back once it has
        // been set up.
        viewController.initWithFolio(folioModel);

        return viewController;
    }

    /** Signal factory */
    @Inject
    SignalFactory _signalFactory;

    /** Utility for folio view information retrieval */
    @Inject
    FolioViewUtils _folioViewUtils;

    /** Settings service */
    @Inject
    SettingsService _settingsService;
}
