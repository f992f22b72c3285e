/*
 * Logs the user out when its button is tapped. It clears the stored user and starts the main
 * activity with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above that activity if it is
 * already in the task.
 */
package com.zennetia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zennetia.ActivityMain;
import com.zennetia.R;
import com.zennetia.system.AppSettings;

public class FragmentLogout extends BaseFragment implements View.OnClickListener {

    private TextView mTvLogout;

    public static FragmentLogout newInstance() {
        return new FragmentLogout();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_logout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        mTvLogout = view.findViewById(R.id.logout1);
        mTvLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.logout1:

                // Passing null clears the stored user, and this happens before the activity
                // starts, so any later read of the settings finds no user.
                AppSettings.getInstance().setUser(null);
                startActivity(new Intent(getContext(), ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
        }
    }
}
