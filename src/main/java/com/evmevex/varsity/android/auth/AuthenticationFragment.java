/*
 * Signs the user in from a dialog. onStart wires the positive button to signIn, which checks the
 * input and the library's current operation, shows a spinner, listens to the library model's
 * changes and asks it to sign in. The change handler waits until the model's current
 * state-changing operation is a SignIn, then stops listening and attaches a one-shot handler to
 * that operation's removed signal. That handler reports on the UI thread whether the operation
 * ended COMPLETED, which drops the spinner and either closes the dialog or shows the failure.
 */
package com.evmevex.varsity.android.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmevex.varsity.android.MainApplication;
import com.evmevex.varsity.android.R;
import com.evmevex.varsity.android.library.model.LibraryModel;
import com.evmevex.varsity.android.library.operation.LibraryUpdate;
import com.evmevex.varsity.android.library.operation.Operation;
import com.evmevex.varsity.android.library.operation.OperationState;
import com.evmevex.varsity.android.library.operation.SignIn;
import com.evmevex.varsity.android.model.PropertyChange;
import com.evmevex.varsity.android.signal.Signal;
import com.evmevex.varsity.android.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * The sign-in dialog: takes a user name and password and signs in through
 * {@link LibraryModel#signIn}. It stays up while the sign-in runs, closes when it succeeds, and
 * tells a failure so that the user can try again.
 */
public class AuthenticationFragment extends DialogFragment
{
    /**
     * The constructor injects these three, so they are set before any lifecycle callback runs.
     */
    @Inject LibraryModel _libraryModel;
    @Inject AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject ThreadUtils _threadUtils;

    private EditText _userNameView;
    private EditText _passwordView;
    private TextView _errorView;
    /**
     * Null whenever no spinner is up; dismissProgressDialog resets it, so a second dismissal does
     * nothing.
     */
    private ProgressDialog _progressDialog = null;

    /**
     * Waits for the library's sign-in to start: LibraryModel starts it at once, or after it has
     * stopped a running library update.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _libraryChangeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes)
        {
            Operation<?> operation = _libraryModel.getCurrentStateChangingOperation();
            if (operation instanceof SignIn)
            {
                // Removing this handler first means later library changes while the same SignIn is
                // still current do not attach the done handler again.
                _libraryModel.getChangedSignal().remove(this);
                ((SignIn) operation).getRemovedSignal().addOnce(_signInDoneHandler);
            }
        }
    };

    private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(final Operation<Void> operation)
        {
            // onSignInDone touches views, so it goes through runOnUiThread whatever thread
            // dispatches the removed signal.
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Any end state other than COMPLETED counts as a failed sign-in.
                    onSignInDone(operation.getState() == OperationState.COMPLETED);
                }
            });
        }
    };

    public AuthenticationFragment()
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_authentication, null);
        _userNameView = (EditText) view.findViewById(R.id.auth_username);
        _passwordView = (EditText) view.findViewById(R.id.auth_password);
        _errorView = (TextView) view.findViewById(R.id.auth_error);
        // The sign-in button gets its listener in onStart, so that a tap does not close the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.auth_title)
                .setView(view)
                .setPositiveButton(R.string.library_action_signin, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                signIn();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops waiting for a sign-in that has not started yet, and takes the spinner down with
        // the fragment.
        _libraryModel.getChangedSignal().remove(_libraryChangeHandler);
        dismissProgressDialog();
    }

    private void signIn()
    {
        // Only the user name is trimmed; a password keeps its spaces. A name of only spaces counts
        // as missing.
        String userName = _userNameView.getText().toString().trim();
        String password = _passwordView.getText().toString();
        if (userName.isEmpty() || password.isEmpty())
        {
            showError(R.string.auth_missing_credentials);
            return;
        }
        // Another library operation than an update (a sign-out, a subscription) is not stopped for
        // a sign-in.
        Operation<?> operation = _libraryModel.getCurrentStateChangingOperation();
        // Null means no operation is running; a LibraryUpdate also passes this check.
        if (operation != null && !(operation instanceof LibraryUpdate))
        {
            showError(R.string.auth_busy);
            return;
        }
        _errorView.setVisibility(View.GONE);
        _progressDialog = _authProgressDialogFactory.createProgressDialog(getActivity());
        _progressDialog.show();
        // The handler is added before signIn is called, so a change dispatched from within that
        // call still reaches it.
        _libraryModel.getChangedSignal().add(_libraryChangeHandler);
        _libraryModel.signIn(userName, password);
    }

    private void onSignInDone(boolean signedIn)
    {
        dismissProgressDialog();
        if (signedIn)
        {
            // The result can arrive after the activity has saved its state, where a plain dismiss
            // would throw.
            dismissAllowingStateLoss();
        }
        else if (getDialog() != null)
        {
            // A failure that arrives after the dialog is gone only drops the spinner.
            showError(R.string.auth_failed);
        }
    }

    private void showError(int messageId)
    {
        _errorView.setText(messageId);
        _errorView.setVisibility(View.VISIBLE);
    }

    private void dismissProgressDialog()
    {
        if (_progressDialog != null)
        {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }
}
