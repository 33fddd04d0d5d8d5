/*
 * Does by hand what the BindView and OnClick annotations on FeedbackFragment declare: each of the
 * seven views is found by id and stored in its field, and the submit button also gets a click
 * listener that calls onViewClicked. Lookups throw if a view is missing, and the description
 * string names the field in that error.
 */
package com.belbeza.lucid.mobile.app.views.feedback;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.resources.Id;

public class FeedbackFragment_ViewBinding implements Unbinder {
  /**
   * Standard constructor - find views and fields, then bind view.
   *
   * @param fragment The fragment to bind.
   */
  public FeedbackFragment_ViewBinding(FeedbackFragment fragment, View source) {
    //bind views to fields
    fragment.mNameLayout = Utils.findRequiredViewAsType(source, Id.name_layout,
        "field 'mNameLayout'", TextInputLayout.class);
    fragment.mNameInput = Utils.findRequiredViewAsType(source, Id.name_input, "field 'mNameInput'",
        TextInputEditText.class);
    fragment.mEmailLayout = Utils.findRequiredViewAsType(source, Id.email_layout,
        "field 'mEmailLayout'", TextInputLayout.class);
    fragment.mEmailInput = Utils.findRequiredViewAsType(source, Id.email_input, "field 'mEmailInput'",
        TextInputEditText.class);
    fragment.mMessageLayout = Utils.findRequiredViewAsType(source, Id.message_layout,
        "field 'mMessageLayout'", TextInputLayout.class);
    fragment.mMessageInput = Utils.findRequiredViewAsType(source, Id.message_input, "field 'mMessageInput'",
        TextInputEditText.class);
    // The view is found untyped first, because the same view serves both as the mSubmitButton
    // field and as the click target.
    View view = Utils.findRequiredView(source, Id.submit_button,
        "field 'mSubmitButton' and method 'onViewClicked'");
    fragment.mSubmitButton = Utils.castView(view, Id.submit_button, "field 'mSubmitButton'", Button.class);

    //bind listeners
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The debouncing listener drops taps that come in quick succession, so a double tap
        // submits only once.
        fragment.onViewClicked(v);
      }
    });
  }

  /**
   * Nothing is cleared here, so the fragment keeps its view references after unbinding.
   */
  @Override
  public void unbind() {
    //do nothing
  }
}
