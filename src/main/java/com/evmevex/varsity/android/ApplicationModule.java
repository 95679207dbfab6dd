/*
 * Builds the Dagger module behind the application's ObjectGraph. It lists the classes the graph
 * may inject members into, and the classes whose static @Inject fields are filled when the graph
 * injects statics. FolioArchive, Folio and Subscription appear in both lists, so they receive
 * instance fields and static fields. The module also supplies the bindings that no @Inject
 * constructor gives. The one MainApplication passed in backs three of these bindings: the Context,
 * the application itself and, through it, the graph. The other two build one disk-caching
 * ImageLoader and bind AuthenticationProvider to the EntitlementService the graph creates.
 */
package com.evmevex.varsity.android;

import android.content.Context;

import com.adobe.reader.ARApp;
import com.evmevex.varsity.android.analytics.overlays.OverlayStartTracker;
import com.evmevex.varsity.android.analytics.overlays.OverlayTracker;
import com.evmevex.varsity.android.analytics.overlays.VideoOverlayTracker;
import com.evmevex.varsity.android.auth.AuthenticationFragment;
import com.evmevex.varsity.android.auth.AuthenticationProvider;
import com.evmevex.varsity.android.content.HtmlAssetView;
import com.evmevex.varsity.android.content.overlays.ImagePanOverlayView;
import com.evmevex.varsity.android.content.overlays.ScrollableFrameOverlayView;
import com.evmevex.varsity.android.entitlement.EntitlementService;
import com.evmevex.varsity.android.folioview.FolioActivity;
import com.evmevex.varsity.android.folioview.controller.ArticleContentViewController;
import com.evmevex.varsity.android.folioview.controller.ArticleViewController;
import com.evmevex.varsity.android.folioview.controller.FolioViewController;
import com.evmevex.varsity.android.jsapi.LibraryApiMediator;
import com.evmevex.varsity.android.jsapi.ReadingApiMediator;
import com.evmevex.varsity.android.library.CoverGridView;
import com.evmevex.varsity.android.library.CoverView;
import com.evmevex.varsity.android.library.EntitlementBannerView;
import com.evmevex.varsity.android.library.HtmlLibraryView;
import com.evmevex.varsity.android.library.operation.ArticleParse;
import com.evmevex.varsity.android.library.operation.BaseFolioDownload;
import com.evmevex.varsity.android.library.operation.BaseSectionDownload;
import com.evmevex.varsity.android.library.operation.FolioArchive;
import com.evmevex.varsity.android.library.operation.FolioDownload;
import com.evmevex.varsity.android.library.operation.FolioParse;
import com.evmevex.varsity.android.library.operation.FolioPurchase;
import com.evmevex.varsity.android.library.operation.FolioUpdate;
import com.evmevex.varsity.android.library.operation.GetFolioInfo;
import com.evmevex.varsity.android.library.operation.LibraryUpdate;
import com.evmevex.varsity.android.library.operation.LoadPreview;
import com.evmevex.varsity.android.library.operation.PartDownload;
import com.evmevex.varsity.android.library.operation.RegisterReceipt;
import com.evmevex.varsity.android.library.operation.SectionDownload;
import com.evmevex.varsity.android.library.operation.SectionUpdate;
import com.evmevex.varsity.android.library.operation.SignIn;
import com.evmevex.varsity.android.library.operation.SignOut;
import com.evmevex.varsity.android.library.operation.Subscribe;
import com.evmevex.varsity.android.library.operation.ViewFolio;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.FolioPart;
import com.evmevex.varsity.android.model.Section;
import com.evmevex.varsity.android.model.Subscription;
import com.evmevex.varsity.android.persistence.UpgradeHelper;
import com.evmevex.varsity.android.placeholder.SdcardBrowserActivity;
import com.evmevex.varsity.android.utils.ConnectivityBroadcastReceiver;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;
import com.evmevex.varsity.android.webview.DpsWebViewClient;
import com.evmevex.varsity.android.webview.DpsWebViewGestureListener;
import com.evmevex.varsity.android.webview.DpsWebViewJavascriptInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import javax.inject.Singleton;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

/**
 * The application's object graph: the classes it injects, the statics it fills at start, and the
 * values no injectable constructor gives.
 */
@Module(
        injects = {
                UpgradeHelper.class,
                LibraryActivity.class,
                NativeLibraryFragment.class,
                HtmlLibraryFragment.class,
                CoverGridView.class,
                CoverView.class,
                EntitlementBannerView.class,
                HtmlLibraryView.class,
                AuthenticationFragment.class,
                SdcardBrowserActivity.class,
                LibraryApiMediator.class,
                ReadingApiMediator.class,
                FolioActivity.class,
                FolioViewController.class,
                ArticleViewController.class,
                ArticleContentViewController.class,
                HtmlAssetView.class,
                ImagePanOverlayView.class,
                ScrollableFrameOverlayView.class,
                OverlayTracker.class,
                OverlayStartTracker.class,
                VideoOverlayTracker.class,
                DpsWebViewClient.class,
                DpsWebViewGestureListener.class,
                DpsWebViewJavascriptInterface.class,
                Folio.class,
                Subscription.class,
                ConnectivityBroadcastReceiver.class,
                ExternalIntentHandler.class,
                LibraryUpdate.class,
                GetFolioInfo.class,
                SignIn.class,
                SignOut.class,
                Subscribe.class,
                FolioDownload.class,
                FolioUpdate.class,
                FolioPurchase.class,
                RegisterReceipt.class,
                FolioArchive.class,
                LoadPreview.class,
                ViewFolio.class,
                SectionDownload.class,
                SectionUpdate.class,
                PartDownload.class,
                FolioParse.class,
                ArticleParse.class
        },
        staticInjections = {
                ARApp.class,
                FolioArchive.class,
                BaseFolioDownload.class,
                BaseSectionDownload.class,
                Folio.class,
                Section.class,
                FolioPart.class,
                Subscription.class
        }
)
public class ApplicationModule
{
    // The one object behind every Context and MainApplication request; an Application lives for
    // the whole process, so a class that keeps its injected Context holds no activity.
    private final MainApplication _application;

    public ApplicationModule(MainApplication application)
    {
        _application = application;
    }

    // Context and MainApplication resolve to the same instance, so code that asks only for a
    // Context gets the application context, never an activity's, and whatever it reads through
    // that context is app-wide.
    @Provides
    Context provideContext()
    {
        return _application;
    }

    @Provides
    MainApplication provideApplication()
    {
        return _application;
    }

    // Lets injected classes ask for the graph itself, for instance to inject objects they create
    // later.
    @Provides
    ObjectGraph provideApplicationGraph()
    {
        // This is unscoped, so the graph is read from the application at each request; the
        // application must have set its graph before anything that needs it is injected.
        return _application.getApplicationGraph();
    }

    /**
     * Images are cached on disk, where LoadPreview finds what it loaded.
     */
    @Provides
    @Singleton
    ImageLoader provideImageLoader()
    {
        // cacheOnDisk(true) is set as the default display option, so every load through this
        // loader that passes no options of its own is written to the disk cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        // ImageLoader is a process-wide singleton that must be initialized before it loads
        // anything; @Singleton makes this method run once per graph, so init is called once.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(new ImageLoaderConfiguration.Builder(_application).defaultDisplayImageOptions(options).build());
        return imageLoader;
    }

    /**
     * The entitlement service is the sign-in provider, so JS gets its token and user name.
     */
    @Provides
    @Singleton
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService)
    {
        // Any class asking for AuthenticationProvider receives the EntitlementService the graph
        // passes in here, and @Singleton keeps that first instance for all later requests.
        return entitlementService;
    }
}
