/*
 * Builds an AlertDialog from the argument Bundle in onCreateDialog and sends every outcome through
 * sendResult, which reads the request code and "_data" back from the same Bundle. The listener is
 * captured in onAttach only when the host implements DialogResultListener; a target fragment, when
 * set, takes precedence over it. Subclasses change the buttons, and clearing negativeButton drops
 * the second one.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

import app.resources.StringResources;
import app.ui.listener.DialogResultListener;

/**
 * A yes/no question. Arguments: "_request_code", "_title", "_message", "_message_2",
 * "_positive_text", "_negative_text", "_cancelable", "_data". The answer (Activity.RESULT_OK for
 * the positive button, RESULT_CANCELED otherwise) goes to the target fragment's
 * onActivityResult (with "_data" in the intent) when one is set, else to a host that is a
 * DialogResultListener.
 */
public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Null unless the attached context implements DialogResultListener; subclasses read this field
     * too.
     */
    public DialogResultListener listener;

    /** False for a message with one button (ErrorDialogFragment). */
    protected boolean negativeButton = true;

    /**
     * Sets only the request code and the message, so the dialog has no title, its buttons use the
     * OK and Cancel strings, and it stays cancelable.
     */
    public static ConfirmDialogFragment newInstance(int requestCode, String message) {
        Bundle args = new Bundle();
        args.putInt("_request_code", requestCode);
        args.putString("_message", message);
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DialogResultListener) {
            listener = (DialogResultListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog created without arguments still works, using an empty Bundle and every default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String message = message(args);
        boolean cancelable = args.getBoolean("_cancelable", true);
        // Set on the DialogFragment, so it governs both the back press and touches outside the
        // dialog.
        setCancelable(cancelable);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(args.getString("_positive_text", getString(StringResources.button_ok)),
                        (d, which) -> sendResult(Activity.RESULT_OK));
        if (negativeButton) {
            builder.setNegativeButton(args.getString("_negative_text", getString(StringResources.button_cancel)),
                    (d, which) -> sendResult(Activity.RESULT_CANCELED));
        }
        String title = args.getString("_title");
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    /** "_message", then "_message_2" after a blank line. */
    static String message(Bundle args) {
        // For example, "A" and "B" give "A\n\nB"; an empty first part gives "B"; an empty second
        // part returns the first part unchanged, even when that is null.
        String message = args.getString("_message");
        String message2 = args.getString("_message_2");
        if (!TextUtils.isEmpty(message2)) {
            message = TextUtils.isEmpty(message) ? message2 : message + "\n\n" + message2;
        }
        return message;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or a touch outside counts as a negative answer. Button clicks dismiss the
        // dialog rather than cancel it, so each answer is sent once.
        sendResult(Activity.RESULT_CANCELED);
    }

    private void sendResult(int resultCode) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // -1 when the arguments hold no request code.
        int requestCode = args.getInt("_request_code", -1);
        Serializable data = args.getSerializable("_data");
        Fragment target = getTargetFragment();
        // A target fragment gets the answer through onActivityResult, with "_data" packed into an
        // Intent; otherwise the host gets the raw data. With neither, the answer is dropped.
        if (target != null) {
            Intent intent = new Intent();
            intent.putExtra("_data", data);
            target.onActivityResult(requestCode, resultCode, intent);
        } else if (listener != null) {
            listener.onDialogResult(requestCode, resultCode, data);
        }
    }
}
