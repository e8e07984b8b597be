package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qualadex.android.Debug;

/**
 * Base of the app's dialogs: keeps the context the dialog is built with and tells a listener when
 * the dialog is dismissed.
 */
public abstract class SuperDialogFragment extends DialogFragment {

    /**
     * Told when the dialog is dismissed.
     */
    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    /**
     * Set by the builder before the dialog is shown; a dialog re-created by the fragment manager
     * gets its host here in onAttach.
     */
    protected Context mContext;

    @Nullable
    private OnDismissListener mOnDismissListener;

    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mContext == null) {
            mContext = getActivity() != null ? getActivity() : context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
