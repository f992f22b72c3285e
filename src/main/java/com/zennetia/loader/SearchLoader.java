/*
 * Loads search results from the provider in one of two modes, picked by the constructor: all rows
 * of one speaker, or one row per speaker whose name matches a query. Exactly one of mQuery and
 * mSpeaker is set, and loadInBackground tests mSpeaker first.
 */
package com.zennetia.loader;

import androidx.annotation.NonNull;

import com.zennetia.domain.SearchResult;
import com.zennetia.provider.Provider;
import com.zennetia.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Either the speakers whose name or surname contains a query (one result per speaker, for the
 * suggestions) or all results of one speaker, by day, then start time.
 */
public class SearchLoader extends BaseLoader<SearchResult[]> {

    private final String mQuery;
    private final SearchResult mSpeaker;

    public SearchLoader(@NonNull final String query) {
        super(Provider.CONTENT_SEARCH_RESULT);
        mQuery = query;
        mSpeaker = null;
    }

    public SearchLoader(@NonNull final SearchResult speaker) {
        super(Provider.CONTENT_SEARCH_RESULT);
        mQuery = null;
        mSpeaker = speaker;
    }

    @Override
    public SearchResult[] loadInBackground() {
        // Speaker mode binds the speaker's id to the single placeholder and returns null if the
        // query fails, since fromCursor does.
        if (mSpeaker != null) {
            return Utils.fromCursor(SearchResult.class, Provider.CONTENT_SEARCH_RESULT, null,
                    "speakerId = ?", new String[]{String.valueOf(mSpeaker.getSpeakerId())},
                    "presData, presStartTime");
        }
        // The query is wrapped in % on both sides, so "ann" matches any name or surname containing
        // it.
        final String like = "%" + mQuery + "%";
        // LinkedHashMap keeps the name/surname order of the rows while collapsing them by
        // speakerId, and only the first row per speaker is kept, so three rows for speaker 7 give
        // one entry.
        final Map<Integer, SearchResult> speakers = new LinkedHashMap<>();
        for (SearchResult result : Utils.fromCursorList(SearchResult.class,
                Provider.CONTENT_SEARCH_RESULT, null, "speakerName LIKE ? OR speakerSurname LIKE ?",
                new String[]{like, like}, "speakerName, speakerSurname")) {
            if (!speakers.containsKey(result.getSpeakerId())) {
                speakers.put(result.getSpeakerId(), result);
            }
        }
        return speakers.values().toArray(new SearchResult[0]);
    }
}
