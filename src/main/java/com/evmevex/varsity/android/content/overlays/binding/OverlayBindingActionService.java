package com.evmevex.varsity.android.content.overlays.binding;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.content.overlays.IOverlayDataStore;
import com.evmevex.varsity.android.content.overlays.MultiStateOverlayView;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;
import com.evmevex.varsity.android.foliomodel.GoToStateAction;
import com.evmevex.varsity.android.foliomodel.OpenLinkAction;
import com.evmevex.varsity.android.foliomodel.Overlay;
import com.evmevex.varsity.android.foliomodel.OverlayAction;
import com.evmevex.varsity.android.foliomodel.parser.OverlayType;
import com.evmevex.varsity.android.folioview.controller.NavigationController;
import com.evmevex.varsity.android.model.Article;
import com.evmevex.varsity.android.utils.AlertUtils;
import com.evmevex.varsity.android.utils.ExternalIntentHandler;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs the actions of overlay bindings. It keeps the view of every overlay that is near or in view,
 * by article and overlay id, so that an action can reach another overlay: a GoToStateAction turns
 * the multi-state overlay it names to a state (or, while that overlay has no view, leaves the state
 * in the data store for the view to come). An OpenLinkAction opens its link the way links in web
 * content open: {@code navto:} and {@code goto:} links inside the folio, {@code file:} links in an
 * app for the file, others in an app for the URI (web links are counted as URL clicks).
 */
@Singleton
public class OverlayBindingActionService
{
    /**
     * Maps "articleId/overlayId" to the last view registered for it; every access holds this
     * object's lock.
     */
    private final Map<String, View> _views = new HashMap<>();
    private final NavigationController _navigationController;
    private final ExternalIntentHandler _externalIntentHandler;
    private final AlertUtils _alertUtils;

    @Inject
    public OverlayBindingActionService(NavigationController navigationController, ExternalIntentHandler externalIntentHandler, AlertUtils alertUtils)
    {
        _navigationController = navigationController;
        _externalIntentHandler = externalIntentHandler;
        _alertUtils = alertUtils;
    }

    /**
     * Called again each time the view moves in the window; the last view given for an overlay is
     * the one kept.
     */
    public synchronized void registerOverlay(Article article, Overlay overlay, View view)
    {
        // A later view for the same overlay replaces the earlier one.
        _views.put(key(article, overlay.id), view);
    }

    public synchronized void unregisterOverlay(Article article, Overlay overlay)
    {
        // Removing an overlay that has no view leaves the map unchanged.
        _views.remove(key(article, overlay.id));
    }

    /**
     * Runs an action of a binding of the overlay {@code source}, on the main thread.
     */
    public void runAction(Article article, Overlay source, OverlayAction action, IOverlayDataStore dataStore)
    {
        // Actions of any other type are ignored.
        if (action instanceof OpenLinkAction)
        {
            openLink(source, (OpenLinkAction) action);
        }
        else if (action instanceof GoToStateAction)
        {
            goToState(article, (GoToStateAction) action, dataStore);
        }
    }

    private void goToState(Article article, GoToStateAction action, IOverlayDataStore dataStore)
    {
        View view;
        // The lock covers only the lookup; the state change runs outside it.
        synchronized (this)
        {
            view = _views.get(key(article, action.overlayId));
        }
        // A missing view fails this test too, so the state then goes to the data store.
        if (view instanceof MultiStateOverlayView)
        {
            ((MultiStateOverlayView) view).goToState(action.stateId);
        }
        else
        {
            DpsLog.d(DpsLogCategory.OVERLAYS, "No view for multi-state overlay %s; state %s kept for it", action.overlayId, action.stateId);
            // The state is stored under the target overlay's id, where that overlay's view will
            // find it.
            dataStore.setOverlayData(article, action.overlayId, action.stateId);
        }
    }

    private void openLink(final Overlay source, final OpenLinkAction action)
    {
        if (!action.requestNavigationConfirmation)
        {
            open(source, action.uri);
            return;
        }

        // Without a current activity there is nobody to ask, and the link stays closed.
        AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
        // OK opens the link; Cancel just closes the dialog.
        if (builder != null)
        {
            String message = builder.getContext().getString(R.string.overlay_open_link_confirmation, action.uri.toString());
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            open(source, action.uri);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    private void open(Overlay source, Uri uri)
    {
        String scheme = uri.getScheme();
        // Schemes match regardless of case. A URI without a scheme matches none of them and falls
        // to the last branch.
        if ("navto".equalsIgnoreCase(scheme))
        {
            _navigationController.handleNavToUri(uri);
        }
        else if ("goto".equalsIgnoreCase(scheme))
        {
            _navigationController.handleGoToUri(uri);
        }
        else if ("file".equalsIgnoreCase(scheme))
        {
            _externalIntentHandler.handleFileUri(uri);
        }
        else if (!_externalIntentHandler.handleUriWithAnalytics(uri, source.id, OverlayType.BUTTON))
        {
            DpsLog.e(DpsLogCategory.OVERLAYS, "No available activity for %s", uri);
        }
    }

    private static String key(Article article, String overlayId)
    {
        // E.g. article "a1" and overlay "7" give "a1/7".
        return article.getId() + "/" + overlayId;
    }
}
