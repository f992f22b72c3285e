/*
 * Binds one SearchResult to a row inflated from view_search_result_item and passes taps on the
 * whole row, with the item, to the receiver that BaseDataView holds.
 */
package com.zennetia.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.R;
import com.zennetia.constants.Const;
import com.zennetia.domain.SearchResult;
import com.zennetia.utils.Utils;

/**
 * One search result: title, speaker, then day, time and room. A tap sends code_search_result
 * with the SearchResult.
 */
public class SearchResultItemView extends BaseDataView<SearchResult> {

    private final TextView mTvTitle;
    private final TextView mTvSpeaker;
    private final TextView mTvInfo;
    private SearchResult mSearchResult;

    public SearchResultItemView(@NonNull final Context context) {
        super(context);
        inflate(context, R.layout.view_search_result_item, this);
        mTvTitle = findViewById(R.id.title);
        mTvSpeaker = findViewById(R.id.speaker);
        mTvInfo = findViewById(R.id.info);
        setOnClickListener(v -> {
            if (mSearchResult != null) sendObjects(R.id.code_search_result, mSearchResult);
        });
    }

    @Override
    public void setData(@Nullable final SearchResult data, final int position, final boolean current, final Object... objects) {
        // Stored before the null check, so a null bind turns taps off but leaves the old texts.
        mSearchResult = data;
        if (data == null) return;
        mTvTitle.setText(data.getPresTitle());
        // The speaker line is whatever the SearchResult's toString returns, not separate name
        // fields.
        mTvSpeaker.setText(data.toString());
        // The day is reformatted from FORMAT_DATE_FROM to FORMAT_DATE_TO by Utils.fromDateToDate,
        // then joined as date, start - end, room, with comma separators.
        mTvInfo.setText(Utils.fromDateToDate(data.getPresData(), Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO)
                + ", " + data.getPresStartTime() + " - " + data.getPresEndTime()
                + ", " + data.getRoomDescr());
    }
}
