/*
 * Checks that the folio is viewable on whichever thread runs doWork, then posts the opening to the
 * main looper, so doWork returns once the post is queued. The operation can therefore finish
 * before the reading view appears, and a failure inside openFolio never reaches it.
 */
package com.evmevex.varsity.android.library.operation;

import android.os.Handler;
import android.os.Looper;

import com.evmevex.varsity.android.ViewerExceptionCode;
import com.evmevex.varsity.android.library.FolioOpenController;
import com.evmevex.varsity.android.library.operation.exceptions.OperationException;
import com.evmevex.varsity.android.model.Folio;

import javax.inject.Inject;

/**
 * Opens a downloaded folio in the reading view, from the main thread. A folio that is not viewable
 * yet fails it with NOT_FOUND.
 */
public class ViewFolio extends Operation<Void>
{
    @Inject
    FolioOpenController _folioOpenController;

    private final Folio _folio;

    protected ViewFolio(Folio folio)
    {
        super(false);
        _folio = folio;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner(_folio);
    }

    @Override
    protected void doWork() throws Throwable
    {
        // The check runs before the post, so an unviewable folio fails the operation and nothing
        // is queued.
        if (!_folio.isViewable())
        {
            throw new OperationException(ViewerExceptionCode.NOT_FOUND, _folio + " is not downloaded");
        }
        // Posting only queues the Runnable; openFolio runs later on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                _folioOpenController.openFolio(_folio);
            }
        });
    }
}
