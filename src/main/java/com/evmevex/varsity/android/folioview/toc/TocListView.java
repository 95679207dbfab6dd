package com.evmevex.varsity.android.folioview.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evmevex.varsity.android.folioview.view.FolioDrawerLayout;
import com.evmevex.varsity.android.model.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * The folio's table of contents: the title of each article not hidden from it, in folio order.
 * Choosing one closes the drawer the list is in and hands the article to the listener.
 */
public class TocListView extends ListView
{
    /** Told of the article chosen in the table of contents. */
    public interface OnArticleSelectedListener
    {
        void onArticleSelected(Article article);
    }

    private FolioDrawerLayout _drawerLayout = null;

    public TocListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDrawerLayout(FolioDrawerLayout drawerLayout)
    {
        _drawerLayout = drawerLayout;
    }

    /**
     * Replaces the adapter and the click listener on each call. Hidden articles get no row, so
     * list positions need not match indices in the given list. The listener is called on every
     * click.
     */
    public void setArticles(List<Article> articles, final OnArticleSelectedListener listener)
    {
        List<Entry> entries = new ArrayList<>();
        for (Article article : articles)
        {
            Entry entry = readEntry(article);
            if (entry != null)
            {
                entries.add(entry);
            }
        }
        setAdapter(new ArrayAdapter<Entry>(getContext(), android.R.layout.simple_list_item_1, entries));
        setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Without a drawer layout set, a choice only reaches the listener; with one, the
                // drawer starts closing before the listener runs.
                if (_drawerLayout != null)
                {
                    _drawerLayout.closeDrawer();
                }
                // The article comes from the row's Entry rather than from the position, since
                // hidden articles leave gaps.
                listener.onArticleSelected(((Entry) parent.getItemAtPosition(position)).article);
            }
        });
    }

    /**
     * The article's entry: its title, or its id when it has none; null when the article is hidden
     * from the table of contents.
     */
    private static Entry readEntry(Article article)
    {
        String title = article.getTitle();
        // A null or empty title falls back to the article's id.
        return article.isHiddenFromToc() ? null : new Entry(article, title != null && !title.isEmpty() ? title : article.getId());
    }

    private static class Entry
    {
        final Article article;
        final String title;

        Entry(Article article, String title)
        {
            this.article = article;
            this.title = title;
        }

        @Override
        public String toString()
        {
            // ArrayAdapter shows each row's toString(), so this is the text in the list.
            return title;
        }
    }
}
