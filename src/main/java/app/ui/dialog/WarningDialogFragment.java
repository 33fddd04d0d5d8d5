package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import app.R;
import app.ui.listener.DialogResultListener;
import b.l.a.c_2;
import common.util.BundleUtils;
import d.a.a.b_2;
import d.a.a.g_2;
import d.a.a.q;

/**
 * Warning with only an OK button and no cancel. The only result it sends is RESULT_OK with null
 * data.
 */
public class WarningDialogFragment extends c_2 {

    public int                 requestCode    = -1;
    public DialogResultListener listener;


    @Override
    public Dialog V0(Bundle savedInstanceState) {

        // construct dialog builder
        g_2.a_2 builder = new g_2.a_2(K());
        builder.J = q.LIGHT;
        // Both flags are fixed at false, unlike PromptDialogFragment, where they follow
        // cancelable.
        builder.K = false;
        builder.L = false;

        builder.e(R.string.dialog_warning);
        builder.b(LayoutInflater.from(builder.a).inflate(R.layout.dialog_warning, null), true);
        builder.c(R.string.button_ok);

        // event: positive button clicked
        builder.z = new g_2.i_2() {
            @Override
            public void a(g_2 dialog, b_2 which) {

                // Same routing as PromptDialogFragment.notifyResult, but the result carries no
                // data.
                if (j_2 == requestCode && d0() != null)
                    d0().k0(requestCode, Activity.RESULT_OK, null);
                else if (listener != null)
                    listener.onResult(requestCode, Activity.RESULT_OK, null);
            }
        };

        return new g_2(builder);
    }


    @Override
    public void m0(Bundle savedInstanceState) {

        super.m0(savedInstanceState);

        if (g != null)
            requestCode = g.getInt("_request_code", -1);
    }


    /**
     * newInstance(7) stores 7 under "_request_code", and m0 reads it back. Without arguments the
     * code stays -1.
     */
    public static WarningDialogFragment newInstance(int requestCode) {

        Bundle bundle =             BundleUtils.bundleOf(
                                            "_request_code", requestCode);

        WarningDialogFragment dialog =  new WarningDialogFragment();
        dialog.J0(bundle);

        return dialog;
    }


    @Override
    public void l0(Context context) {

        super.l0(context);

        if (context instanceof DialogResultListener)
            listener = (DialogResultListener) context;
    }
}
