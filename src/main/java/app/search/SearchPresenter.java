/*
 * Runs keyword searches over a word index loaded from the database and delivers scored results to
 * a SearchResultsView. attachView loads every index row on the io scheduler into the volatile
 * indexes field. startSearch shows loading, runs runSearch on the computation scheduler and hands
 * the result or error to the view on the main thread. runSearch drops short or skip words, matches
 * the rest exactly, as substrings or as wildcard patterns, and sums per-entity counts; negative
 * words zero an entity. Both subscriptions go into disposables.
 */
package app.search;

import com.belbeza.lucid.mobile.core.model.SearchIndex;

import app.resources.FeatureIds;
import app.resources.IntegerRes;
import app.resources.KeysApplication;
import app.resources.ResourceIds;
import app.ui.base2.BasePresenter;
import app.search.model.SearchMatch;
import app.search.model.SearchResult;
import app.search.model.SearchResults;
import app.search.model.TermResult;
import app.keyselect.scores.CountMap;
import app.input.util.AppUtils;

import androidx.core.util.Pair;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SearchPresenter extends BasePresenter<SearchResultsView> implements SearchTag {

    /**
     * The field is replaced whole rather than mutated, and it is volatile so the computation
     * thread sees the loaded list. An empty list means not yet loaded.
     */
    public volatile List<SearchIndex> indexes = new ArrayList<>();

    @Override
    public void attachView(SearchResultsView view) {
        super.attachView(view);
        // Loading is asynchronous. A search that runs before it delivers loads the words itself
        // (runSearch).
        disposables.add(
                Observable.fromCallable(this::loadIndexes)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                searchIndices -> {
                                    indexes = searchIndices;
                                }
                        )
        );
    }

    /**
     * On SQLException the error is swallowed and an empty list is returned, so a search then finds
     * nothing.
     */
    public List<SearchIndex> loadIndexes() {
        List<SearchIndex> result = new ArrayList();
        try {
            result.addAll(KeysApplication.getInstance().getDatabase().getSearchIndexDao().getSearchIndices());
        } catch (SQLException e) {
        }
        return result;
    }

    public SearchResults runSearch(TermResult termResult) {
        Timber.d("doSearch: %s", termResult);
        SearchSettings sets = SearchSettings.getInstance();
        // A local copy, so a load that finishes mid-search can't swap the list under the loops.
        // While the field is empty, this queries the database synchronously on the calling thread.
        List<SearchIndex> indexes = this.indexes.isEmpty() ? loadIndexes() : this.indexes;

        //do search and return results
        List elsewhereSearchTerms = new ArrayList();
        // Splitting on single spaces can yield empty words; those are either discarded by the
        // length check or skipped as blank below.
        String[] searchWords = termResult.term.toLowerCase().split(" ");
        // This reorders the words before containsWildCard is filled, so the flags line up with the
        // sorted order.
        if (termResult.term.indexOf('-') != -1) {
            Arrays.sort(searchWords, new WordComparator());
        }
        int searchCount = searchWords.length;

        String searchWord;

        boolean[] containsWildCard = new boolean[searchCount];
        int discardedCount = 0;
        for (int i = 0; i < searchWords.length; i++) {
            searchWord = searchWords[i];
            boolean discardWord = searchWord.length() < KeysApplication.getAppContext().getResources().getInteger(IntegerRes.search_min_word_length);
            if (!discardWord) {
                String[] skipWords = KeysApplication.getAppContext().getResources().getStringArray(ResourceIds.search_skip_words);
                for (String skipWord : skipWords) {
                    if (skipWord.equalsIgnoreCase(searchWord)) {
                        discardWord = true;
                        break;
                    }
                }
            }
            // The slot is blanked instead of removed, so index i still matches containsWildCard.
            // The discarded word is reported back in elsewhereSearchTerms.
            if (discardWord) {
                elsewhereSearchTerms.add(searchWord);
                searchWords[i] = "";
                discardedCount++;
            } else {
                if (searchWord.indexOf('*') != -1 || searchWord.indexOf('?') != -1) {
                    containsWildCard[i] = true;
                }
            }
        }
        // Now the count of kept words, negated ones included.
        searchCount -= discardedCount;
        CountMap wordMatchCounts = new CountMap();   //entity ids and how often they were matched
        CountMap searchTermMatchedEntities = new CountMap(); //for each entity id, the matched words and their counts
        HashMap entitiesHaveMatchedTerms = new HashMap(); //entity ids and the terms they matched
        boolean partialWordMatch = sets.isEnabled(FeatureIds.search_search_as_substring);
        int negSearchCount = 0;
        for (int i = 0; i < searchWords.length; i++) {
            String term = searchWords[i];
            Timber.d("word: " + term);
            if (!AppUtils.isBlank(term)) {
                boolean nagativeMatch = false;
                // The hyphen was counted in the length check above, so "-ab" passes a minimum of
                // 3.
                if (term.startsWith("-")) {
                    term = term.substring(1);
                    nagativeMatch = true;
                    negSearchCount++;
                }
                String regex = null;
                if (containsWildCard[i]) {
                    // The rest is quoted: "ab*" becomes "\Qab\E[\d\S]*\Q\E" and "c?t" "\Qc\E.?\Qt\E".
                    // Without substring mode they are anchored, giving "^\Qab\E[\d\S]*\Q\E$".
                    regex = Pattern.quote(term).replace("*", "\\E[\\d\\S]*\\Q").replace("?", "\\E.?\\Q");
                    if (!partialWordMatch) {
                        regex = "^" + regex + "$";
                    }
                    Timber.d("pattern: " + regex);
                }
                //look for match
                for (int j = 0, l = indexes.size(); j < l; j++) {
                    SearchIndex index = indexes.get(j);
                    // Substring mode accepts either word containing the other, so the term "cat"
                    // matches the index words "cats" and "at". Index words that are null never
                    // match.
                    boolean isMatch = containsWildCard[i] ? index.getWord() != null && index.getWord().matches(regex)
                            : (sets.isEnabled(FeatureIds.search_search_as_substring) ?
                            index.getWord() != null && (term.contains(index.getWord()) || index.getWord().contains(term))
                            : index.getWord() != null && index.getWord().equals(term));
                    if (isMatch) {
                        String matchesString = index.getMatches();
                        ArrayList<SearchMatch> matches = new ArrayList();
                        if (AppUtils.hasText(matchesString)) {
                            // pairs of entity id and match count
                            String[] matchesStringPrts = matchesString.split(" ");
                            // The tokens are read two at a time, so "12 3 40 1" yields (12,3) and
                            // (40,1). A non-numeric token or an odd token count throws, and the
                            // search ends in onSearchError.
                            for (int k = 0; k < matchesStringPrts.length; k += 2) {
                                int id = Integer.valueOf(matchesStringPrts[k]);
                                int count = Integer.valueOf(matchesStringPrts[k + 1]);
                                matches.add(new SearchMatch(id, count));
                            }
                        }
                        for (SearchMatch match : matches) {
                            // Entities whose matchingEntities flag in the key selector is false
                            // are skipped.
                            if (termResult.match.excludeDiscarded) {
                                if (!KeysApplication.getInstance().getKeySelector().matchingEntities.get(match.entityId)) {
                                    Timber.d("skipping discarded entity: %d", match.entityId);
                                    continue;
                                }
                            }
                            // A zero count marks the entity for exclusion when results are built.
                            if (nagativeMatch) {
                                wordMatchCounts.set(match.entityId, "_count", 0);
                                continue;
                            }
                            // Counts are kept per index word for display, and per distinct search
                            // term for the full-match test, so a term matching several index words
                            // counts once there.
                            wordMatchCounts.add(match.entityId, "_count", match.count);
                            searchTermMatchedEntities.add(match.entityId, index.getWord(), match.count);
                            Integer entityIdInt = match.entityId;
                            if (!entitiesHaveMatchedTerms.containsKey(entityIdInt))
                                entitiesHaveMatchedTerms.put(entityIdInt, new HashMap());
                            ((Map) entitiesHaveMatchedTerms.get(entityIdInt)).put(term, 1);
                        }
                        // An exact match stops at the first matching row; wildcard and substring
                        // modes keep scanning.
                        if (!(containsWildCard[i])) {
                            if (!partialWordMatch)
                                break;
                        }
                    }
                }
            }
        }

        // This counts positive words only: with none discarded, "red -blue car" gives 3 - 1 = 2
        // terms needed for a full match.
        int numberOfTerms = searchCount - negSearchCount;
        Timber.d("termCount: " + numberOfTerms);
        List<SearchResult> results = new ArrayList();
        int fullMatches = 0;
        List<Integer> sortedWordMatchCountKeys = new ArrayList<>(wordMatchCounts.map.keySet());
        for (int key : sortedWordMatchCountKeys) {
            Integer keyInt = key;
            if (wordMatchCounts.get(key, "_count") == 0) continue; // matched an excluded word
            // With fullMatchesOnly, entities that matched fewer distinct terms than numberOfTerms
            // are dropped; entities with no recorded terms are kept.
            boolean removeParialMatch = termResult.match.fullMatchesOnly;
            if (removeParialMatch)
                removeParialMatch = entitiesHaveMatchedTerms.containsKey(keyInt) ? ((Map) entitiesHaveMatchedTerms.get(keyInt)).size() < numberOfTerms : false;
            if (!removeParialMatch) {
                boolean isFullMatch = entitiesHaveMatchedTerms.containsKey(keyInt) ? ((Map) entitiesHaveMatchedTerms.get(keyInt)).size() >= numberOfTerms : false;
                if (isFullMatch) {
                    Timber.v("fullMatch: " + key);
                    fullMatches++;
                }
                SearchResult result = new SearchResult(key, wordMatchCounts.get(key, "_count"));
                // Matched index words are listed in CountMapComparator order, each paired with its
                // count.
                Map<String, Integer> map = (Map<String, Integer>) searchTermMatchedEntities.map.get(keyInt); //map of word and number of matches of this word in this entity
                List<String> terms;
                if (map == null) {
                    terms = Collections.<String>emptyList();
                } else {
                    terms = new ArrayList<>(map.keySet());
                    Collections.sort(terms, new CountMapComparator(searchTermMatchedEntities, false, keyInt));
                }
                for (String subkey : terms) {
                    int subcount = searchTermMatchedEntities.get(key, subkey);
                    result.matches.add(new Pair<>(subkey, subcount));
                }
                results.add(result);
            }
        }

        //sort results
        Collections.sort(results, termResult.match.sortByScore ? new ScoreComparator() : new IdComparator());

        // The results were ordered by ScoreComparator or IdComparator, as sortByScore requests.
        return new SearchResults(termResult.term, numberOfTerms, fullMatches, results, elsewhereSearchTerms);
    }

    /**
     * Runs on the main thread through startSearch's subscription.
     */
    public void onSearchResult(SearchResults result) {
        view.showResults(result);
    }

    public void onSearchError(Throwable error) {
        view.showErrorWithThrowable(error.getMessage(), error);
    }

    /**
     * Each call adds its own subscription without cancelling earlier ones, so overlapping searches
     * deliver in whatever order they finish.
     */
    public void startSearch(TermResult termResult) {
        Timber.d("search: %s", termResult);

        view.showLoading(true);
        disposables.add(
                Observable.just(termResult)
                        .map(this::runSearch)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::onSearchResult,
                                this::onSearchError
                        )
        );
    }
}
