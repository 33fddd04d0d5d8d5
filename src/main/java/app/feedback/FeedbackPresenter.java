package app.feedback;

import app.ui.base2.BasePresenter;

// Feedback, presenter
public class FeedbackPresenter extends BasePresenter<Object>
{
}
