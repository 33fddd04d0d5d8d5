/*
 * Replaces the parent's onCreateDialog with one that adds an EditText and sends the text straight
 * to listener. It keeps the parent's onAttach, message joining and cancel handling. Unlike the
 * parent, it needs arguments, ignores any target fragment for the text and sends nothing from its
 * negative button.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;

/**
 * Asks for a line of text. Arguments as ConfirmDialogFragment's, plus "_input_type" and
 * "_input_max_length". The positive button sends Activity.RESULT_OK with the entered text as data
 * to a host that is a DialogResultListener (ConfirmDialogFragment's listener).
 */
public class InputDialogFragment extends ConfirmDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws IllegalStateException when no arguments were set.
        Bundle args = requireArguments();
        final int requestCode = args.getInt("_request_code", -1);
        String message = message(args);
        setCancelable(args.getBoolean("_cancelable", true));
        final EditText input = new EditText(requireContext());
        // A fixed id lets the framework save and restore the typed text when the dialog is
        // recreated.
        input.setId(android.R.id.edit);
        // Extra input type flags from the arguments are OR'ed onto plain text; the default 0 adds
        // none.
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | args.getInt("_input_type", 0));
        int maxLength = args.getInt("_input_max_length", 0);
        // 0 or less means no length limit.
        if (maxLength > 0) {
            input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        }
        // The negative button has no handler, so it only closes the dialog. A back press still
        // sends RESULT_CANCELED through the parent's onCancel.
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("_title"))
                .setMessage(message)
                .setView(input)
                .setPositiveButton(args.getString("_positive_text", getString(StringResources.button_ok)),
                        (d, which) -> {
                            if (listener != null) {
                                // Surrounding spaces are trimmed before the text is sent.
                                listener.onDialogResult(requestCode, Activity.RESULT_OK, input.getText().toString().trim());
                            }
                        })
                .setNegativeButton(args.getString("_negative_text", getString(StringResources.button_cancel)), null)
                .create();
    }
}
