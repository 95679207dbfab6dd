package com.evmevex.varsity.android.library.operation;

import com.evmevex.varsity.android.ViewerException;
import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.library.operation.exceptions.ManifestRetrievalFailedException;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.model.vo.ArticleDescriptor;
import com.evmevex.varsity.android.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the manifest of an installed article (see {@link ArticleManifestParser} for its form) into
 * an {@link ArticleDescriptor} with the article's pages. When the article is not installed, and
 * downloadImages is set, its archive (the page files and images) is downloaded first, or, if a
 * download of it is going on, waited for; without downloadImages that is a NOT_FOUND failure.
 * Failures are {@link ManifestRetrievalFailedException}s: NOT_FOUND, PARSE_ERROR, or the code of
 * the failed download.
 */
public class ArticleParse extends Operation<Void>
{
    /** Name of the manifest at the top of the article's folder. */
    static final String MANIFEST = "manifest.xml";

    /** How long to wait between looks at a download of the article that is going on. */
    private static final long WAIT_MILLIS = 250;

    @Inject
    OperationFactory _operationFactory;

    @Inject
    StreamFactory _streamFactory;

    private final Article _article;
    private final boolean _downloadImages;
    private ArticleDescriptor _articleDescriptor = null;

    protected ArticleParse(Article article, boolean downloadImages)
    {
        super(false);
        _article = article;
        _downloadImages = downloadImages;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner(_article);
    }

    /**
     * The article's pages and settings, with its id and index; null until the operation has
     * completed.
     */
    public ArticleDescriptor getArticleDescriptor()
    {
        return _articleDescriptor;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // Whether the article is installed is checked before any download; an article that is
        // already installed is parsed without downloadImages being looked at.
        if (!_article.isInstalled())
        {
            if (!_downloadImages)
            {
                throw new ManifestRetrievalFailedException(ViewerExceptionCode.NOT_FOUND, "Article " + _article.getId() + " is not downloaded");
            }
            download();
        }

        File manifest = new File(_article.getLocalRoot(), MANIFEST);
        ArticleDescriptor descriptor;
        try
        {
            InputStream stream = _streamFactory.createFileInputStream(manifest);
            try
            {
                descriptor = ArticleManifestParser.parse(stream, _article.getLocalRoot());
            }
            finally
            {
                // Closed even when parsing throws. An IOException from close itself becomes
                // PARSE_ERROR.
                stream.close();
            }
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is an IOException, so this catch must stay ahead of the next
            // one, or a missing manifest would report PARSE_ERROR.
            throw new ManifestRetrievalFailedException(ViewerExceptionCode.NOT_FOUND, "No manifest " + manifest);
        }
        catch (IOException | XmlPullParserException | IllegalArgumentException e)
        {
            throw new ManifestRetrievalFailedException(ViewerExceptionCode.PARSE_ERROR, "Unreadable manifest " + manifest + ": " + e);
        }
        // The id and index come from the article, not the manifest, and overwrite whatever parsing
        // set.
        descriptor.id = _article.getId();
        descriptor.index = _article.getIndex();
        // Set only on success, so after a failure getArticleDescriptor stays null.
        _articleDescriptor = descriptor;
    }

    /**
     * Downloads the article's archive, or waits for the download of it that is going on.
     */
    private void download() throws Throwable
    {
        // Checked again after each download run or wait. Another operation may finish the
        // download, and that also ends the loop; a completed download that leaves the article not
        // installed starts another.
        while (!_article.isInstalled())
        {
            checkForInterruption();
            PartDownload download = null;
            try
            {
                // A new download starts only when no operation is changing the article's state;
                // otherwise that operation is polled until it ends.
                if (_article.getCurrentStateChangingOperation() == null)
                {
                    download = _operationFactory.createPartDownload(_article);
                }
            }
            catch (IllegalArgumentException e)
            {
                // Another download of the article started meanwhile; it is waited for.
            }
            if (download == null)
            {
                // Polling wait: checkForInterruption at the top of the next turn lets a cancel or
                // pause end it.
                Thread.sleep(WAIT_MILLIS);
                continue;
            }

            download.run();
            if (download.getState() == OperationState.FAILED)
            {
                Throwable failure = download.getThrowable();
                // A missing throwable or one that is not a ViewerException becomes UNKNOWN_ERROR.
                ViewerExceptionCode code = failure instanceof ViewerException ? ((ViewerException) failure).getErrorCode() : ViewerExceptionCode.UNKNOWN_ERROR;
                throw new ManifestRetrievalFailedException(code, "Article " + _article.getId() + " was not downloaded: " + failure);
            }
        }
    }
}
