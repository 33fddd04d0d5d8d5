/*
 * Declares the single result callback a feedback presenter delivers to its screen.
 */
package app.feedback;

import app.ui.base2.BaseView;

/**
 * The feedback form as the presenter sees it: told whether the feedback was sent.
 */
public interface FeedbackView extends BaseView {

    void onFeedbackSent(boolean sent);
}
