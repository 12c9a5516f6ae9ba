/*
 * Builds a progress dialog from values kept in the fragment's argument bundle: newInstance stores
 * a drawable resource id and a message, and onCreateDialog reads them back each time the dialog is
 * created, so the values come from the arguments rather than from fields set by the caller.
 */
package com.renvitia.inticaremr.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

public class ProgressDialogFragment extends DialogFragment {
    int mIndeterminateDrawable;
    String mMessage;
    static View mContentView;

    /**
     * A drawable id of zero or below keeps the dialog's default indicator, and a null message
     * leaves the message unset.
     */
    public static ProgressDialogFragment newInstance(int indeterminateDrawable, String message) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("indeterminateDrawable", indeterminateDrawable);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndeterminateDrawable = getArguments().getInt("indeterminateDrawable");
        mMessage = getArguments().getString("message");
        ProgressDialog dialog = new ProgressDialog(getActivity(), 3);
        // Only a positive id replaces the indicator, so passing 0 is the way to keep the theme's
        // default.
        if (mIndeterminateDrawable > 0){
            dialog.setIndeterminateDrawable(getActivity().getResources().getDrawable(mIndeterminateDrawable));
        }
        if (mMessage != null){
            dialog.setMessage(mMessage);
        }
        return dialog;
    }
}
