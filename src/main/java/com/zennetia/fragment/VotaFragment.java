/*
 * Shows a symposium's current poll question with its answers, and sends the answer the user taps.
 * On view creation it starts a VotaLoader, whose result fills the question text and the
 * AnswerAdapter. At the same time it fetches fresh votes, questions and answers from the Api and
 * replaces this symposium's rows in the Provider tables. Both paths store their result in
 * mResponseVota, which the tap handler reads for the room id. Sending an answer, whether it
 * succeeds or fails, and pressing back both ask the parent to pop this fragment off the back
 * stack.
 */
package com.zennetia.fragment;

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
import com.zennetia.adapter.AnswerAdapter;
import com.zennetia.domain.Answer;
import com.zennetia.domain.Question;
import com.zennetia.domain.Symposium;
import com.zennetia.domain.Vota;
import com.zennetia.domain.response.ResponseVota;
import com.zennetia.domain.response.ServerResponse;
import com.zennetia.loader.VotaLoader;
import com.zennetia.network.Api;
import com.zennetia.provider.Provider;
import com.zennetia.utils.DomainHelper;
import com.zennetia.utils.Utils;
import com.zennetia.views.ViewHeader;
import com.zennetia.views.ViewSymposiumItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VotaFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<ResponseVota> {

    private AnswerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ViewSymposiumItem mViewSymposiumItem;
    private ViewHeader mViewHeader;
    private Symposium mSymposium;
    private TextView mTvCurrentVota, mTvBack;
    /**
     * Holds whichever response arrived last, from the network call or from the loader. A network
     * error answer has no body, so it sets this to null until the loader delivers again.
     */
    private ResponseVota mResponseVota;
    /**
     * Created once per fragment and used for the refresh call, while sending an answer builds its
     * own service.
     */
    private final Api.Common mService = Api.createService(Api.Common.class);

    /**
     * The key EXTRA_OBJECT must match the one read in onCreate and onViewCreated and written in
     * onSaveInstanceState, or the symposium is lost when the fragment is recreated.
     */
    public static VotaFragment newInstance(@NonNull Symposium symposium) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_OBJECT", symposium);
        VotaFragment fragment = new VotaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_vota;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The symposium is read under EXTRA_OBJECT from the bundle that getArgs chooses, and
        // onCreateLoader needs it to be non-null.
        mSymposium = Utils.getSerializable(getArgs(savedInstanceState), "EXTRA_OBJECT");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSymposium = Utils.getSerializable(getArgs(savedInstanceState), "EXTRA_OBJECT");
        mViewSymposiumItem = view.findViewById(R.id.symposium_item);
        mViewSymposiumItem.horizontal(true);
        mViewHeader = view.findViewById(R.id.view_header);
        mTvBack = view.findViewById(R.id.back);
        mTvCurrentVota = view.findViewById(R.id.current_vota);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new AnswerAdapter();
        // Taps on answers come back to this fragment as code_answer_item_view through
        // onObjectsReceived.
        mAdapter.setObjectsReceiver(this);
        mRecyclerView.setAdapter(mAdapter);
        // If a loader with this id already exists, LoaderManager reuses it and delivers its last
        // result again instead of building a new VotaLoader.
        getLoaderManager().initLoader(R.id.code_loader_answers, null, this);


        mTvBack.setOnClickListener(this);
        // Both calls dereference mSymposium, so the fragment must have been created through
        // newInstance or restored from saved state.
        mViewSymposiumItem.setData(mSymposium);
        mViewHeader.setData(mSymposium.getDate());
        // Refresh the locally cached votes, questions and answers for this symposium
        mService.getVota(mSymposium.getId()).enqueue(new Callback<ResponseVota>() {
            @Override
            public void onResponse(Call<ResponseVota> call, Response<ResponseVota> response) {
                try {
                    mResponseVota = response.body();
                    // Each table names the symposium column differently. An error answer has no
                    // body and leaves this symposium's cached rows as they are.
                    if (mResponseVota != null) {
                        DomainHelper.delete(Provider.CONTENT_VOTA, "symposiumID =?", new String[]{String.valueOf(mSymposium.getId())});
                        DomainHelper.delete(Provider.CONTENT_ANSWER, "idsimposium =?", new String[]{String.valueOf(mSymposium.getId())});
                        DomainHelper.delete(Provider.CONTENT_QUESTION, "idsimposio =?", new String[]{String.valueOf(mSymposium.getId())});
                        DomainHelper.insertAsync(Provider.CONTENT_VOTA, Utils.toArray(mResponseVota.getVotes(), Vota.class));
                        DomainHelper.insertAsync(Provider.CONTENT_QUESTION, Utils.toArray(mResponseVota.getQuestions(), Question.class));
                        DomainHelper.insertAsync(Provider.CONTENT_ANSWER, Utils.toArray(mResponseVota.getAnswers(), Answer.class));
                    }

                } catch (Exception e) {
                    // An exception while writing the cache is only logged, and the list keeps
                    // whatever the loader last delivered.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseVota> call, Throwable t) {

            }
        });

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSymposium != null)
            outState.putSerializable("EXTRA_OBJECT", mSymposium);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                // Asks the parent to pop this fragment off the back stack.
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        switch (code) {
            case R.id.code_answer_item_view: {
                // The tapped answer is expected as the first of the received objects.
                Answer answer = Utils.getFromArray(objects, 0);
                if (answer != null && mResponseVota != null && !Utils.isNullOrEmpty(mResponseVota.getVotes())) {
                    // The room id is taken from the first vote of whichever response was stored
                    // last, from the network or from the loader. Without a vote there is no room
                    // to send the answer for, and the tap does nothing.
                    Api.createService(Api.Common.class)
                            .sendVota(answer.getIdSimposium(),mResponseVota.getVotes().get(0).getRoomId(), answer.getIdRisposta(), answer.getLabel())
                            .enqueue(new Callback<ServerResponse>() {
                                @Override
                                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                                    // The server's reply is not inspected, so success and failure
                                    // close the screen the same way.
                                    receiveObjectsToParent(R.id.code_popbackstack);
                                }

                                @Override
                                public void onFailure(Call<ServerResponse> call, Throwable t) {
                                    receiveObjectsToParent(R.id.code_popbackstack);
                                }
                            });
                }
                break;
            }
            default: {
                // Any other code is handled by BaseFragment.
                super.onObjectsReceived(code, objects);
                break;
            }
        }
    }


    @Override
    public Loader<ResponseVota> onCreateLoader(int id, Bundle args) {
        // Reads mSymposium, so it must already be set when initLoader runs in onViewCreated.
        return new VotaLoader(mSymposium.getId());
    }

    @Override
    public void onLoadFinished(Loader<ResponseVota> loader, ResponseVota data) {
        this.mResponseVota = data;
        // Only the first question is shown. With questions [Q1, Q2] the text is Q1's, and null
        // data or an empty list clears the text.
        if (data != null && !data.getQuestions().isEmpty())
            mTvCurrentVota.setText(data.getQuestions().get(0).getDomanda());
        else mTvCurrentVota.setText(null);
        // Null data gives the adapter null, and then notifyDataSetChanged redraws the whole list.
        mAdapter.setData(data != null ? data.getAnswers() : null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<ResponseVota> loader) {
        // The loader's data is no longer valid, so the question text and the answer list are both
        // cleared.
        mTvCurrentVota.setText(null);
        mAdapter.clear();
    }


}
