/*
 * Shows one symposium, its presentations, and buttons for voting, Q&A and going back. The
 * symposium travels in the arguments under "EXTRA_OBJECT" and is written back into the saved
 * state, so it survives recreation. On view creation, a loader starts for the symposium's
 * presentations and the same list is requested from the server. The server's rows are inserted
 * through DomainHelper.insertAsync, then updated one by one on a single-thread executor, after
 * which CheckAgendaService starts. Toggling a presentation's agenda flag changes it in memory,
 * redraws the list, and saves it on the database pool.
 */
package com.zennetia.fragment;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.R;
import com.zennetia.adapter.PresentationAdapter;
import com.zennetia.domain.Presentation;
import com.zennetia.domain.Symposium;
import com.zennetia.domain.response.ResponsePresentation;
import com.zennetia.loader.PresentationLoader;
import com.zennetia.network.Api;
import com.zennetia.provider.Provider;
import com.zennetia.system.AppContext;
import com.zennetia.system.CheckAgendaService;
import com.zennetia.utils.DomainHelper;
import com.zennetia.utils.Utils;
import com.zennetia.utils.thread_manager.manager.DbThreadPoolManager;
import com.zennetia.views.DividerItemDecoration;
import com.zennetia.views.ViewSymposiumItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresentationFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<Presentation>>, View.OnClickListener {
    private PresentationAdapter mAdapter;
    private ViewSymposiumItem mViewSymposiumItem;
    private Symposium mSymposium;
    private RecyclerView mRecyclerView;
    private TextView mTvBack;

    private TextView mTvQa;
    private TextView mTvVota;

    /**
     * The symposium must not be null, because onViewCreated and onCreateLoader dereference it
     * without a check.
     */
    public static PresentationFragment newInstance(@NonNull Symposium symposium) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_OBJECT", symposium);
        PresentationFragment fragment = new PresentationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_presentation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets mSymposium in onCreate, before the view exists. onViewCreated reads it again
        // from the same source.
        mSymposium = Utils.getSerializable(getArgs(savedInstanceState), "EXTRA_OBJECT");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSymposium = Utils.getSerializable(getArgs(savedInstanceState), "EXTRA_OBJECT");
        mViewSymposiumItem = view.findViewById(R.id.symposium_item);
        mViewSymposiumItem.horizontal(true);
        mTvVota = view.findViewById(R.id.vota);
        mTvQa = view.findViewById(R.id.qa);
        mTvBack = view.findViewById(R.id.back);
        mTvVota.setOnClickListener(this);
        mTvQa.setOnClickListener(this);
        mTvBack.setOnClickListener(this);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        mAdapter = new PresentationAdapter();
        mAdapter.setObjectsReceiver(this);
        mRecyclerView.setAdapter(mAdapter);

        // The two buttons depend on the symposium's flags. For example, isVoting true and isQa
        // false shows the vote button and removes the Q&A button from the layout with GONE.
        Utils.changeVisibility(mSymposium.isVoting() ? View.VISIBLE : View.GONE, mTvVota);
        Utils.changeVisibility(mSymposium.isQa() ? View.VISIBLE : View.GONE, mTvQa);

        mViewSymposiumItem.setData(mSymposium);

        // onCreateLoader builds the loader from mSymposium's id, so mSymposium must already be set
        // when this line runs.
        LoaderManager.getInstance(this).initLoader(R.id.code_loader_presentation, null, this);
        Api.Common service = Api.createService(Api.Common.class);
        service.getPresentationList(mSymposium.getId()).enqueue(new Callback<ResponsePresentation>() {
            @Override
            public void onResponse(Call<ResponsePresentation> call, Response<ResponsePresentation> response) {
                try {
                    // A response without a body throws a NullPointerException here. The catch
                    // below handles it, and then nothing is stored.
                    final Presentation[] arr = Utils.toArray(response.body().getPresentationList(), Presentation.class);
                    DomainHelper.insertAsync(Provider.CONTENT_PRESENTATION, arr);
                    // On one background thread, each received presentation is written again as an
                    // update matched on presentationId using toContentValuesForUpdate. For
                    // example, five presentations give five update calls and then one
                    // CheckAgendaService start.
                    Utils.EXECUTOR_SINGLE.execute(() -> {
                        ContentResolver cr = AppContext.getContentResolver();
                        for (Presentation p : arr) {
                            cr.update(Provider.CONTENT_PRESENTATION, p.toContentValuesForUpdate(),
                                    "presentationId = ?",
                                    new String[]{String.valueOf(p.getPresentationId())});
                        }
                        // The application's context, since the screen may be gone by the time this
                        // task runs.
                        CheckAgendaService.start(AppContext.getApplicationContext());
                    });
                } catch (Exception e) {
                    // Conversion failures and a missing body end here. They are printed, and no
                    // insert or update is scheduled.
                    e.printStackTrace();
                }
            }

            // A failed request leaves the stored presentations unchanged.
            @Override
            public void onFailure(Call<ResponsePresentation> call, Throwable t) {

            }
        });
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        if (code == R.id.code_presentation_item_view_add_my_agenda) {
            final Presentation presentation = Utils.getFromArray(objects, 0);
            if (presentation != null) {
                // The id and the new state are captured before the flip, so the background task
                // uses fixed values. For example, an item not in the agenda gives add = true, the
                // item is marked in, and addToMyAgenda(id, true) is called.
                final int presentationId = presentation.getPresentationId();
                final boolean add = !presentation.isInMyAgenda();
                presentation.setInMyAgenda(add);
                // The whole list is redrawn because the item's position is not known here.
                mAdapter.notifyDataSetChanged();

                DbThreadPoolManager.getInstance().execute(() -> {
                    Presentation.addToMyAgenda(presentationId, add);
                    CheckAgendaService.start(AppContext.getApplicationContext());
                });
            }
        } else {
            // Codes this fragment does not handle go to the base class.
            super.onObjectsReceived(code, objects);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written while mSymposium is still null.
        if (mSymposium != null) {
            outState.putSerializable("EXTRA_OBJECT", mSymposium);
        }
    }
    @Override
    @NonNull
    public Loader<List<Presentation>> onCreateLoader(int id, Bundle args) {
        // The loader is tied to this symposium's id.
        return new PresentationLoader(mSymposium.getId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Presentation>> loader, List<Presentation> data) {
        mAdapter.setData(data);
        // The list is redrawn after the adapter receives the new data.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Presentation>> loader) {
        // The adapter's list is emptied when the loader's data is no longer valid.
        mAdapter.clear();
    }

    @Override
    public void onClick(View v) {
        // The vote and Q&A buttons send the symposium to the parent with their own codes, and back
        // sends only the pop code.
        int id = v.getId();
        if (id == R.id.vota) {
            receiveObjectsToParent(R.id.code_start_vota, mSymposium);
        } else if (id == R.id.qa) {
            receiveObjectsToParent(R.id.code_start_qa, mSymposium);
        } else if (id == R.id.back) {
            receiveObjectsToParent(R.id.code_popbackstack);
        }
    }
}
