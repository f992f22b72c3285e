/*
 * Lists the items the search loader finds for one chosen search result and lets the user add a
 * presentation to their personal agenda. The chosen result comes from the fragment arguments and
 * is saved again with the instance state, so the loader can rebuild the list after recreation. An
 * item delivered under code_search_result goes to a worker handler on a background looper. That
 * handler looks the presentation up locally, downloads its symposium's presentations when it is
 * missing, marks it as in the agenda and starts the agenda check service. A UI handler shows the
 * outcome as an alert and drives the spinner, which serves only as a progress indicator.
 */
package com.zennetia.fragment;

import android.content.ContentResolver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennetia.R;
import com.zennetia.adapter.SearchResultsAdapter;
import com.zennetia.domain.Presentation;
import com.zennetia.domain.SearchResult;
import com.zennetia.domain.response.ResponsePresentation;
import com.zennetia.loader.SearchLoader;
import com.zennetia.network.Api;
import com.zennetia.provider.Provider;
import com.zennetia.system.AppContext;
import com.zennetia.system.CheckAgendaService;
import com.zennetia.utils.CleanUtils;
import com.zennetia.utils.DomainHelper;
import com.zennetia.utils.Utils;
import com.zennetia.views.DividerItemDecoration;

import retrofit2.Response;

public class SearchResultsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<SearchResult[]>, View.OnClickListener {
    private SwipeRefreshLayout mRefreshLayout;
    private SearchResultsAdapter mAdapter;
    /**
     * Set in onViewCreated before the loader starts, because onCreateLoader builds the search from
     * it.
     */
    private SearchResult mSearchResult;

    private RecyclerView mRecyclerView;
    private UiHandler mUiHandler;
    private WorkerHandler mWorkerHandler;

    /**
     * The key is shared by the arguments and onSaveInstanceState, so both restore paths read the
     * same value.
     */
    public static SearchResultsFragment newInstance(@NonNull SearchResult searchResult) {
        Bundle extra = new Bundle();
        extra.putSerializable("EXTRA_SERIALIZABLE_1", searchResult);
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_search_results;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUiHandler = new UiHandler(this);
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);

        Bundle arguments = getArgs(savedInstanceState);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE);
        mRefreshLayout.setDrawingCacheEnabled(false);
        mRefreshLayout.setWillNotCacheDrawing(true);
        mRefreshLayout.setNestedScrollingEnabled(true);
        // Swiping is disabled; the layout only shows progress while an agenda add runs.
        mRefreshLayout.setEnabled(false);
        mSearchResult = Utils.getSerializable(arguments, "EXTRA_SERIALIZABLE_1");

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));

        mAdapter = new SearchResultsAdapter(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        mRecyclerView.setAdapter(mAdapter);

        // Must come after mSearchResult is read, since a newly created loader uses it straight
        // away.
        LoaderManager.getInstance(this).initLoader(R.id.code_search, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_SERIALIZABLE_1", mSearchResult);
    }

    @Override
    public Loader<SearchResult[]> onCreateLoader(int i, Bundle bundle) {
        return new SearchLoader(mSearchResult);
    }

    @Override
    public void onLoadFinished(Loader<SearchResult[]> loader, SearchResult[] results) {
        mAdapter.setData(results);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        switch (code) {
            case R.id.code_search_result: {
                // The first received object is passed on; addToAgenda drops a null.
                mWorkerHandler.addToAgenda(Utils.getFromArray(objects, 0));
                break;
            }
            default: {
                super.onObjectsReceived(code, objects);
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<SearchResult[]> loader) {
        // Clears the list when the loader's data becomes invalid.
        mAdapter.clear();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:{
                // Asks the parent to pop this fragment off the back stack.
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
            }
        }
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();
        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);
    }

    /**
     * Called only from the UI handler; shows the message under the app name with a single close
     * button.
     */
    private void showMessageAlert(@StringRes int message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.close, null)
                .create()
                .show();
    }

    private static final class WorkerHandler extends com.zennetia.utils.worker.WorkerHandler<UiHandler> {
        private static final int WHAT_ADD_AGENDA = 1;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        /**
         * A null result sends no message, so the spinner is never turned on for it.
         */
        void addToAgenda(@Nullable SearchResult searchResult) {
            if(searchResult != null)
                sendMessage(obtainMessage(WHAT_ADD_AGENDA, searchResult));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull UiHandler uiHandler) {
            switch (msg.what) {
                case WHAT_ADD_AGENDA: {
                    // The spinner goes on before the null check and is turned off after the whole
                    // branch, since every exception inside the try is caught.
                    uiHandler.setRefreshing(true);
                    SearchResult searchResult = Utils.cast(msg.obj);
                    if (searchResult != null) {
                        try {
                            Presentation presentation = Presentation.obtain(searchResult.getPresentationId());
                            if(presentation != null) {
                                // A presentation already in the agenda only gets the error
                                // message; nothing is changed.
                                if (presentation.isInMyAgenda()) {
                                    uiHandler.showMessage(R.string.Search__error_add_my_agenda);
                                } else {
                                    Presentation.addToMyAgenda(searchResult.getPresentationId(), true);
                                    uiHandler.showMessage(R.string.Search__add_my_agenda);
                                }
                            }else{
                                // presentation not stored yet: load its symposium's presentations first
                                Api.Common service = Api.createService(Api.Common.class);
                                Response<ResponsePresentation> response = service.getPresentationList(searchResult.getSymposiumId()).execute();
                                // A reply without a body throws here, which the catch below turns
                                // into the generic search error.
                                Presentation[] presentations = Utils.toArray(response.body().getPresentationList(), Presentation.class);
                                DomainHelper.insert(Provider.CONTENT_PRESENTATION, presentations);
                                ContentResolver cr = AppContext.getContentResolver();
                                // After the insert, each presentation row is updated by
                                // presentationId with its update values.
                                for (Presentation p: presentations) {
                                    cr.update(Provider.CONTENT_PRESENTATION, p.toContentValuesForUpdate(), "presentationId = ?", new String[]{String.valueOf(p.getPresentationId())});
                                }
                                Presentation.addToMyAgenda(searchResult.getPresentationId(), true);
                                uiHandler.showMessage(R.string.Search__add_my_agenda);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            uiHandler.showMessage(R.string.Search__error);
                        }
                        // Started after every attempt with a non-null result, whether the add
                        // succeeded or not.
                        CheckAgendaService.start(AppContext.getApplicationContext());
                    }
                    uiHandler.setRefreshing(false);
                break;
                }
            }
        }
    }

    private static final class UiHandler extends com.zennetia.utils.worker.UiHandler<SearchResultsFragment> {
        public static final int WHAT_SHOW_MESSAGE = 1;
        public static final int WHAT_SET_REFRESHING = 2;

        /**
         * The string resource id travels in arg1 and is shown by showMessageAlert on the UI
         * thread.
         */
        void showMessage(@StringRes int message) {
            sendMessage(obtainMessage(WHAT_SHOW_MESSAGE, message, 0));
        }
        void setRefreshing(boolean refresh){
            sendMessage(obtainMessage(WHAT_SET_REFRESHING, refresh ? 1 : 0, 0));
        }

        UiHandler(@NonNull SearchResultsFragment uiLayer) {
            super(uiLayer);
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull SearchResultsFragment uiLayer) {
            switch (msg.what){
                case WHAT_SHOW_MESSAGE:{
                    uiLayer.showMessageAlert(msg.arg1);
                    break;
                }
                case WHAT_SET_REFRESHING:{
                    Utils.setRefreshing(uiLayer.mRefreshLayout, msg.arg1 == 1);
                    break;
                }
            }
        }
    }
}
