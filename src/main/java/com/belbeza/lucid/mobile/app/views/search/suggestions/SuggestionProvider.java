package com.belbeza.lucid.mobile.app.views.search.suggestions;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.util.AppUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.belbeza.lucid.mobile.app.database.dao.SearchIndexDao;

import app.resources.KeysApplication;
import app.resources.StringResources;
import app.search.SearchSettings;
import app.search.suggest.Suggestion;
import app.search.suggest.WordRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Provides search suggestions from the search index.
 */
public class SuggestionProvider extends ContentProvider
{
    /**
     * Static, so it is built once by the first onCreate and shared; both the bare suggest path and
     * the path with a query segment map to code 0.
     */
    public static UriMatcher uriMatcher;

    /*
     * The following columns are required by SearchManager
     */
    public static final String[] COLUMNS =
                                      new String[]
                                      {
                                          "_id",
                                          SearchManager.SUGGEST_COLUMN_TEXT_1,
                                          SearchManager.SUGGEST_COLUMN_TEXT_2,
                                          SearchManager.SUGGEST_COLUMN_INTENT_DATA
                                      };

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate()
    {
        Context ctx      = getContext();
        String authority = ctx.getResources().getString(StringResources.search_authority);
        // The null check stops a later onCreate from adding the same URIs again.
        if (uriMatcher == null)
        {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(
                authority,
                SearchManager.SUGGEST_URI_PATH_QUERY,
                0
            );
            uriMatcher.addURI(
                authority,
                SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
                0
            );
        }
        // Returning true reports the provider as loaded.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Timber.d("query, uri: %s", uri);
        // Anything not mapped to code 0, including NO_MATCH, is rejected here and in getType.
        if (uriMatcher.match(uri) != 0)
        {
            throw new IllegalArgumentException("unknown uri: " + uri);
        }
        String query = null;
        // The text is only present as a segment after the suggest path; with one segment the query
        // stays null and an empty cursor is returned.
        if (uri.getPathSegments().size() > 1)
        {
            query = uri.getLastPathSegment();
        }

        if (app.input.util.AppUtils.hasText(query))
        {
            query = query.toLowerCase().trim();
        }
        return getSuggestionCursor(query);
    }


    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // The provider is read-only; delete, insert and update all throw.
        throw new UnsupportedOperationException();
    }


    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri)
    {
        if (uriMatcher.match(uri) != 0)
        {
            throw new IllegalArgumentException("unknown uri: " + uri);
        }
        return SearchManager.SUGGEST_MIME_TYPE;
    }


    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets a cursor containing suggestions for the given search query.
     *
     * @param query The search query.
     *
     * @return Returns a Cursor pointing to the result set.
     */
    public final Cursor getSuggestionCursor(String query)
    {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // Null or blank input returns an empty cursor with the required columns.
        if (app.input.util.AppUtils.hasText(query))
        {
            // Appending % makes LIKE a prefix match, e.g. "cocon" becomes "cocon%"; a trailing %
            // the user typed is not doubled.
            String normalisedQuery = query.toLowerCase().trim();
            if (!normalisedQuery.endsWith("%"))
            {
                normalisedQuery += "%";
            }

            int searchSuggestLimit =
                SearchSettings.getInstance().getSuggestionLimit();

            final List<Suggestion> suggestions =
                getSuggestionsForQuery(normalisedQuery, searchSuggestLimit);
            for (Suggestion suggestion : suggestions)
            {
                /*
                 * Skip a suggestion equal to the query when it is the only suggestion.
                 */
                if (
                    suggestion.word.equalsIgnoreCase(query)
                    &&
                    suggestions.size() == 1
                )
                {
                    continue;
                }

                /*
                 * Match constants stored in the cursor columns.  Make sure
                 * the ordering of the columns matches the ordering of those
                 * constants.
                 *
                 *  Add this suggestion to the cursor:
                 *  + hashcode is the id field
                 */
                cursor.addRow(
                    new Object[]
                    {
                        suggestion.word.hashCode(),
                        AppUtils.capitalize(suggestion.word),
                        "",
                        suggestion.word
                    }
                );
            }
        }
        return cursor;
    }

    /**
     * Gets a list of suggestions for the query, up to a given limit.
     *
     * @param query A search query.
     * @param limit The limit.
     *
     * @return Returns a list of suggestions, empty if no suggestion found.
     */
    private List<Suggestion> getSuggestionsForQuery(String query, int limit)
    {
        Timber.d("getSuggestionsForQuery: %s, limit: %d", query, limit);

        List<Suggestion> suggestions;
        // Blank input returns an empty list without touching the database.
        if (
            app.input.util.AppUtils.isBlank(query) // do not search for empty input
        )
        {
            suggestions = new ArrayList<>();
        }
        else
        {
            suggestions = new ArrayList<>();

            // search word and stem for inflectional forms of the search
            try
            {
                SearchIndexDao dao =
                    KeysApplication.getInstance().getDatabase().getSearchIndexDao();

                QueryBuilder<?, ?> qb =
                    dao.queryBuilder();

                // Bound arguments keep the user's text out of the SQL itself
                SelectArg wordArg = new SelectArg(query);
                SelectArg stemArg = new SelectArg(query);

                // Distinct words where either the word or its stem matches the same pattern.
                qb.selectColumns("word");
                qb.where()
                  .like("word", wordArg)
                  .or()
                  .like("stem", stemArg);
                qb.distinct();

                /*
                 * Limit the number of rows returned.
                 */
                qb.limit((long) limit);

                // The two SelectArgs become placeholders, so the pattern is passed twice to
                // queryRaw, once for word and once for stem.
                String sql = qb.prepareStatementString();

                RawRowMapper<String> indexRowMapper = new WordRowMapper();
                GenericRawResults<String> wordResults = dao.queryRaw(sql, indexRowMapper, query, query);

                for(String word : wordResults.getResults())
                {
                    Suggestion searchSuggestion = new Suggestion(word);
                    suggestions.add(searchSuggestion);
                    // A limit of -1 skips this check; otherwise reading stops once the list
                    // reaches the limit.
                    if (limit != -1)
                    {
                        if (suggestions.size() == limit)
                        {
                            Timber.v("reached limit");
                            break;
                        }
                    }
                }
            }
            catch (SQLException e)
            {
                // On a database error the words collected so far are returned, possibly none.
                Timber.e(e, "Exception: %s", e.getMessage());
            }

            Timber.v("suggestions: %s", suggestions);
        }
        return suggestions;
    }
}
