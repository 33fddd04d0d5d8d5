/*
 * Looks the feature up in the database, builds a message from its name, units and range, and
 * pre-fills an EditText with the selector's current input for that feature. The buttons end the
 * dialog in three ways: OK sends the trimmed text, Clear sends an empty text, and Cancel sends
 * nothing. The caller must set listener after newInstance, because the field is not restored with
 * the fragment.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.NumericRange;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import app.content.ScoreRangeHelper;
import app.keyselect.KeySelector;
import app.resources.KeysApplication;
import app.resources.StringResources;
import app.ui.base.BaseActivity;
import app.ui.listeners.NumericInputListener;
import timber.log.Timber;

/**
 * Asks for the value of a numeric feature, showing its name, units and the range of the remaining
 * entities. OK hands the typed text to the listener, Clear hands it an empty text (which unselects
 * the feature). The field starts with the feature's current input.
 */
public class NumericInputDialog extends DialogFragment {

    /**
     * When this is null, button presses send nothing.
     */
    public NumericInputListener listener;

    public static NumericInputDialog newInstance(int featureId) {
        Bundle args = new Bundle();
        // The id travels in the arguments so it survives recreation of the fragment.
        args.putInt("_feature_id", featureId);
        NumericInputDialog dialog = new NumericInputDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int featureId = requireArguments().getInt("_feature_id");
        String message = null;
        // Any failure here, such as a missing feature or range, is logged, and the dialog still
        // opens with whatever message was built so far: null, the name alone, or the name and
        // units.
        try {
            Feature feature = BaseActivity.getDatabaseHelper().getFeatureDao().getFeature(featureId);
            message = feature.name;
            if (!TextUtils.isEmpty(feature.units)) {
                message += "\n" + getString(StringResources.numeric_input_value_units, feature.units);
            }
            // The normal range of the entities that remain, as the differences list writes it.
            NumericRange range = ScoreRangeHelper.getScoreRange(featureId);
            // For example, a min of 2.0 and a max of 15.5 put "2.0-15.5" into the string.
            message += "\n" + getString(StringResources.numeric_input_value_range,
                    Double.toString(range.min) + "-" + Double.toString(range.max));
        } catch (Exception e) {
            Timber.e(e, "NumericInputDialog, featureId: %d", featureId);
        }
        final EditText input = new EditText(requireContext());
        input.setId(android.R.id.edit);
        input.setHint(StringResources.hint_numeric_input);
        // Plain text rather than a numeric input type, so the keyboard offers any character and
        // the listener receives the typed text unparsed.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        KeySelector selector = KeysApplication.getInstance().getKeySelector();
        // With no stored input for the feature, the field stays empty and shows the hint.
        NumericInputHolder current = selector.featureInputs.get(featureId);
        if (current != null) {
            input.setText(current.toString());
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringResources.numeric_input_title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(StringResources.button_ok,
                        (d, which) -> send(featureId, input.getText().toString()))
                .setNeutralButton(StringResources.feature_menu_clear_numeric_input,
                        (d, which) -> send(featureId, ""))
                .setNegativeButton(StringResources.button_cancel, null)
                .create();
    }

    private void send(int featureId, String text) {
        if (listener != null) {
            // The text is trimmed here, so pressing OK with only spaces sends the same empty text
            // as Clear.
            listener.onNumericInput(featureId, text.trim());
        }
    }
}
