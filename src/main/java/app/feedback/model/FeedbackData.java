package app.feedback.model;

public class FeedbackData
{
    /**
     * Always returns the same fixed text; no instance values are included.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("Feedback[");
        sb.append("name=null");
        sb.append(",email=null");
        sb.append(",appName=null");
        sb.append(",message=null");
        sb.append("]");

        return sb.toString();
    }
}
