/*
 * Warning dialog that the user can close only with its OK button, because cancelling and outside
 * touches are disabled. newInstance stores a request code in the arguments, and onCreate reads it
 * back. The positive click reports RESULT_OK with no data. It goes first to a target fragment
 * whose target request code matches, otherwise to the listener picked up in onAttach.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.belbeza.lucid.mobile.app.R;
import app.ui.listener.DialogResultListener;
import androidx.fragment.app.DialogFragment;
import app.util.text.builder.BundleUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class WarningDialogFragment extends DialogFragment {

    /**
     * Stays -1 unless the arguments hold "_request_code".
     */
    public int                 requestCode    = -1;
    public DialogResultListener listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // construct dialog builder
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT);
        // Together with the next line, back presses and outside taps leave the dialog open.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);

        builder.title(R.string.dialog_warning);
        builder.customView(LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_warning, null), true);
        builder.positiveText(R.string.button_ok);

        // event: positive button clicked
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                // Same routing as PromptDialogFragment.notifyResult, but the result carries null
                // data.
                if (getTargetRequestCode() == requestCode && getTargetFragment() != null)
                    getTargetFragment().onActivityResult(requestCode, Activity.RESULT_OK, null);
                else if (listener != null)
                    listener.onDialogResult(requestCode, Activity.RESULT_OK, null);
            }
        });

        return builder.build();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            requestCode = getArguments().getInt("_request_code", -1);
    }


    /**
     * newInstance(7) stores 7 under "_request_code", and onCreate reads it back. Without arguments the
     * code stays -1.
     */
    public static WarningDialogFragment newInstance(int requestCode) {

        Bundle bundle =             BundleUtils.bundleOf(
                                            "_request_code", requestCode);

        WarningDialogFragment dialog =  new WarningDialogFragment();
        dialog.setArguments(bundle);

        return dialog;
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Only a context implementing DialogResultListener is kept; otherwise listener stays null
        // unless set directly.
        if (context instanceof DialogResultListener)
            listener = (DialogResultListener) context;
    }
}
