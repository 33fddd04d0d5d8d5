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

import app.R;
import app.ui.listener.DialogResultListener;
import b.l.a.c_2;
import d.a.a.b_2;
import d.a.a.g_2;
import d.a.a.q;

public class PromptDialogFragment extends c_2 {

    public String              title;
    public String              message;
    public String              secondaryMessage;

    public String              positiveText;
    public String              checkBoxLabel;

    /**
     * The value -1 stands for no request code given, both here and in the argument default.
     */
    public int                 requestCode    = -1;
    public boolean             cancelable     = true;

    public DialogResultListener listener;


    /**
     * Sends the result one way only: to d0().k0 when j_2 equals requestCode and d0() is non-null,
     * otherwise to the listener. With neither present, nothing is sent.
     */
    public static void notifyResult(PromptDialogFragment dialog, int resultCode) {

        if (            dialog.j_2 == dialog.requestCode
                    &&  dialog.d0() != null) {

            Intent intent = new Intent();
            // The checkbox state goes under "_data". It is false once the dialog is gone.
            intent.putExtra("_data", dialog.getCheckBoxState());

            dialog.d0().k0(dialog.requestCode, resultCode, intent);
        }
        else if (dialog.listener != null) {
            dialog.listener.onResult(dialog.requestCode, resultCode, dialog.getCheckBoxState());
        }
    }


    @Override
    public Dialog V0(Bundle savedInstanceState) {

        // build dialog
        g_2.a_2 builder = new g_2.a_2(K());
        builder.J = q.LIGHT;
        // Both builder flags follow the single cancelable field, which defaults to true.
        builder.L = builder.K = cancelable;

        if (hasText(title))
            builder.b_4 = title;

        // add dialog content
        View view = LayoutInflater.from(S()).inflate(R.layout.dialog_prompt, null);

        ((TextView) view.findViewById(R.id.text_view_1)).setText(message);

        // Without a second message the view is set to GONE, so it takes no space.
        if (hasText(secondaryMessage))
            ((TextView) view.findViewById(R.id.text_view_2)).setText(secondaryMessage);
        else
            view.findViewById(R.id.text_view_2).setVisibility(View.GONE);

        ((CheckBox) view.findViewById(R.id.check_box)).setText(checkBoxLabel);

        builder.b(view, true);

        // positive button text
        if (hasText(positiveText))
            builder.m = positiveText;

        // event: positive clicked
        builder.z = new g_2.i_2() {
            @Override
            public void a(g_2 dialog, b_2 which) {
                notifyResult(PromptDialogFragment.this, Activity.RESULT_OK);
            }
        };

        // event: canceled
        builder.Z = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyResult(PromptDialogFragment.this, Activity.RESULT_CANCELED);
            }
        };

        return new g_2(builder);
    }


    /**
     * Returns false, never null, when e0 is null. Otherwise it reads the checkbox from the dialog
     * view.
     */
    public final Boolean getCheckBoxState() {

        g_2 dialog = (g_2) e0;
        return dialog != null ?
                ((CheckBox) dialog.d_4.s.findViewById(R.id.check_box)).isChecked() :
                false;
    }


    /**
     * Fields keep their defaults when g is null. The positive text falls back to
     * R.string.button_ok, cancelable to true and requestCode to -1.
     */
    @Override
    public void m0(Bundle savedInstanceState) {

        super.m0(savedInstanceState);

        if (g != null) {
            title = g.getString("_title");
            message = g.getString("_message");
            secondaryMessage = g.getString("_message_2");

            positiveText = g.getString("_positive_text", b0(R.string.button_ok));
            g.getString("_negative_text", b0(R.string.button_cancel));

            checkBoxLabel = g.getString("_checkbox");

            cancelable = g.getBoolean("_cancelable", true);

            if (g.containsKey("_data"))
                g.getSerializable("_data");

            requestCode = g.getInt("_request_code", -1);
        }
    }


    @Override
    public void l0(Context context) {

        super.l0(context);

        // Only a host that implements DialogResultListener is picked up here. With any other host,
        // listener stays as it was.
        if (context instanceof DialogResultListener)
            listener = (DialogResultListener) context;
    }
}
