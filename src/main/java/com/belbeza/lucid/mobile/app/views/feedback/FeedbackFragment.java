package com.belbeza.lucid.mobile.app.views.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;

import app.resources.Id;
import app.resources.Layout;
import com.example.keys.mobile.app.listeners.ActivityCallbacks;
import app.ui.base2.BaseFragment;
import app.ui.base2.BaseView;
import app.feedback.FeedbackPresenter;
import app.feedback.model.FeedbackData;
import com.example.keys.mobile.common.util.AppUtils;

/**
 *    Form for entering and submitting feedback.
 *
 */
public class FeedbackFragment extends BaseFragment implements BaseView, ActivityCallbacks {
    //presenter for managing actions
    public FeedbackPresenter presenter;

    //parameters
    public String appName;

    //views to bind
    @BindView(Id.name_layout) public TextInputLayout mNameLayout;

    /*
     * INITIALIZERS
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter and appName are ready before onCreateView and any click reach them.
        super.onCreate(savedInstanceState);

        //initialize presenter
        presenter = new FeedbackPresenter();

        //check for missing or empty parameters and set defaults
        appName = getArguments().getString("_app_name");
        // A blank or missing name gets the same "other" default the activity uses.
        if (AppUtils.isBlank(appName)) appName = "other";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(Layout.fragment_feedback_form, container, false);
        // Binds against the inflated view, which is not yet attached to the container.
        ButterKnife.bind(this, view);

        return view;
    }

    /*
     * BUTTON METHODS
     */

    @OnClick
    @Override
    public void onViewClicked(View view) {
        // Clicks arrive through the binding's debouncing listener. Only the submit button id leads
        // to a submission, and any other view is ignored.
        if(view.getId() == Id.submit_button) {
            i.a.a_2.d_4.a("submitClicked...");

            //create the feedback data to submit
            FeedbackData feedbackData = new FeedbackData();

            presenter.doSubmitFeedback(feedbackData);
        }
    }
}
