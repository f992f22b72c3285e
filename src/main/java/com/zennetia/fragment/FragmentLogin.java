/*
 * Collects a username and password and signs the user in through the login API. On a tap the
 * fields are checked in order, then the form is disabled and a progress bar is shown while the
 * asynchronous request runs. A response carrying a user is saved in AppSettings and reported to
 * the parent with code_logged_in. Any other outcome shows an error, and in every case the form is
 * enabled again afterwards.
 */
package com.zennetia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zennetia.R;
import com.zennetia.constants.Const;
import com.zennetia.domain.response.ResponseUser;
import com.zennetia.network.Api;
import com.zennetia.system.AppSettings;
import com.zennetia.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLogin extends BaseFragment implements View.OnClickListener {

    /**
     * The code sent to the parent after a successful login.
     */
    public static final int CODE = R.id.code_logged_in;

    private EditText mEdPassword;
    private EditText mEdUsername;

    private TextView mTvLogin;

    private ProgressBar mProgressBar;

    public static FragmentLogin newInstance() {
        return new FragmentLogin();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        mEdPassword = view.findViewById(R.id.password);
        mEdUsername = view.findViewById(R.id.username);

        mTvLogin = view.findViewById(R.id.login);

        mProgressBar = view.findViewById(R.id.progress);

        // Debug builds start with the form already filled in.
        if (Const.DEBUG) {
            mEdUsername.setText("admin");
            mEdPassword.setText("PASSWORD_PLACEHOLDER");
        }

        mTvLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login:

                String username = Utils.getTextFromEditText(mEdUsername);

                // The username is checked before the password, so when both are empty only the
                // username message appears.
                if (TextUtils.isEmpty(username)) {
                    showMessage(R.string.please_enter_username);
                    return;
                }

                String password = Utils.getTextFromEditText(mEdPassword);

                if (TextUtils.isEmpty(password)) {
                    showMessage(R.string.please_enter_password);
                    return;
                }

                // The inputs and the login button are disabled before the request, so another tap
                // cannot send a second one while it runs.
                Utils.changeEnabled(false, mEdPassword, mEdUsername, mTvLogin);
                Utils.changeVisibility(View.VISIBLE, mProgressBar);

                Api.createService(Api.Common.class).login(
                        username,
                        password
                ).enqueue(new Callback<ResponseUser>() {
                    @Override
                    public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {

                        // Success needs both a body and a user inside it, and an error response
                        // has no body, so it falls through to the error message.
                        if (response.body() != null && response.body().getUser() != null) {
                            showMessage(R.string.success_login);
                            AppSettings.getInstance().setUser(response.body().getUser());
                            // The user is stored before the parent is told, so anything the parent
                            // reads from the settings afterwards already has it.
                            receiveObjectsToParent(R.id.code_logged_in);
                        } else {
                            showMessage(R.string.login_error);
                        }

                        // The form is restored after both outcomes, and onFailure does the same
                        // for network errors.
                        Utils.changeVisibility(View.INVISIBLE, mProgressBar);
                        Utils.changeEnabled(true, mEdPassword, mEdUsername, mTvLogin);
                    }

                    @Override
                    public void onFailure(Call<ResponseUser> call, Throwable t) {
                        showMessage(R.string.login_error);
                        Utils.changeVisibility(View.INVISIBLE, mProgressBar);
                        Utils.changeEnabled(true, mEdPassword, mEdUsername, mTvLogin);
                    }
                });

                break;
        }
    }
}
