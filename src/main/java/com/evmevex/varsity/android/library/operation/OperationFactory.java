/*
 * Builds each kind of library operation in one fixed sequence: construct it with its inputs, set
 * an id where the method takes one, inject it through the application ObjectGraph, and then call
 * postConstruct. The factory receives that graph by field injection. An instance created with new
 * instead of obtained from the graph would have a null _applicationGraph, and every create method
 * would fail. Overloads without an id pass null.
 */
package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.FolioPart;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.model.Section;
import com.evmevex.varsity.android.purchasing.PurchasingActivity;
import com.evmevex.varsity.android.purchasing.PurchasingService;
import com.evmevex.varsity.android.purchasing.Receipt;

import dagger.ObjectGraph;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A Factory for creating DPS Operations. This factory's purpose is to perform injection on the Operations it
 * creates, as well as allow the users of this factory to obtain a pre-initialized Operation without having to know
 * about how to inject or how to handle these Operations outside of their "work".
 * <p/>
 * You are encouraged to expand this class to support your operations as you need them.
 */
@Singleton
public class OperationFactory {
    @SuppressWarnings("UnusedDeclaration")
    @Inject
    public OperationFactory() { }

    /**
     * This graph injects every operation the factory creates. Dagger sets it after the constructor
     * runs, so it is null until injection has happened.
     */
    @Inject ObjectGraph _applicationGraph;

    public LibraryUpdate createUpdate(String id, LibraryModel library) {
        LibraryUpdate libraryUpdate = new LibraryUpdate(library);
        libraryUpdate.setId(id);

        // Injection comes before postConstruct, so any field the operation receives from the graph
        // is already set when its setup code runs.
        _applicationGraph.inject(libraryUpdate);
        libraryUpdate.postConstruct();
        return libraryUpdate;
    }

    /**
     * The id is left null for whoever registers the operation; OperationManager.registerOperation
     * generates an id when it finds a null one.
     */
    public LibraryUpdate createUpdate(LibraryModel library) {
        return createUpdate(null, library);
    }

    /**
     * GetFolioInfo takes the folio's id string rather than a Folio object, together with the
     * library model.
     */
    public GetFolioInfo createGetFolioInfo(String id, String folioId, LibraryModel library) {
        GetFolioInfo getFolioInfo = new GetFolioInfo(library, folioId);
        getFolioInfo.setId(id);

        _applicationGraph.inject(getFolioInfo);
        getFolioInfo.postConstruct();
        return getFolioInfo;
    }

    public SignIn createSignIn(String id, String username, String password, String UID) {
        SignIn signin = new SignIn(username, password, UID);
        signin.setId(id);

        _applicationGraph.inject(signin);
        signin.postConstruct();

        return signin;
    }

    public SignIn createSignIn(String username, String password, String UID) {
        return createSignIn(null, username, password, UID);
    }

    /**
     * SignOut takes no inputs other than the optional id.
     */
    public SignOut createSignOut(String id) {
        SignOut signOut = new SignOut();
        signOut.setId(id);

        _applicationGraph.inject(signOut);
        signOut.postConstruct();

        return signOut;
    }

    public SignOut createSignOut() {
        return createSignOut(null);
    }

    /**
     * There is no setId call here, so Subscribe keeps whatever id its constructor leaves. The same
     * holds for RegisterReceipt and for the section, part and parse operations below.
     */
    public Subscribe createSubscribe(LibraryModel libraryModel, String productId,
                                     PurchasingService.PurchaseResponse response) {
        Subscribe subscribe = new Subscribe(libraryModel, productId, response);

        _applicationGraph.inject(subscribe);
        subscribe.postConstruct();

        return subscribe;
    }

    public FolioDownload createFolioDownload(String id, Folio folio) {
        FolioDownload folioDownload = new FolioDownload();
        folioDownload.setId(id);

        _applicationGraph.inject(folioDownload);
        folioDownload.postConstruct();

        // Unlike operations that take their folio in the constructor, these attach the folio only
        // after postConstruct. postConstruct therefore runs before setFolio has been called.
        folioDownload.setFolio(folio);

        return folioDownload;
    }

    public FolioDownload createFolioDownload(Folio folio) {
        return createFolioDownload(null, folio);
    }

    public FolioUpdate createFolioUpdate(Folio folio) {
        return createFolioUpdate(null, folio);
    }

    public FolioUpdate createFolioUpdate(String id, Folio folio) {
        FolioUpdate folioUpdate = new FolioUpdate();
        folioUpdate.setId(id);

        _applicationGraph.inject(folioUpdate);
        folioUpdate.postConstruct();

        // This keeps the same order as createFolioDownload: setFolio comes after postConstruct.
        folioUpdate.setFolio(folio);

        return folioUpdate;
    }

    public FolioPurchase createFolioPurchase(Folio folio, PurchasingActivity purchasingActivity) {
        return createFolioPurchase(null, folio, purchasingActivity);
    }

    public FolioPurchase createFolioPurchase(String id, Folio folio, PurchasingActivity purchasingActivity) {
        FolioPurchase purchase = new FolioPurchase(folio, purchasingActivity);
        purchase.setId(id);

        _applicationGraph.inject(purchase);
        purchase.postConstruct();

        return purchase;
    }

    /**
     * There is no id overload. RegisterReceipt's own postConstruct makes the folio the operation's
     * owner.
     */
    public RegisterReceipt createRegisterReceipt(Folio folio, Receipt receipt) {
        RegisterReceipt registerReceipt = new RegisterReceipt(folio, receipt);

        _applicationGraph.inject(registerReceipt);
        registerReceipt.postConstruct();

        return registerReceipt;
    }

    public FolioArchive createFolioArchive(Folio folio) {
        return createFolioArchive(null, folio);
    }

    public FolioArchive createFolioArchive(String id, Folio folio) {
        FolioArchive folioArchive = new FolioArchive();
        folioArchive.setId(id);

        _applicationGraph.inject(folioArchive);
        folioArchive.postConstruct();

        folioArchive.setFolio(folio);

        return folioArchive;
    }

    /**
     * maxWidth and maxHeight reach LoadPreview unchanged; the factory does not reject zero or
     * negative values.
     */
    public LoadPreview createLoadPreview(String id, Folio folio, Orientation orientation, int maxWidth, int maxHeight) {
        LoadPreview loadPreview = new LoadPreview(folio, orientation, maxWidth, maxHeight);
        loadPreview.setId(id);

        _applicationGraph.inject(loadPreview);
        loadPreview.postConstruct();

        return loadPreview;
    }

    public ViewFolio createViewFolio(String id, Folio folio) {
        ViewFolio viewFolio = new ViewFolio(folio);
        viewFolio.setId(id);

        _applicationGraph.inject(viewFolio);
        viewFolio.postConstruct();

        return viewFolio;
    }

    public SectionDownload createSectionDownload(Section section) {
        SectionDownload sectionDownload = new SectionDownload();

        _applicationGraph.inject(sectionDownload);
        sectionDownload.postConstruct();

        // Section operations follow the folio pattern: the section is set only after postConstruct
        // has run.
        sectionDownload.setSection(section);

        return sectionDownload;
    }

    public SectionUpdate createSectionUpdate(Section section) {
        SectionUpdate sectionUpdate = new SectionUpdate();

        _applicationGraph.inject(sectionUpdate);
        sectionUpdate.postConstruct();

        sectionUpdate.setSection(section);

        return sectionUpdate;
    }

    /**
     * The wildcard lets this single method accept a FolioPart of any content type.
     */
    public PartDownload createPartDownload(FolioPart<?> part) {
        PartDownload partDownload = new PartDownload(part);

        _applicationGraph.inject(partDownload);
        partDownload.postConstruct();

        return partDownload;
    }

    /**
     * This overload gives FolioParse a Folio and a version number; the File overload below gives
     * it only a directory.
     */
    public FolioParse createFolioParse(Folio folio, int version) {
        FolioParse folioParse = new FolioParse(folio, version);

        _applicationGraph.inject(folioParse);
        folioParse.postConstruct();

        return folioParse;
    }

    /**
     * Reads the manifest of the standalone folio stored in the folder.
     */
    public FolioParse createFolioParse(File dir) {
        FolioParse folioParse = new FolioParse(dir);

        _applicationGraph.inject(folioParse);
        folioParse.postConstruct();

        return folioParse;
    }

    public ArticleParse createArticleParse(Article article, boolean downloadImages) {
        ArticleParse articleParse = new ArticleParse(article, downloadImages);

        _applicationGraph.inject(articleParse);
        articleParse.postConstruct();

        return articleParse;
    }
}
