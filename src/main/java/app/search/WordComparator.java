/*
 * Boolean.compare puts false before true, so "cat" against "-dog" gives a negative value. Two
 * words of the same kind compare equal, and a stable sort leaves them in place.
 */
package app.search;

import java.util.Comparator;

/**
 * Puts negative words (those starting with '-') after the others and keeps the order otherwise,
 * so the negative terms of a query are matched last.
 */
public final class WordComparator implements Comparator<String> {

    @Override
    public int compare(String word1, String word2) {
        return Boolean.compare(word1.startsWith("-"), word2.startsWith("-"));
    }
}
