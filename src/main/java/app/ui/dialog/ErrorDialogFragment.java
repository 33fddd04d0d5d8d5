/*
 * Reuses ConfirmDialogFragment unchanged, except that the constructor clears negativeButton before
 * onCreateDialog runs, so only the positive button is built.
 */
package app.ui.dialog;

/**
 * A message with one button. Arguments: "_request_code", "_title", "_message", "_message_2",
 * "_positive_text", "_cancelable". The button sends Activity.RESULT_OK, a cancel
 * RESULT_CANCELED, to the target fragment's onActivityResult when one is set, else to a host
 * that is a DialogResultListener.
 */
public class ErrorDialogFragment extends ConfirmDialogFragment {

    public ErrorDialogFragment() {
        negativeButton = false;
    }
}
