package com.evmevex.varsity.android.jsapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.common.base.Strings;
import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.debug.log.DpsLog;
import com.evmevex.varsity.android.debug.log.DpsLogCategory;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native dialogs a page asks for, since native alerts are off while the HTML library is shown.
 * The call "displayDialog" (data keys "message", "callbackId", optional "title" and "buttons", an
 * array of up to three labels) shows an alert over the current activity. When it is closed the
 * page gets {"update":{"callbackId":…,"buttonIndex":…}}: the index of the button chosen, or -1
 * when the dialog was cancelled or there was no activity to show it. Not a singleton, so each
 * page's answers go to that page only.
 */
public class DialogApi extends JsApiService
{
    @Inject
    DialogApi()
    {
    }

    @Override
    public String getName()
    {
        return "dialogService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        // Stays null when building the JSON fails, and null is then returned.
        JSONObject initJson = null;

        try
        {
            initJson = new JSONObject();
            initJson.put("path", getName());
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

        return initJson;
    }

    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            // "method" is required, and so are "message" and "callbackId" for displayDialog. When
            // one is missing, only the warning below is logged and the page gets no answer.
            String methodName = action.data.getString("method");

            if (methodName.equals("displayDialog"))
            {
                // optString gives "" for a missing title, and the builder then leaves the title
                // out.
                displayDialog(action.data.optString("title"), action.data.getString("message"),
                        action.data.optJSONArray("buttons"), action.data.getString("callbackId"));
            }
            else
            {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * The first label is the positive button, the second the negative one, the third the neutral
     * one; without labels the dialog has one dismiss button.
     */
    private void displayDialog(final String title, final String message, JSONArray buttons, final String callbackId) throws JSONException
    {
        final Activity activity = MainApplication.getCurrentActivity();
        if (activity == null)
        {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show a dialog because the currentActivity is null");
            // Answers -1 at once so the page's callback isn't left waiting for a dialog that never
            // shows.
            sendAnswer(callbackId, -1);
            return;
        }

        final String[] labels;
        if (buttons == null || buttons.length() == 0)
        {
            labels = new String[] { activity.getString(R.string.dialog_dismiss) };
        }
        else
        {
            // Labels past the third are dropped; five labels give three buttons, indexes 0 to 2.
            labels = new String[Math.min(buttons.length(), 3)];
            for (int i = 0; i < labels.length; i++)
            {
                // Read on the calling thread. A label that can't be read throws to call() before
                // any dialog is built, and no answer is sent.
                labels[i] = buttons.getString(i);
            }
        }

        // The dialog is built and shown on the UI thread. The labels are already read, so the
        // bridge's JSON isn't touched there.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
                if (!Strings.isNullOrEmpty(title))
                {
                    builder.setTitle(title);
                }
                builder.setPositiveButton(labels[0], answer(callbackId, 0));
                if (labels.length > 1)
                {
                    builder.setNegativeButton(labels[1], answer(callbackId, 1));
                }
                if (labels.length > 2)
                {
                    builder.setNeutralButton(labels[2], answer(callbackId, 2));
                }
                // A button closes the dialog without cancelling it, so each dialog answers once:
                // either with a button index or with -1.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        sendAnswer(callbackId, -1);
                    }
                });
                builder.show();
            }
        });
    }

    private DialogInterface.OnClickListener answer(final String callbackId, final int buttonIndex)
    {
        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Sends the label's position, not the negative DialogInterface.BUTTON_* value
                // passed in as "which".
                sendAnswer(callbackId, buttonIndex);
            }
        };
    }

    private void sendAnswer(String callbackId, int buttonIndex)
    {
        try
        {
            JSONObject responseJson = new JSONObject();
            JSONObject updateJson = new JSONObject();
            updateJson.put("callbackId", callbackId);
            updateJson.put("buttonIndex", buttonIndex);
            responseJson.put("update", updateJson);
            sendUpdate(responseJson);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }
}
