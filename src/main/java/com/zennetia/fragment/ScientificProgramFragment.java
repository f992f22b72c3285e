/*
 * Shows the conference symposia held in the local content provider, with a strip of day tabs, a
 * name filter and an autocomplete search box. A loader delivers the stored symposia to the list
 * adapter, and the day tabs are rebuilt from the dates that adapter reports. A worker handler on a
 * background looper reads the stored symposia and, when there are none or a reload is forced,
 * downloads the dates and then each date's symposium list into the provider. The worker tells a UI
 * handler when to show or hide the refresh spinner. Each resume fetches the full search-result
 * list over the network and rewrites its table on the database pool, while typing restarts a
 * search loader that fills the dropdown.
 */
package com.zennetia.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennetia.R;
import com.zennetia.adapter.DatesAdapter;
import com.zennetia.adapter.SympoAdapter;
import com.zennetia.constants.Const;
import com.zennetia.domain.Date;
import com.zennetia.domain.SearchResult;
import com.zennetia.domain.Symposium;
import com.zennetia.domain.response.ResponseDate;
import com.zennetia.domain.response.ResponseSympoList;
import com.zennetia.loader.SearchLoader;
import com.zennetia.loader.SymposiumLoader;
import com.zennetia.network.Api;
import com.zennetia.provider.Provider;
import com.zennetia.system.AppContext;
import com.zennetia.utils.CleanUtils;
import com.zennetia.utils.DomainHelper;
import com.zennetia.utils.Log;
import com.zennetia.utils.Utils;
import com.zennetia.utils.thread_manager.manager.DbThreadPoolManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Plays four callback roles at once: symposium loader, list selection, pull-to-refresh, and the
 * Retrofit callback for the full search-result download.
 */
public class ScientificProgramFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Symposium>>,
        SympoAdapter.OnSympoSelectedListener, SwipeRefreshLayout.OnRefreshListener, retrofit2.Callback<SearchResult[]> {
    private SwipeRefreshLayout mRefreshLayout;
    private SympoAdapter mAdapter;
    private DatesAdapter mDatesAdapter;
    private RecyclerView mRecyclerView,mRecyclerViewDates;

    private AutoCompleteTextView mSearchField;
    private AutoCompleteTextView mSearchProgrammeField;

    /**
     * The worker posts all spinner changes through the UI handler, so the UI handler must exist
     * before the worker is built.
     */
    private WorkerHandler mWorkerHandler;
    private UiHandler mUiHandler;

    private SearchAdapter mSearchAdapter;

    private Api.Common mService;


    public static ScientificProgramFragment newInstance() {
        return new ScientificProgramFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_scientific_program;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dropdown rows use the platform spinner item layout, which shows each result's toString
        // text.
        mSearchAdapter = new SearchAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        mAdapter = new SympoAdapter();
        mDatesAdapter = new DatesAdapter(this);
        mUiHandler = new UiHandler(this);
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);
        mService = Api.createService(Api.Common.class);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerViewDates = view.findViewById(R.id.recycler_view_dates);

        // The divider is horizontal because the date strip scrolls sideways; the symposium list
        // below gets its own vertical divider.
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vertical_divider_white));
        mRecyclerViewDates.addItemDecoration(divider);


        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewDates.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new com.zennetia.views.DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        mSearchField = view.findViewById(R.id.search);
        mSearchProgrammeField = view.findViewById(R.id.search_programme);

        mSearchField.setAdapter(mSearchAdapter);

        mAdapter.setOnSympoSelectedListener(this);

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerViewDates.setAdapter(mDatesAdapter);

        // A picked suggestion is handed to the parent under code_search; a null item is ignored.
        mSearchField.setOnItemClickListener((parent, view1, position, id) -> {
            SearchResult searchResult = mSearchAdapter.getItem(position);
            if (searchResult != null) receiveObjectsToParent(R.id.code_search, searchResult);
        });

        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // True while the field's text is being replaced by a chosen suggestion, so picking
                // one does not start a new search.
                if ((mSearchField).isPerformingCompletion()) return;
                // With fewer than two characters nothing happens, and the dropdown keeps whatever
                // it last showed.
                if (query.length() < 2) return;

                String q = query.toString();
                mSearchAdapter.clear();
                if (!TextUtils.isEmpty(q) && q.length() > 1) {
                    Bundle args = new Bundle();
                    args.putString("query", q);
                    // restartLoader drops any running search for the old query and starts one for
                    // the new text; the results arrive in mSearchLoaderCallbacks.
                    LoaderManager.getInstance(ScientificProgramFragment.this).restartLoader(R.id.code_search, args, mSearchLoaderCallbacks);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSearchProgrammeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // The programme field filters the already loaded list by name on every keystroke,
                // without any new loading.
                mAdapter.setNameFilter(query);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE);
        mRefreshLayout.setDrawingCacheEnabled(false);
        mRefreshLayout.setWillNotCacheDrawing(true);
        mRefreshLayout.setNestedScrollingEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);


        mSearchAdapter.clear();

        // initLoader reuses an existing loader for code_symposium_loader, so onCreateLoader runs
        // only when none exists yet.
        LoaderManager.getInstance(this).initLoader(R.id.code_symposium_loader, null, this);


    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        switch (code) {
            case R.id.code_dates_adapter: {
                // The first received object becomes the list's filter; this is how a chosen day
                // narrows the symposium list.
                mAdapter.setFilter(Utils.getFromArray(objects, 0));
                break;
            }
            default: {
                super.onObjectsReceived(code, objects);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An unforced prepare, so the worker goes to the network only when no symposia are stored.
        mWorkerHandler.prepareData(false);
        // Runs asynchronously on a new service instance; the answer comes back to onResponse or
        // onFailure on this fragment.
        Api.createService(Api.Common.class)
                .getSearchResults()
                .enqueue(this);
        // Emptying the field fires onTextChanged with zero length, which returns early, so no
        // search is started.
        mSearchField.setText("");


    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        // Both handlers are released when the base class cleans up, so no message reaches a
        // destroyed view.
        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);

    }

    @Override
    public Loader<List<Symposium>> onCreateLoader(int i, Bundle bundle) {
        // Id and arguments are ignored because this fragment runs only one loader of this type.
        return new SymposiumLoader();
    }


    @Override
    public void onLoadFinished(Loader<List<Symposium>> loader, List<Symposium> symposiums) {
        mAdapter.setData(symposiums);
        // The tab count comes from the dates the list adapter derives from the data it was just
        // given.
        int days = mAdapter.getDates().size();
        // With no days the tab strip is left as it was.
        if(days > 0) {
            // split the display width, minus side margins and dividers, evenly between the day tabs
            int width =(int) ((double)(AppContext.getDisplayWidth() - Const.DP_8 * 2 - Const.DP_2 * (days - 1)) / days);
            // Clearing the pool drops cached tab views, so none sized for an earlier day count is
            // reused.
            mRecyclerViewDates.getRecycledViewPool().clear();
            mDatesAdapter.setItemWidth(width);
            mDatesAdapter.setData(mAdapter.getDates());
        }
        // An empty local store triggers a network refresh, unless one is running (it empties the
        // store first).
        if (Utils.isNullOrEmpty(symposiums) && !mRefreshLayout.isRefreshing()) onRefresh();
    }

    @Override
    public void onLoaderReset(Loader<List<Symposium>> loader) {
        // Empties the list when the loader's data is no longer valid.
        mAdapter.setData(null);
    }

    @Override
    public void onSympoSelected(@NonNull Symposium symposium) {
        // The parent handles a tapped symposium under code_symposium_clicked.
        receiveObjectsToParent(R.id.code_symposium_clicked, symposium);
    }

    @Override
    public void onRefresh() {
        // When the base class refuses network use, the spinner started by the swipe gesture is
        // turned off again and nothing is loaded.
        if (!checkCanDoNetworkOperation(true)) {
            mUiHandler.setRefreshing(false);

            return;
        }
        mUiHandler.setRefreshing(true);
        // A forced prepare always downloads again; the worker itself turns the spinner on and
        // later off.
        mWorkerHandler.prepareData(true);
        mSearchAdapter.clear();
    }

    /**
     * A separate callbacks object is needed because the fragment already implements
     * LoaderCallbacks for the symposium list type.
     */
    private final LoaderManager.LoaderCallbacks<SearchResult[]> mSearchLoaderCallbacks = new LoaderManager.LoaderCallbacks<SearchResult[]>() {

        @Override
        public Loader<SearchResult[]> onCreateLoader(int i, Bundle bundle) {
            // A missing bundle or key gives an empty query.
            String searchQuery = Utils.getString(bundle, "query", "");
            return new SearchLoader(searchQuery);
        }

        @Override
        public void onLoadFinished(Loader<SearchResult[]> loader, SearchResult[] results) {
            // The adapter is cleared before adding, so results from an earlier query never mix
            // with new ones; a null result leaves the dropdown empty.
            mSearchAdapter.clear();
            if (results != null) {
               mSearchAdapter.addAll(results);
            }
        }

        @Override
        public void onLoaderReset(Loader<SearchResult[]> loader) {
            mSearchAdapter.clear();
        }
    };


    @Override
    public void onResponse(Call<SearchResult[]> call, Response<SearchResult[]> response) {
        // Runs on the database pool. Delete then insert replaces the whole search-result table
        // with this response; an error answer has no body and leaves the table as it is.
        if (response.body() == null) return;
        DbThreadPoolManager.getInstance().execute(() -> {
            DomainHelper.delete(Provider.CONTENT_SEARCH_RESULT);
            DomainHelper.insert(Provider.CONTENT_SEARCH_RESULT, response.body());
        });
    }

    @Override
    public void onFailure(Call<SearchResult[]> call, Throwable t) {
        Log.LOG.toLog(t);
    }

    private static final class UiHandler extends com.zennetia.utils.worker.UiHandler<ScientificProgramFragment> {
        /**
         * Message code read back in onHandleMessage; the flag travels in arg1.
         */
        private static final int WHAT_SET_REFRESHING = 3;

        void setRefreshing(boolean isRefreshing) {
            // Callers on the worker thread use this instead of touching the view; the boolean is
            // sent as 1 or 0.
            sendMessage(obtainMessage(WHAT_SET_REFRESHING, isRefreshing ? 1 : 0, -1));
        }

        UiHandler(@NonNull ScientificProgramFragment uiLayer) {
            super(uiLayer);
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull ScientificProgramFragment uiLayer) {
            switch (msg.what) {
                case WHAT_SET_REFRESHING: {
                    // Runs on the UI looper, where the refresh layout may be changed.
                    Utils.setRefreshing(uiLayer.mRefreshLayout, msg.arg1 == 1);
                    break;
                }
            }
        }
    }

    /**
     * Runs on the fragment's worker looper, so the blocking provider and network calls below stay
     * off the UI thread.
     */
    private static final class WorkerHandler extends com.zennetia.utils.worker.WorkerHandler<UiHandler> {
        private static final int WHAT_PREPARE_DATA = 1;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        /**
         * forceReload travels in arg1 as 1 or 0.
         */
        void prepareData(boolean forceReload) {
            Message message = obtainMessage(WHAT_PREPARE_DATA, forceReload ? 1 : 0, -1);
            sendMessage(message);
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull UiHandler uiHandler) throws Exception {
            switch (msg.what) {
                case WHAT_PREPARE_DATA: {
                    try {
                        // The spinner is shown for every prepare, even one that finds stored data,
                        // and the finally block hides it even when a call throws.
                        uiHandler.setRefreshing(true);
                        boolean forceReload = msg.arg1 == 1;
                        // Reads straight from the provider, ordered by date and then start time;
                        // this list only decides whether a download is needed.
                        List<Symposium> symposiums = Utils.fromCursorList(Symposium.class, Provider.CONTENT_SYMPOSIUM, null, null, null, "symposiumDate,symposiumStartTime");
                        if (Utils.isNullOrEmpty(symposiums) || forceReload) {
                            Api.Common service = Api.createService(Api.Common.class);
                            // A blocking execute is used because this runs on the worker looper;
                            // an exception leaves through onHandleMessage after the finally block.
                            Response<ResponseDate> response = service.getDates().execute();
                            ResponseDate responseDate = response.body();
                            // The stored symposia are replaced only when the dates arrive. A null
                            // dates body leaves them as they are.
                            if (responseDate != null) {
                                // All stored symposia are removed before the per-date loop, so a
                                // day whose list comes back empty or fails stays empty until the
                                // next refresh.
                                DomainHelper.delete(Provider.CONTENT_SYMPOSIUM, null, null);
                                for (Date date : responseDate.getDates()) {
                                    // Requests run one after another, one per date, in the order
                                    // the dates arrived.
                                    Response<ResponseSympoList> response1 = service.getSimpoList(date.getDate()).execute();
                                    ResponseSympoList responseSympoList = response1.body();
                                    if (responseSympoList != null) {
                                        Symposium[] array = responseSympoList.getSympoArray();
                                        DomainHelper.insert(Provider.CONTENT_SYMPOSIUM, array);
                                        ContentResolver cr = AppContext.getContentResolver();
                                        // copy symposium timing and name onto its stored presentations
                                        for (Symposium symposium : array) {
                                            ContentValues cv = new ContentValues();
                                            cv.put("symposiumDate", symposium.getDate());
                                            cv.put("symposiumEndTime", symposium.getEndTime());
                                            cv.put("symposiumStartTime", symposium.getStartTime());
                                            cv.put("symName", symposium.getName());
                                            // Rows are matched by symposiumID; presentations not
                                            // yet stored are not affected.
                                            cr.update(Provider.CONTENT_PRESENTATION, cv, "symposiumID = ?", new String[]{String.valueOf(symposium.getId())});
                                        }
                                    }
                                }
                            }
                        }
                    } finally {
                        uiHandler.setRefreshing(false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Its filter does no text matching: it reports the current item count, so the dropdown shows
     * everything the search loader added whatever was typed.
     */
    private static final class SearchAdapter extends ArrayAdapter<SearchResult> implements Filterable {
        private Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // A null constraint gives a count of zero, which publishes nothing.
                    filterResults.count = getCount();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    // Only a non-zero count refreshes the dropdown; zero leaves it as it is.
                    notifyDataSetChanged();
                }
            }
        };

        public SearchAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }
}
