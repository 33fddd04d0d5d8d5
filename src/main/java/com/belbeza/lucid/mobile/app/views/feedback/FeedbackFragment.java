/*
 * A form for sending feedback with name, email and message fields. On submit it checks that the
 * message is not blank, then builds a FeedbackData from the trimmed fields and the app name taken
 * from the arguments, and hands it to the presenter. The presenter is attached between
 * onCreateView and onDestroyView. The FeedbackView methods showLoading and onFeedbackSent are how
 * the form shows a send in progress and its outcome.
 */
package com.belbeza.lucid.mobile.app.views.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;
import com.belbeza.lucid.mobile.app.R;
import app.ui.listeners.ActivityCallbacks;
import app.ui.base2.BaseFragment;
import app.feedback.FeedbackView;
import app.feedback.FeedbackPresenter;
import app.feedback.model.FeedbackData;
import app.input.util.AppUtils;
import timber.log.Timber;

/**
 *    Form for entering and submitting feedback.
 *
 */
public class FeedbackFragment extends BaseFragment implements FeedbackView, ActivityCallbacks {
    //presenter for managing actions
    public FeedbackPresenter presenter;

    //parameters
    public String appName;

    //views to bind
    @BindView(Id.name_layout) public TextInputLayout mNameLayout;
    @BindView(Id.name_input) public TextInputEditText mNameInput;
    @BindView(Id.email_layout) public TextInputLayout mEmailLayout;
    @BindView(Id.email_input) public TextInputEditText mEmailInput;
    @BindView(Id.message_layout) public TextInputLayout mMessageLayout;
    @BindView(Id.message_input) public TextInputEditText mMessageInput;
    @BindView(Id.submit_button) public Button mSubmitButton;

    /*
     * INITIALIZERS
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize presenter
        presenter = new FeedbackPresenter();

        //check for missing or empty parameters and set defaults
        appName = getArguments().getString("_app_name");
        // A missing or blank argument falls back to "other", the same default the hosting activity
        // uses.
        if (AppUtils.isBlank(appName)) appName = "other";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(Layout.fragment_feedback_form, container, false);
        ButterKnife.bind(this, view);
        // The presenter is attached only after binding, so the view callbacks find the widgets
        // already bound.
        presenter.attachView(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the base teardown, so it is released along with the
        // view it was given.
        presenter.detachView();
        super.onDestroyView();
    }

    /*
     * BUTTON METHODS
     */

    @OnClick(Id.submit_button)
    @Override
    public void onViewClicked(View view) {
        // Only the submit button is handled here, and any other view passed in is ignored.
        if(view.getId() == Id.submit_button) {
            Timber.d("submitClicked...");

            // the message is required
            String message = String.valueOf(mMessageInput.getText()).trim();
            // After trimming, a message of only spaces counts as blank, so it shows an error on
            // the message field and nothing is sent. Name and email are not checked and may be
            // empty.
            if (AppUtils.isBlank(message)) {
                mMessageLayout.setError(getString(R.string.feedback_message_required));
                return;
            }
            // This clears an error left by an earlier failed attempt.
            mMessageLayout.setError(null);

            //create the feedback data to submit
            FeedbackData feedbackData = new FeedbackData(String.valueOf(mNameInput.getText()).trim(),
                    String.valueOf(mEmailInput.getText()).trim(), appName, message);

            presenter.doSubmitFeedback(feedbackData);
        }
    }

    @Override
    public void showLoading(boolean show) {
        // The button stays disabled while loading, so a second submit cannot start.
        mSubmitButton.setEnabled(!show);
    }

    @Override
    public void onFeedbackSent(boolean sent) {
        if (sent) {
            // Only a successful send clears the message; name and email stay, and on failure the
            // whole form is kept for a retry.
            mMessageInput.setText(null);
        }
        Toast.makeText(requireContext(), sent ? StringResources.feedback_success_message : StringResources.feedback_error_message,
                Toast.LENGTH_LONG).show();
    }
}
