package com.evmevex.varsity.android.content.overlays;

import com.evmevex.varsity.android.content.IContent;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.model.Article;

/**
 * The content item of an overlay, which knows its model and its article.
 */
public interface IOverlayView extends IContent
{
    /**
     * The overlay model this view shows; getArticle gives the article that holds it.
     */
    Overlay getData();

    Article getArticle();
}
