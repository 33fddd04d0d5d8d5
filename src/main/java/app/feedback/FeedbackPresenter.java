/*
 * Sends a feedback form over HTTP in the background and reports the result to a FeedbackView.
 * doSubmitFeedback shows a loading state, runs sendFeedback on the io scheduler and returns to the
 * main thread. There, onFeedbackSent hides the loading state and passes on whether the post
 * succeeded.
 */
package app.feedback;

import com.belbeza.lucid.mobile.app.R;

import java.io.IOException;

import app.feedback.model.FeedbackData;
import app.resources.KeysApplication;
import app.ui.base2.BasePresenter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

// Feedback, presenter: posts the form to the service named by the feedback_url resource
public class FeedbackPresenter extends BasePresenter<FeedbackView>
{
    public void doSubmitFeedback(FeedbackData feedbackData)
    {
        Timber.d("doSubmitFeedback: %s", feedbackData);
        view.showLoading(true);
        // Success and error both end in onFeedbackSent, so the loading indicator is hidden either
        // way. Any thrown exception is logged and reported as not sent.
        disposables.add(
                Observable.fromCallable(() -> sendFeedback(feedbackData))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::onFeedbackSent,
                                error -> {
                                    Timber.e(error, "sendFeedback: %s", error.getMessage());
                                    onFeedbackSent(false);
                                }
                        )
        );
    }

    public void onFeedbackSent(boolean sent)
    {
        view.showLoading(false);
        view.onFeedbackSent(sent);
    }

    /**
     * Posts name, e-mail, app name and message as a form; true when the service accepts it.
     */
    public boolean sendFeedback(FeedbackData feedbackData) throws IOException
    {
        String url = KeysApplication.getAppContext().getString(R.string.feedback_url);
        FormBody body = new FormBody.Builder()
                .add("name", feedbackData.name)
                .add("email", feedbackData.email)
                .add("app_name", feedbackData.appName)
                .add("message", feedbackData.message)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        // A new client is built for each submission, and try-with-resources closes the response.
        // isSuccessful is true only for 2xx codes, so any other status gives false, while network
        // failures throw IOException to the error handler.
        try (Response response = new OkHttpClient().newCall(request).execute())
        {
            return response.isSuccessful();
        }
    }
}
