/*
 * Shows the user's saved presentations in a list fed by a loader, and lets the user remove an item
 * or open one. When the view is created, it also asks the server for the event dates and then, for
 * each date, for that day's symposium list. Each symposium list that arrives goes to
 * DomainHelper.insertAsync for the symposium table. Removing an item updates the in-memory object
 * and the adapter at once, then saves the change and starts CheckAgendaService on the database
 * pool. Taps on an item are passed to the parent through receiveObjectsToParent.
 */
package com.zennetia.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.R;
import com.zennetia.adapter.MyAgendaAdapter;
import com.zennetia.domain.Date;
import com.zennetia.domain.Presentation;
import com.zennetia.domain.response.ResponseDate;
import com.zennetia.domain.response.ResponseSympoList;
import com.zennetia.loader.MyAgendaLoader;
import com.zennetia.network.Api;
import com.zennetia.provider.Provider;
import com.zennetia.system.AppContext;
import com.zennetia.system.CheckAgendaService;
import com.zennetia.utils.DomainHelper;
import com.zennetia.utils.Log;
import com.zennetia.utils.Utils;
import com.zennetia.utils.thread_manager.manager.DbThreadPoolManager;
import com.zennetia.views.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAgendaFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<Presentation>>, MyAgendaAdapter.OnMyAgendaSelectedListener {

    private RecyclerView mRecyclerView;
    private MyAgendaAdapter mAdapter;


    public static MyAgendaFragment newInstance() {
        return new MyAgendaFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_my_agenda;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        mAdapter = new MyAgendaAdapter();
        mAdapter.setOnMyAgendaSelectedListener(this);
        // The adapter gets only a weak reference to this fragment, so the adapter holding it does
        // not by itself keep the fragment reachable.
        mAdapter.setReceiver(new WeakReference<>(this));
        mRecyclerView.setAdapter(mAdapter);
        // The loader's results arrive in onLoadFinished, which fills the adapter.
        getLoaderManager().initLoader(R.id.code_loader_my_agenda, null, this);
        Api.Common service = Api.createService(Api.Common.class);
        service.getDates().enqueue(new Callback<ResponseDate>() {
            @Override
            public void onResponse(Call<ResponseDate> call, Response<ResponseDate> response) {
                ResponseDate body = response.body();
                // error responses carry no body
                if (body == null) {
                    return;
                }
                // Each date starts its own request, and all of them share mSympoListCallback. For
                // example, three dates give three getSimpoList calls and up to three separate
                // inserts, in whatever order the responses arrive.
                for (Date date : body.getDates()) {
                    Log.LOG.toLog("Catch date: " + AppContext.getGson().toJson(date));
                    service.getSimpoList(date.getDate()).enqueue(mSympoListCallback);
                }
            }

            @Override
            public void onFailure(Call<ResponseDate> call, Throwable t) {
                Log.LOG.toLog("Catch date failure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Holds no per-request state, so one instance can serve every per-date request.
     */
    private final Callback<ResponseSympoList> mSympoListCallback = new Callback<ResponseSympoList>() {
        @Override
        public void onResponse(Call<ResponseSympoList> call, Response<ResponseSympoList> response) {
            // An error response has no body, so getSympoArray then throws a NullPointerException.
            // That exception, or any failure of the insert, is printed and not rethrown.
            try {
                DomainHelper.insertAsync(Provider.CONTENT_SYMPOSIUM, response.body().getSympoArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A failed request leaves the stored symposia as they are.
        @Override
        public void onFailure(Call<ResponseSympoList> call, Throwable t) {

        }
    };

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        // Only the remove code is handled here, and other codes are ignored.
        if (code == R.id.code_remove_my_agenda) {
            final Presentation data = Utils.getFromArray(objects, 0);
            if (data != null) {
                // The flag is cleared on the shared object before it leaves the adapter, so any
                // other holder of this object sees it as out of the agenda.
                data.setInMyAgenda(false);
                mAdapter.remove(data);
                // The database write and the agenda check run on the database pool, with the
                // application's context, since the screen may be gone by the time the task runs.
                DbThreadPoolManager.getInstance().execute(() -> {
                    Presentation.addToMyAgenda(data.getPresentationId(), false);
                    CheckAgendaService.start(AppContext.getApplicationContext());
                });
            }
        }
    }

    @Override
    public Loader<List<Presentation>> onCreateLoader(int id, Bundle args) {
        return new MyAgendaLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<Presentation>> loader, List<Presentation> data) {
        // Each new loader result replaces the adapter's list and is also passed to
        // Utils.updatePresentations.
        mAdapter.setData(data);
        Utils.updatePresentations(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Presentation>> loader) {
        // Setting null drops the adapter's list once the loader's data is no longer valid.
        mAdapter.setData(null);
    }

    @Override
    public void onMyAgendaSelected(@NonNull Presentation presentation) {
        // The tapped presentation is sent to the parent under code_my_agenda_clicked.
        receiveObjectsToParent(R.id.code_my_agenda_clicked, presentation);
    }
}
