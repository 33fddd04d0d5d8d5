/*
 * Reports whether text holds something shaped like a tag: "<", a letter, then anything up to a
 * later ">". For example "<b>x" matches and "a < b" does not.
 */
package app.content;

import app.input.util.AppUtils;

import java.util.regex.Pattern;

public class HtmlDetector {

    private final static String htmlRegex = "<[a-zA-Z][\\s\\S]*>";

    public final static Pattern htmlTagPattern = Pattern.compile(htmlRegex);


    public static boolean containsHtml(CharSequence text) {
        if (AppUtils.hasText(text)) {
            return htmlTagPattern.matcher(text).find();
        } else return false;
    }
}
