/*
 * A library-grid cell that binds one folio to its preview image, title and state text, and starts
 * operations on that folio from taps. Folio changes, and the watched operation's progress and
 * removal, all lead to updateState on the main thread. updateState reads the folio's current
 * operation again and rewrites the state text. Preview requests go to the preview provider, and
 * each finished request comes back through a posted runnable to showPreview. showPreview keeps at
 * most one bitmap reference and releases any bitmap it does not show. Listening starts and stops
 * with the folio and with window attachment.
 */
package com.evmevex.varsity.android.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.image.RefCountedBitmap;
import com.evmevex.varsity.android.library.operation.BaseFolioDownload;
import com.evmevex.varsity.android.library.operation.FolioArchive;
import com.evmevex.varsity.android.library.operation.FolioDownload;
import com.evmevex.varsity.android.library.operation.FolioDownloadProgress;
import com.evmevex.varsity.android.library.operation.FolioPurchase;
import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationFactory;
import com.evmevex.varsity.android.library.operation.OperationState;
import com.evmevex.varsity.android.library.operation.exceptions.PurchasingException;
import com.evmevex.varsity.android.library.preview.FolioPreviewProvider;
import com.evmevex.varsity.android.library.preview.PreviewDescriptor;
import com.evmevex.varsity.android.library.preview.PreviewLoadPriority;
import com.evmevex.varsity.android.model.Folio;
import com.evmevex.varsity.android.model.Orientation;
import com.evmevex.varsity.android.model.PropertyChange;
import com.evmevex.varsity.android.purchasing.PurchasingActivity;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.utils.AlertUtils;
import com.evmevex.varsity.android.utils.concurrent.BackgroundExecutor;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

/**
 * One folio of the library grid: its portrait preview, its title and its state. A tap opens a
 * viewable folio, downloads one the reader may have, and buys the others (then downloads them); a
 * long press archives a viewable folio. A folio that this cover downloads opens by itself when it
 * becomes viewable, if {@link FolioOpenController#canAutoOpenFolio} says so. With no folio
 * (an empty slot of the last row) the cover shows nothing. Its selector is drawn over the preview.
 */
public class CoverView extends LinearLayout
{
    /**
     * The inject call in the constructor fills these fields before any listener or handler below
     * can use them.
     */
    @Inject FolioPreviewProvider _previewProvider;
    @Inject OperationFactory _operationFactory;
    @Inject FolioOpenController _folioOpenController;
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;
    @Inject AlertUtils _alertUtils;

    /**
     * This is read once from the CoverView styleable attributes and may be null, so every use
     * checks it first.
     */
    private final Drawable _selector;
    /**
     * These three are found in onFinishInflate and are null before it runs.
     */
    private ImageView _previewView;
    private CoverTextView _titleView;
    private CoverTextView _stateView;

    private Folio _folio = null;
    /**
     * Zero means no width is known yet, and requestPreview asks for nothing until the width is
     * positive.
     */
    private int _coverWidth = 0;
    /**
     * This gives the load priority of each new preview request; until it is set, no preview is
     * asked for.
     */
    private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator = null;
    /** The request of the preview shown or awaited; null when a new one is to be made. */
    private FolioPreviewProvider.RequestFuture _previewFuture = null;
    /** The preview shown, whose reference this cover holds. */
    private RefCountedBitmap _previewBitmap = null;
    /** The folio's operation whose progress and end update the state. */
    @SuppressWarnings("rawtypes")
    private Operation _watchedOperation = null;

    /**
     * Both signal handlers share this runnable, so any change simply runs updateState again on the
     * main thread.
     */
    private final Runnable _updateStateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updateState();
        }
    };

    /**
     * The list of changes is ignored; any change to the folio makes the whole state be read again.
     */
    private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangeHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<Folio>> changes)
        {
            _threadUtils.runOnUiThread(_updateStateRunnable);
        }
    };

    /**
     * This handler is added to the watched operation's progress and removed signals, so download
     * percentages and the end of an operation both refresh the text.
     */
    @SuppressWarnings("rawtypes")
    private final Signal.Handler<Operation> _operationHandler = new Signal.Handler<Operation>()
    {
        @Override
        public void onDispatch(Operation operation)
        {
            _threadUtils.runOnUiThread(_updateStateRunnable);
        }
    };

    private final Signal.Handler<FolioPreviewProvider.RequestFuture> _previewDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>()
    {
        @Override
        public void onDispatch(final FolioPreviewProvider.RequestFuture requestFuture)
        {
            // A cancelled request is one this cover dropped, and get() would throw, so nothing is
            // shown for it.
            if (requestFuture.isCancelled())
            {
                return;
            }
            RefCountedBitmap result = null;
            try
            {
                // If this fails, the result stays null; showPreview then treats it as no preview
                // and clears the request so a later update asks again.
                result = requestFuture.get();
            }
            catch (InterruptedException | ExecutionException e)
            {
                DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "No preview for %s", requestFuture.getDescriptor());
            }
            final RefCountedBitmap bitmap = result;
            // Posted even from the main thread: a preview in memory comes back while the row
            // measures this cover, which is no time to change its image.
            _threadUtils.postOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showPreview(requestFuture, bitmap);
                }
            }, 0, false);
        }
    };

    public CoverView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        // The selector comes from this view's styled attributes; the array is recycled as soon as
        // the drawable is read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CoverView);
        _selector = array.getDrawable(R.styleable.CoverView_selector);
        array.recycle();
        if (_selector != null)
        {
            // The callback lets the selector's invalidations reach this view, and verifyDrawable
            // accepts them.
            _selector.setCallback(this);
        }

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onTap();
            }
        });
        setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                return onLongPress();
            }
        });
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        _previewView = (ImageView) findViewById(R.id.cover_preview);
        _titleView = (CoverTextView) findViewById(R.id.cover_title);
        _stateView = (CoverTextView) findViewById(R.id.cover_state);
        // Colours are applied here because the text views exist only now; earlier calls from
        // drawableStateChanged returned early.
        applyTextColors();
    }

    /**
     * The width of the cover; the preview's height follows from it.
     */
    public void setCoverWidth(int coverWidth)
    {
        // An unchanged width keeps the current layout height and preview request.
        if (coverWidth != _coverWidth)
        {
            _coverWidth = coverWidth;
            // The row measures this cover right after, so the new height needs no layout request.
            _previewView.getLayoutParams().height = PreviewDescriptor.getPreviewHeight(Orientation.PORTRAIT, coverWidth);
            // A new width makes a new descriptor, so requestPreview cancels the old request and
            // asks again.
            requestPreview();
        }
    }

    public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator)
    {
        _loadPriorityGenerator = loadPriorityGenerator;
    }

    /**
     * Shows the folio, or nothing for null.
     */
    public void setFolio(Folio folio)
    {
        // Setting the same folio again keeps its listeners and preview; only visibility, state and
        // the preview check run again.
        if (folio != _folio)
        {
            // This must run while _folio is still the old folio, so its handler comes off the old
            // folio's signal and any running operation stops being watched.
            stopListening();
            clearPreview();
            _folio = folio;
            startListening();
        }
        // INVISIBLE, unlike GONE, keeps the empty slot's space in the row.
        setVisibility(folio == null ? INVISIBLE : VISIBLE);
        updateState();
        // This also covers a width or priority generator that was set before the folio.
        requestPreview();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A detached cover stops listening, so reattaching adds the folio handler again and
        // refreshes any state missed meanwhile.
        startListening();
        updateState();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Only the listeners go here; the preview and its bitmap reference stay until the folio
        // changes.
        stopListening();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The selector is drawn after the children, so it lies over the preview.
        super.dispatchDraw(canvas);
        if (_selector != null)
        {
            // The bounds follow the preview's current layout on every draw, so a new cover width
            // needs no extra step.
            _selector.setBounds(_previewView.getLeft(), _previewView.getTop(), _previewView.getRight(), _previewView.getBottom());
            _selector.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // The view's constructor already changes its state, before the selector is read.
        if (_selector != null)
        {
            _selector.setState(getDrawableState());
            // The selector is only drawn in dispatchDraw, so a state change needs a redraw to
            // show.
            invalidate();
        }
        applyTextColors();
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable)
    {
        // Without this, invalidation requests from the selector's callback would be ignored.
        return drawable == _selector || super.verifyDrawable(drawable);
    }

    /**
     * The texts are highlighted while the cover is pressed or focused.
     */
    private void applyTextColors()
    {
        if (_titleView == null)
        {
            return;
        }
        if (isPressed() || isFocused())
        {
            _titleView.setHighlightColor();
            _stateView.setHighlightColor();
        }
        else
        {
            _titleView.setDefaultColor();
            _stateView.setDarkColor();
        }
    }

    private void startListening()
    {
        if (_folio != null)
        {
            // A signal keeps each handler once, however often it is added.
            _folio.getChangedSignal().add(_folioChangeHandler);
        }
    }

    private void stopListening()
    {
        if (_folio != null)
        {
            _folio.getChangedSignal().remove(_folioChangeHandler);
        }
        // This unhooks the watched operation even when there is no folio.
        watchOperation(null);
    }

    /**
     * Shows the title and state of the folio and follows its running operation.
     */
    private void updateState()
    {
        if (_folio == null)
        {
            return;
        }
        // A running operation decides the text first; only without one do viewability, entitlement
        // and price matter.
        Operation<?> operation = _folio.getCurrentStateChangingOperation();
        // Passing null here, once no operation runs, unhooks the handler from the operation that
        // just ended.
        watchOperation(operation);
        _titleView.setText(_folio.getIssueTitle());
        if (operation instanceof BaseFolioDownload)
        {
            FolioDownloadProgress progress = ((BaseFolioDownload<?>) operation).getProgress();
            long total = progress != null ? progress.getTotalBytes() : 0;
            // For example, 5,000,000 of 20,000,000 bytes gives 100 * 5,000,000 / 20,000,000 = 25.
            // The product is computed as long, and a missing progress or a zero total shows 0.
            int percent = total > 0 ? (int) (100 * progress.getBytesDownloaded() / total) : 0;
            _stateView.setText(getResources().getString(R.string.cover_state_downloading, percent));
        }
        else if (operation instanceof FolioPurchase)
        {
            _stateView.setText(R.string.cover_state_buying);
        }
        else if (operation instanceof FolioArchive)
        {
            _stateView.setText(R.string.cover_state_archiving);
        }
        else if (_folio.isViewable())
        {
            _stateView.setText(R.string.cover_state_read);
        }
        else if (isEntitled(_folio))
        {
            _stateView.setText(R.string.cover_state_download);
        }
        else
        {
            String price = _folio.getPrice();
            // With no price known, the plain buy text is shown instead of the priced one.
            _stateView.setText(Strings.isNullOrEmpty(price) ? getResources().getString(R.string.cover_state_buy)
                    : getResources().getString(R.string.cover_state_buy_price, price));
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void watchOperation(Operation operation)
    {
        // Returning for the same operation keeps its handlers from being added a second time.
        if (operation == _watchedOperation)
        {
            return;
        }
        if (_watchedOperation != null)
        {
            _watchedOperation.getProgressSignal().remove(_operationHandler);
            _watchedOperation.getRemovedSignal().remove(_operationHandler);
        }
        _watchedOperation = operation;
        if (operation != null)
        {
            operation.getProgressSignal().add(_operationHandler);
            operation.getRemovedSignal().add(_operationHandler);
        }
    }

    /**
     * Asks for the preview at the cover's width, unless it is shown or asked for already.
     */
    private void requestPreview()
    {
        // Each missing piece is supplied by a setter that calls this again, so returning early
        // loses nothing.
        if (_folio == null || _coverWidth <= 0 || _loadPriorityGenerator == null)
        {
            return;
        }
        PreviewDescriptor descriptor = new PreviewDescriptor(_folio, Orientation.PORTRAIT, _coverWidth);
        if (_previewFuture != null)
        {
            // After a success the request stays stored, so an equal descriptor means the preview
            // is already shown or on its way.
            if (_previewFuture.getDescriptor().equals(descriptor))
            {
                return;
            }
            // The dropped request no longer matches _previewFuture, so a result that still arrives
            // is released by showPreview.
            _previewFuture.cancel(false);
        }
        _previewFuture = _previewProvider.getPreviewFuture(descriptor, _loadPriorityGenerator.next());
        // The done handler is added before submit, so it is in place before the request can
        // finish.
        _previewFuture.getDoneSignal().add(_previewDoneHandler);
        _previewProvider.submit(_previewFuture);
    }

    /**
     * Takes the result of a preview request, on the main thread. A result for a request this cover
     * has dropped is let go of; no preview lets the next update ask again.
     */
    private void showPreview(FolioPreviewProvider.RequestFuture requestFuture, RefCountedBitmap bitmap)
    {
        // This is a result for a dropped request, and the reference is let go at once.
        if (requestFuture != _previewFuture)
        {
            if (bitmap != null)
            {
                bitmap.release();
            }
        }
        else if (bitmap == null)
        {
            _previewFuture = null;
        }
        else
        {
            // The new image is set before the old bitmap is released, so the view never shows a
            // released bitmap.
            _previewView.setImageBitmap(bitmap.getBitmap());
            if (_previewBitmap != null)
            {
                _previewBitmap.release();
            }
            _previewBitmap = bitmap;
        }
    }

    private void clearPreview()
    {
        if (_previewFuture != null)
        {
            _previewFuture.cancel(false);
            _previewFuture = null;
        }
        // The placeholder shows until the next folio's preview arrives.
        _previewView.setImageResource(R.drawable.cover_placeholder);
        if (_previewBitmap != null)
        {
            _previewBitmap.release();
            _previewBitmap = null;
        }
    }

    private static boolean isEntitled(Folio folio)
    {
        // An entitled folio is downloaded on tap instead of bought.
        return folio.isFree() || !Strings.isNullOrEmpty(folio.getEntitlementType());
    }

    /**
     * Nothing starts while the folio has an operation running.
     */
    private void onTap()
    {
        // The branches follow updateState's order, so a tap does what the state text offers.
        if (_folio == null || _folio.getCurrentStateChangingOperation() != null)
        {
            return;
        }
        if (_folio.isViewable())
        {
            _folioOpenController.openFolio(_folio);
        }
        else if (isEntitled(_folio))
        {
            download(_folio);
        }
        else
        {
            purchase(_folio);
        }
    }

    private boolean onLongPress()
    {
        if (_folio == null || !_folio.isViewable() || _folio.getCurrentStateChangingOperation() != null)
        {
            return false;
        }
        // The folio is captured so the dialog archives the folio that was pressed, even if the
        // cover shows another one by then.
        final Folio folio = _folio;
        new AlertDialog.Builder(getContext())
                .setMessage(getResources().getString(R.string.cover_archive_confirm, folio.getIssueTitle()))
                .setPositiveButton(R.string.cover_archive, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // This is checked again because an operation may have started while the
                        // dialog was open.
                        if (folio.getCurrentStateChangingOperation() == null)
                        {
                            start(_operationFactory.createFolioArchive(folio));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Downloads the folio and opens it by itself once it is viewable, if the settings say so. The
     * handler stays with the folio, not with this cover, which may show another folio by then.
     */
    private void download(final Folio folio)
    {
        final Signal.Handler<List<PropertyChange<Folio>>> autoOpenHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
        {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> changes)
            {
                if (folio.isViewable())
                {
                    // The handler removes itself so the folio is opened at most once by this
                    // download.
                    folio.getChangedSignal().remove(this);
                    if (_folioOpenController.canAutoOpenFolio(folio))
                    {
                        // The open is run through the main thread.
                        _threadUtils.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _folioOpenController.openFolio(folio);
                            }
                        });
                    }
                }
            }
        };
        FolioDownload download = _operationFactory.createFolioDownload(folio);
        folio.getChangedSignal().add(autoOpenHandler);
        // This removes the handler when the download ends without the folio becoming viewable, so
        // no handler is left on the folio.
        download.getRemovedSignal().addOnce(new Signal.Handler<Operation<FolioDownloadProgress>>()
        {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation)
            {
                folio.getChangedSignal().remove(autoOpenHandler);
            }
        });
        start(download);
    }

    /**
     * Buys the folio in the store from the library activity; once bought it is downloaded. A
     * purchase that fails tells why.
     */
    private void purchase(final Folio folio)
    {
        // The cover's context must be a PurchasingActivity, or this cast throws.
        FolioPurchase purchase = _operationFactory.createFolioPurchase(folio, (PurchasingActivity) getContext());
        purchase.getRemovedSignal().addOnce(new Signal.Handler<Operation<Void>>()
        {
            @Override
            public void onDispatch(final Operation<Void> operation)
            {
                _threadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (operation.getState() == OperationState.COMPLETED)
                        {
                            // After a completed purchase the download starts only if no other
                            // operation began meanwhile.
                            if (folio.getCurrentStateChangingOperation() == null)
                            {
                                download(folio);
                            }
                        }
                        else if (operation.getThrowable() instanceof PurchasingException)
                        {
                            AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
                            // With no builder, the failure is not shown to the reader.
                            if (builder != null)
                            {
                                builder.setMessage(((PurchasingException) operation.getThrowable()).getAlertMessageId())
                                        .setPositiveButton(R.string.ok, null).show();
                            }
                        }
                    }
                });
            }
        });
        start(purchase);
    }

    private void start(Operation<?> operation)
    {
        try
        {
            // A double start is logged and not rethrown, so the tap or dialog that caused it does
            // not fail.
            operation.start(_executor);
        }
        catch (Operation.DoubleStartException e)
        {
            DpsLog.w(DpsLogCategory.OPERATIONS, e, "Unexpected double start");
        }
        // State is refreshed right away, so the new operation's text shows and its signals are
        // watched without waiting for a signal.
        updateState();
    }
}
