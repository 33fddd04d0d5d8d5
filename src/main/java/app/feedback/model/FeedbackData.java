/*
 * Immutable holder for the four feedback form fields that FeedbackPresenter posts.
 */
package app.feedback.model;

public class FeedbackData
{
    public final String name;
    public final String email;
    public final String appName;
    public final String message;

    public FeedbackData(String name, String email, String appName, String message)
    {
        this.name = name;
        this.email = email;
        this.appName = appName;
        this.message = message;
    }

    @Override
    public String toString()
    {
        // Prints every field, including email and message, and doSubmitFeedback writes this text
        // to the debug log.
        StringBuilder sb = new StringBuilder("Feedback[");
        sb.append("name=").append(name);
        sb.append(",email=").append(email);
        sb.append(",appName=").append(appName);
        sb.append(",message=").append(message);
        sb.append("]");

        return sb.toString();
    }
}
