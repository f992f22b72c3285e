/*
 * Lets the user type a question about one symposium and send it to the server. The symposium comes
 * from the arguments under "EXTRA_OBJECT" and is saved back into the instance state. Sending posts
 * the text with the symposium's id and reports the outcome to the parent as a boolean under
 * code_send_quesion. Empty text shows a warning instead of sending, and back asks the parent to
 * pop the back stack.
 */
package com.zennetia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetia.R;
import com.zennetia.domain.Symposium;
import com.zennetia.domain.response.ServerResponse;
import com.zennetia.network.Api;
import com.zennetia.utils.Utils;
import com.zennetia.views.ViewHeader;
import com.zennetia.views.ViewSymposiumItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QaFragment extends BaseFragment implements View.OnClickListener {

    private ViewSymposiumItem mViewSymposiumItem;
    private Symposium mSymposium;
    private TextView mTvBack;
    private TextView mTvSend;
    private ViewHeader mViewHeader;
    private EditText mEdQa;

    public static QaFragment newInstance(@NonNull Symposium symposium) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_OBJECT", symposium);
        QaFragment fragment = new QaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_qa;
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

        // mSymposium must not be null here, because the item view and the header read it a few
        // lines below.
        mSymposium = Utils.getSerializable(getArgs(savedInstanceState), "EXTRA_OBJECT");
        mViewSymposiumItem = view.findViewById(R.id.symposium_item);
        mViewSymposiumItem.horizontal(true);

        mViewHeader = view.findViewById(R.id.view_header);
        mTvSend = view.findViewById(R.id.send);
        mTvBack = view.findViewById(R.id.back);
        mTvSend.setOnClickListener(this);
        mTvBack.setOnClickListener(this);

        mEdQa = view.findViewById(R.id.question);
        mViewSymposiumItem.setData(mSymposium);
        // The header is filled from the symposium's date.
        mViewHeader.setData(mSymposium.getDate());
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            receiveObjectsToParent(R.id.code_popbackstack);
        } else if (id == R.id.send) {
            final String message = Utils.getTextFromEditText(mEdQa);
            // Null or zero-length text shows the warning and sends nothing.
            if (!TextUtils.isEmpty(message)) {
                Api.Common service = Api.createService(Api.Common.class);
                service.sendQuestion(mSymposium.getId(), message).enqueue(new Callback<ServerResponse>() {
                    @Override
                    public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                        // An exception from isOk or from the delivery to the parent is printed
                        // rather than propagated out of the Retrofit callback.
                        try {
                            final ServerResponse serverResponse = response.body();
                            // Reports true only when a body arrived and isOk is true. An error
                            // response, which has no body, reports false.
                            receiveObjectsToParent(R.id.code_send_quesion, serverResponse != null && serverResponse.isOk());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerResponse> call, Throwable t) {
                        // A network or conversion failure is reported the same way as a rejected
                        // question, as false.
                        receiveObjectsToParent(R.id.code_send_quesion, false);
                    }
                });
            } else {
                showMessage(R.string.warning_question);
            }
        }
    }
}
