/*
 * Injectable singleton that builds the scroll, article and folio views, inflating two of them from
 * layout resources and creating the article view in code.
 */
package com.evmevex.varsity.android.utils.factories;

import android.content.Context;
import android.view.LayoutInflater;

import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.folioview.toc.TocListView;
import com.evmevex.varsity.android.folioview.view.ArticleView;
import com.evmevex.varsity.android.folioview.view.FolioDrawerLayout;
import com.evmevex.varsity.android.folioview.view.ScrollView2D;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {
    @Inject
    public ViewFactory() {
    }

    public ScrollView2D createScrollView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller must attach it; the cast fails if the layout root
        // is not a ScrollView2D.
        return (ScrollView2D) inflater.inflate(R.layout.view_content, null);
    }

    public ArticleView createArticleView(Context context) {
        return new ArticleView(context);
    }

    public FolioDrawerLayout createFolioView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FolioDrawerLayout folioView = (FolioDrawerLayout) inflater.inflate(R.layout.view_folio, null);
        // The list found by view_toc is handed its enclosing drawer before return, so callers get
        // a view already wired together.
        TocListView tocListView = (TocListView) folioView.findViewById(R.id.view_toc);
        tocListView.setDrawerLayout(folioView);
        return folioView;
    }
}
