/*
 * Produces HTML in which runs of words in a taxon name are wrapped in <i> tags. It walks the name
 * word by word, using three word lists from string array resources and two flags for quotes and
 * brackets; all of these are loaded once when the class initialises. italiciseToSpanned renders
 * that HTML with Html.fromHtml and caches the result by name in a shared WeakHashMap. Class
 * loading needs KeysApplication's context to be available already.
 */
package app.content;

import android.text.Html;
import android.text.Spanned;

import app.resources.FeatureIds;
import app.resources.KeysApplication;
import app.resources.ResourceIds;
import app.input.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ItalicFormatter {

    public static List<String> conjunctions = new ArrayList<>();
    public static List<String> italicSeparators = new ArrayList<>();
    public static List<String> italicTerminators = new ArrayList<>();
    public static Map<String, Spanned> spannedCache = new WeakHashMap<>();

    static {
        loadWordList(conjunctions, ResourceIds.conjunctions);
        loadWordList(italicSeparators, ResourceIds.italic_separators);
        loadWordList(italicTerminators, ResourceIds.italic_terminators);
    }


    // adds each word of the string array, and also its form without a trailing "."
    public static void loadWordList(List<String> target, int resId) {
        for (String word : KeysApplication.getAppContext().getResources().getStringArray(resId)) {
            target.add(word);
            // A word such as "var." is stored both as "var." and as "var", so either spelling
            // matches.
            if (word.endsWith(".")) target.add(word.substring(0, (word.length()-1)));
        }
    }

    public static boolean listContains(List<String> list, String word) {
        // Only the looked-up word is lowercased, so list entries match only if they are themselves
        // lowercase.
        return list.contains(word.toLowerCase());
    }

    /**
     * Read once when the class loads; later changes to the resource are not seen.
     */
    public static final boolean ignoreQuotes = app.util.AppUtils.getBooleanFromContext(
            KeysApplication.getAppContext(), FeatureIds.italics_ignore_quotes);
    public static final boolean ignoreBrackets = app.util.AppUtils.getBooleanFromContext(
            KeysApplication.getAppContext(), FeatureIds.italics_ignore_brackets);


    // wraps runs of words in <i> tags; separators, conjunctions, words inside ignored
    // quotes/brackets and everything from a terminator on stay upright
    public static String italicise(String taxonName)  {
        StringBuilder formatter = new StringBuilder();
        // Splitting on single spaces turns doubled spaces into empty words, which the blank check
        // then skips.
        String[] words = taxonName.split(" ");
        boolean isItalic = false;
        // Counts open quotes or brackets; while it is above zero no <i> is opened and an open run
        // is closed.
        int ignoreLevel = 0;
        boolean preContextual = false;   // once set, no further words are italicised
        for (int i=0; i < words.length; i++) {
            String word = words[i];
            if (AppUtils.isBlank(word)) continue;
            char firstChar = word.charAt(0);
            if ((ignoreQuotes && (firstChar == '\'' || firstChar == '"'))
                    || (ignoreBrackets && (firstChar == '(' || firstChar == '['))) ignoreLevel++;
            boolean italicWord;
            if (!preContextual) {
                if (listContains(italicSeparators, word)
                        || listContains(conjunctions, word)) {
                    italicWord = false;
                } else {
                    if (listContains(italicTerminators, word)) {
                        preContextual = true;
                    } else if (i > 1) {
                        String preWord = words[i - 1];
                        // a capitalised word after a separator ends the italic part
                        if (listContains(italicSeparators, preWord) && Character.isUpperCase(word.charAt(0))) {
                            preContextual = true;
                        }
                    }
                    // A terminator is marked italic here, but the check just below turns it
                    // upright because preContextual is now set.
                    italicWord = true;
                }
            } else {
                italicWord = true;
            }
            if (preContextual) italicWord = false;
            // append closing tag or not
            if (isItalic && (ignoreLevel > 0 || !italicWord)) {
                formatter.append("</i>");
                isItalic = false;
            }
            // append space or not
            if (formatter.length() > 0) {
                formatter.append(" ");
            }
            // append tag or word
            if (italicWord && !isItalic && ignoreLevel <= 0) {
                formatter.append("<i>");
                isItalic = true;
            }
            formatter.append(word);
            char lastChar = word.charAt(word.length()-1);
            // A word that both opens and closes, such as "'x'", raises and lowers the level within
            // the same step.
            if (((ignoreQuotes && (lastChar == '\'' || lastChar == '"'))
                    || (ignoreBrackets && (lastChar == ')' || lastChar == ']'))) && ignoreLevel > 0) ignoreLevel--;
        }
        // close for end
        if (isItalic)  formatter.append("</i>");
        return formatter.toString();
    }

    // cached html rendering of italicise()
    public static Spanned italiciseToSpanned(String taxonName) {
        // Entries can disappear once their key string is no longer referenced elsewhere, and the
        // map is not synchronized.
        if (spannedCache.containsKey(taxonName)) return spannedCache.get(taxonName);
        Spanned spanned = Html.fromHtml(italicise(taxonName));
        spannedCache.put(taxonName, spanned);
        return spanned;
    }

}
