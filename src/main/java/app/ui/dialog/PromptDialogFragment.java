/*
 * Light-themed confirmation dialog with a title, one or two messages, a checkbox and a positive
 * button, configured from argument keys read in onCreate. onAttach takes the host as listener when
 * it implements DialogResultListener. A positive click reports RESULT_OK and a cancel reports
 * RESULT_CANCELED, both through notifyResult. notifyResult sends the checkbox state either to the
 * target fragment as an Intent extra or to the listener. The checkbox is read from the live
 * dialog, so a result sent after the dialog is gone carries false.
 */
package app.ui.dialog;

import static app.input.util.AppUtils.hasText;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belbeza.lucid.mobile.app.R;
import app.ui.listener.DialogResultListener;
import androidx.fragment.app.DialogFragment;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class PromptDialogFragment extends DialogFragment {

    public String              title;
    public String              message;
    public String              secondaryMessage;

    public String              positiveText;
    public String              checkBoxLabel;

    /**
     * Stays -1 unless onCreate reads "_request_code"; it must equal the target request code for
     * notifyResult to use the target fragment.
     */
    public int                 requestCode    = -1;
    public boolean             cancelable     = true;

    /**
     * Public, so it can be assigned directly as well as filled in by onAttach.
     */
    public DialogResultListener listener;


    /**
     * Sends the result one way only: to getTargetFragment().onActivityResult when
     * getTargetRequestCode() equals requestCode and getTargetFragment() is non-null,
     * otherwise to the listener. With neither present, nothing is sent.
     */
    public static void notifyResult(PromptDialogFragment dialog, int resultCode) {

        // Example: setTargetFragment(f, 3) with "_request_code" 3 goes to f; with 4 it falls
        // through to the listener.
        if (            dialog.getTargetRequestCode() == dialog.requestCode
                    &&  dialog.getTargetFragment() != null) {

            Intent intent = new Intent();
            // The target fragment receives the checkbox Boolean under the "_data" extra.
            intent.putExtra("_data", dialog.getCheckBoxState());

            dialog.getTargetFragment().onActivityResult(dialog.requestCode, resultCode, intent);
        }
        else if (dialog.listener != null) {
            dialog.listener.onDialogResult(dialog.requestCode, resultCode, dialog.getCheckBoxState());
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // build dialog
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT);
        builder.cancelable(cancelable);

        if (hasText(title))
            builder.title(title);

        // add dialog content
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prompt, null);

        ((TextView) view.findViewById(R.id.text_view_1)).setText(message);

        // An empty second message hides its TextView with GONE, so it takes no space.
        if (hasText(secondaryMessage))
            ((TextView) view.findViewById(R.id.text_view_2)).setText(secondaryMessage);
        else
            view.findViewById(R.id.text_view_2).setVisibility(View.GONE);

        ((CheckBox) view.findViewById(R.id.check_box)).setText(checkBoxLabel);

        // The true flag asks the builder to wrap the content in a scroll view.
        builder.customView(view, true);

        // positive button text
        if (hasText(positiveText))
            builder.positiveText(positiveText);

        // event: positive clicked
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                notifyResult(PromptDialogFragment.this, Activity.RESULT_OK);
            }
        });

        // event: canceled
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyResult(PromptDialogFragment.this, Activity.RESULT_CANCELED);
            }
        });

        // With cancelable false, a back press cannot cancel, so only the positive click yields a
        // result.
        return builder.build();
    }


    /**
     * Returns false, never null, when getDialog() is null. Otherwise it reads the checkbox from the
     * dialog view.
     */
    public final Boolean getCheckBoxState() {

        // getDialog() is null before onCreateDialog runs and after the dialog is destroyed.
        MaterialDialog dialog = (MaterialDialog) getDialog();
        return dialog != null ?
                ((CheckBox) dialog.getCustomView().findViewById(R.id.check_box)).isChecked() :
                false;
    }


    /**
     * Fields keep their defaults when getArguments() is null. The positive text falls back to
     * R.string.button_ok, cancelable to true and requestCode to -1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString("_title");
            message = getArguments().getString("_message");
            secondaryMessage = getArguments().getString("_message_2");

            // The default applies when the key is missing or mapped to null; an empty string is
            // kept, and then no positive text is set.
            positiveText = getArguments().getString("_positive_text", getString(R.string.button_ok));
            getArguments().getString("_negative_text", getString(R.string.button_cancel));

            checkBoxLabel = getArguments().getString("_checkbox");

            cancelable = getArguments().getBoolean("_cancelable", true);

            if (getArguments().containsKey("_data"))
                getArguments().getSerializable("_data");

            requestCode = getArguments().getInt("_request_code", -1);
        }
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // A host activity implementing DialogResultListener becomes the listener; otherwise the
        // field keeps any value set earlier.
        if (context instanceof DialogResultListener)
            listener = (DialogResultListener) context;
    }
}
