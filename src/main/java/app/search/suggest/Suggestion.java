/*
 * Holds one suggested word, fixed at construction; toString prints it as Suggestion[word=...].
 */
package app.search.suggest;

public class Suggestion {
    public final String word;

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("word=").append(word);
        return "Suggestion[" + sb.toString() + "]";
    }

    public Suggestion(String word)
    {
        this.word = word;
    }
}
