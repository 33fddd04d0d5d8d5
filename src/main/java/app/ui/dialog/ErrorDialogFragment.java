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

import app.resources.StringResources;
import app.ui.listener.DialogResultListener;

/**
 * A message with one button. Arguments: "_request_code", "_title", "_message", "_message_2",
 * "_positive_text", "_cancelable". The button sends Activity.RESULT_OK, a cancel
 * RESULT_CANCELED, to the target fragment's onActivityResult when one is set, else to a host
 * that is a DialogResultListener.
 */
public class ErrorDialogFragment extends DialogFragment {

    public DialogResultListener listener;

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
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String message = args.getString("_message");
        String message2 = args.getString("_message_2");
        if (!TextUtils.isEmpty(message2)) {
            message = TextUtils.isEmpty(message) ? message2 : message + "\n\n" + message2;
        }
        setCancelable(args.getBoolean("_cancelable", true));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(args.getString("_positive_text", getString(StringResources.button_ok)),
                        (d, which) -> sendResult(Activity.RESULT_OK));
        String title = args.getString("_title");
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(Activity.RESULT_CANCELED);
    }

    private void sendResult(int resultCode) {
        int requestCode = getArguments() != null ? getArguments().getInt("_request_code", -1) : -1;
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, new Intent());
        } else if (listener != null) {
            listener.onDialogResult(requestCode, resultCode, null);
        }
    }
}
