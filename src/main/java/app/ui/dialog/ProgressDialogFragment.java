/*
 * Builds a progress dialog from the fragment's argument bundle when it is created: an
 * indeterminate spinning bar beside a message, with an optional title and a cancel setting. The
 * content view is made in code rather than inflated: a linear layout with even padding that holds
 * the bar and then the text view.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * An indeterminate progress indicator with a message, shown while a task runs and dismissed by
 * its caller (found by tag). Arguments: "_title", "_message", "_cancelable".
 */
public class ProgressDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments an empty bundle is used, so each key below reads its default:
        // cancelable, no message and no title.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        setCancelable(args.getBoolean("_cancelable", true));

        Context context = requireContext();
        // Converts 24 dp to pixels; at a density of 2.0 this gives 48 px on every side of the
        // layout, and the same amount before the message.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        content.addView(progressBar);
        TextView message = new TextView(context);
        message.setPadding(padding, 0, 0, 0);
        message.setText(args.getString("_message"));
        content.addView(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        String title = args.getString("_title");
        // A null or empty title sets no title at all, so the dialog shows only the bar and the
        // message.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
