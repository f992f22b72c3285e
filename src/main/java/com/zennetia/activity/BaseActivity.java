/*
 * Swaps fragments into a container chosen by the subclass, shows snackbars from any thread, runs
 * RoboSpice requests only when the network is available, and passes local broadcasts on to
 * subclasses. onCreate builds the spice manager, the network receiver and the network runnable
 * that the later lifecycle methods rely on. onStart and onStop start and stop the spice manager,
 * and onResume and onPause register and unregister both receivers. A private receiver holds the
 * activity weakly, delays network-change broadcasts so only the last of a burst runs, and hands
 * other actions to onLocalActionReceived.
 */
package com.zennetia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pools;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennetia.R;
import com.zennetia.constants.Const;
import com.zennetia.fragment.BaseFragment;
import com.zennetia.interfaces.Cleaning;
import com.zennetia.interfaces.IObjectsReceiver;
import com.zennetia.interfaces.OnBackPressListener;
import com.zennetia.interfaces.OnNetworkChangeListener;
import com.zennetia.system.App;
import com.zennetia.system.AppContext;
import com.zennetia.system.AppSettings;
import com.zennetia.system.CustomSpiceManager;
import com.zennetia.system.NetworkChangeReceiver;
import com.zennetia.utils.CleanUtils;
import com.zennetia.utils.Log;
import com.zennetia.utils.NetworkChangeRunnable;
import com.zennetia.utils.UiUtils;
import com.zennetia.utils.Utils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;

/**
 * Base for every Activity.
 * Handles fragment transactions, snackbar messages, network state and local broadcasts.
 */
public abstract class BaseActivity extends AppCompatActivity implements Cleaning, IObjectsReceiver,
        View.OnClickListener, OnNetworkChangeListener {
    /**
     * The system connectivity filter is static and shared by all instances; each instance
     * registers its own mNetworkChangeReceiver with it in onResume.
     */
    private static final IntentFilter INTENT_FILTER_NETWORK = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    // extra local broadcast actions listened by this activity
    private String[] mActions;
    private Toolbar mToolbar;
    private TextView mTvTitle;
    /**
     * Built in onCreate around this activity; the local receiver posts it with a delay, removing
     * any pending copy first, so at most one run is waiting.
     */
    private NetworkChangeRunnable mNetworkRunnable;
    private NetworkChangeReceiver mNetworkChangeReceiver;
    /**
     * A new receiver is created on every onResume and unregistered in onPause, so it only listens
     * while the activity is resumed.
     */
    private BroadcastReceiver mReceiver;
    private App mApplication;
    /**
     * Created in onCreate, started in onStart and asked to stop in onStop; executeRequest hands
     * requests to it.
     */
    private SpiceManager mSpiceManager;
    private AppSettings mSettings;

    /**
     * The same id is used by the default startFragmentSimple overloads, by
     * getFragmentFromContainer and therefore by onBackPressed.
     */
    protected abstract int getFragmentContainerId();

    /**
     * Read once in onCreate. Return null or an empty array for no extra actions; each returned
     * action is added to the local filter in onResume and delivered to onLocalActionReceived.
     */
    protected
    @Nullable
    String[] getLocalActions() {
        return null;
    }

    /**
     * Receives every local broadcast whose action is not the network-change action; the base
     * version only logs the intent in debug builds.
     */
    protected void onLocalActionReceived(@NonNull final Context context, @NonNull final Intent intent) {
        if (Const.DEBUG) Log.LOG.toLog(intent);
        // override
    }

    protected App getApp() {
        return mApplication;
    }

    protected AppSettings getSettings() {
        return mSettings;
    }

    protected final boolean startFragmentSimple(@NonNull BaseFragment f) {
        return startFragmentSimple(getFragmentContainerId(), f, true);
    }

    protected final boolean startFragmentSimple(@NonNull BaseFragment f, boolean addToBackStack) {
        return startFragmentSimple(getFragmentContainerId(), f, addToBackStack);
    }

    /**
     * Returns false without a transaction when the fragment now in the container has a non-empty
     * tag equal to the new one, so starting a "Home" fragment over a "Home" fragment does nothing.
     * Any exception while building or committing, such as an IllegalStateException after state is
     * saved, is logged and reported as false.
     */
    protected final boolean startFragmentSimple(int containerId, @NonNull BaseFragment f, boolean addToBackStack) {
        try {
            final String tag = Utils.getTag(f);
            final Fragment existingFragment = getFragmentFromContainer();
            final String currentTag = Utils.getTag(existingFragment);
            if (existingFragment != null && (!TextUtils.isEmpty(currentTag) && currentTag.equals(tag))) {
                return false;
            }
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(containerId, f, tag);
            if (addToBackStack) fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
            return true;
        } catch (Exception e) {
            Log.LOG.toLog(e);
            return false;
        }
    }

    protected final void popBackStackAll() {
        popBackStackAll(false);
    }

    /**
     * The entry count is read once before popping. Plain pops are only queued, so with 3 entries
     * three popBackStack calls are queued and run later; the immediate variant applies each pop at
     * once.
     */
    protected final void popBackStackAll(boolean immediatelly) {
        final FragmentManager fm = getSupportFragmentManager();
        if (fm == null) return;
        final int c = fm.getBackStackEntryCount();
        for (int i = 0; i < c; ++i) {
            if (immediatelly) fm.popBackStackImmediate();
            else fm.popBackStack();
        }
    }

    /**
     * Returns null both for an empty container and for a fragment that is not a BaseFragment.
     */
    @Nullable
    public BaseFragment getFragmentFromContainer() {
        final Fragment f = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
        if (f == null || !(f instanceof BaseFragment)) return null;
        return (BaseFragment) f;
    }

    /**
     * Anchored to the toolbar, or to the root of the decor view when there is none. Off the UI
     * thread, a pooled runnable is posted with runOnUiThread.
     */
    public void showMessageWithAction(@StringRes int messageRes,
                                      @StringRes int actionRes,
                                      @Nullable View.OnClickListener actionClickListener) {
        final View view = mToolbar != null ? mToolbar : getWindow().getDecorView().getRootView();
        if (Utils.isUiThread()) UiUtils.showSnackBar(view, messageRes, actionRes, actionClickListener);
        else runOnUiThread(BaseActivity.SnackBarRunnable.obtain(view, messageRes, actionRes, actionClickListener));
    }

    /**
     * Prefers the view with the coordinator id, then the toolbar, then the root view.
     */
    public void showMessage(@StringRes int messageRes) {
        final View coordinator = findViewById(R.id.coordinator);
        final View view;
        if (coordinator != null) view = coordinator;
        else view = mToolbar != null ? mToolbar : getWindow().getDecorView().getRootView();
        if (Utils.isUiThread()) UiUtils.showSnackBar(view, messageRes);
        else runOnUiThread(BaseActivity.SnackBarRunnable.obtain(view, messageRes));
    }

    /**
     * Goes through the same runnable as the resource version; it passes 0 as the resource, so
     * run() takes the plain-text branch.
     */
    public void showMessage(@Nullable String message) {
        final View coordinator = findViewById(R.id.coordinator);
        final View view;
        if (coordinator != null) view = coordinator;
        else view = mToolbar != null ? mToolbar : getWindow().getDecorView().getRootView();
        if (Utils.isUiThread()) UiUtils.showSnackBar(view, message);
        else runOnUiThread(BaseActivity.SnackBarRunnable.obtain(view, message));
    }

    public void showNetworkErrorMessage() {
        showMessage(R.string.no_internet);
    }

    public boolean checkCanDoNetworkOperation() {
        return checkCanDoNetworkOperation(false);
    }

    /**
     * The no-internet snackbar is shown only when the network is unavailable and showNoInternet is
     * true; availability is returned either way.
     */
    public boolean checkCanDoNetworkOperation(boolean showNoInternet) {
        final boolean b = AppContext.canDoNetworkOperation();
        if (!b && showNoInternet) {
            showNetworkErrorMessage();
        }
        return b;
    }

    /**
     * Runs from onDestroy, where any exception it throws is swallowed; subclasses should call
     * super and add their own releases.
     */
    @Override
    public void onCleanUp() throws Exception {
        Log.LOG.toLog("onCleanUp() " + this.getClass().getSimpleName());
        CleanUtils.clean(mTvTitle);
        CleanUtils.clean(mToolbar);
        CleanUtils.clean(mNetworkRunnable);
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is handled; every other click is ignored here.
        if (v.getId() == R.id.id_toolbar_back_button) {
            onBackPressed();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * Returns false without executing when the network is unavailable, and the callback then gets
     * nothing. True only means the request was handed to the spice manager.
     */
    public final <DATA> boolean executeRequest(@NonNull SpiceRequest<DATA> request, boolean showNoInternet,
                                               @Nullable RequestListener<DATA> callback) {
        if (checkCanDoNetworkOperation(showNoInternet)) {
            mSpiceManager.execute(request, callback);
            return true;
        }
        return false;
    }

    @Override
    public void onNetworkChange(boolean networkAvailable) {
        // override
    }


    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the custom title view when one is present, otherwise to the framework
        // title.
        if (mTvTitle != null) mTvTitle.setText(title);
        else super.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        if (mTvTitle != null) mTvTitle.setText(titleId);
        else super.setTitle(titleId);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs after super.onDestroy, and its exceptions are dropped so destruction always
        // finishes.
        super.onDestroy();
        try {
            onCleanUp();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, which calls shouldStop only if the manager is started.
        mSpiceManager.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSpiceManager.isStarted()) mSpiceManager.shouldStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up or home arrow goes through the same path as the hardware back button.
            case android.R.id.home: {
                onBackPressed();
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // the current fragment gets the first chance to handle back, then the back stack
    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment f = getFragmentFromContainer();
        boolean backPressedHandled = false;
        // The fragment returns true to consume the press. Otherwise one back-stack entry is
        // popped, or the activity falls back to the default behaviour when the stack is empty.
        if (f instanceof OnBackPressListener) backPressedHandled = ((OnBackPressListener) f).onBackPressed();
        if (!backPressedHandled) {
            if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
            else super.onBackPressed();
        }
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        // override
    }

    /**
     * The spice manager, receiver, runnable and settings are created here, so onStart, onResume
     * and executeRequest depend on this running first. The up button is enabled only if an action
     * bar already exists at this point.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        mSpiceManager = new CustomSpiceManager(UncachedSpiceService.class, this);
        mApplication = (App) getApplication();
        mNetworkRunnable = new NetworkChangeRunnable(this);
        mSettings = AppSettings.getInstance();
        // support actionbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // override
        mActions = getLocalActions();


    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        // The network-change action is always registered together with the subclass actions.
        intentFilter.addAction("com.tennis.joins.ACTION_NETWORK_CHANGE");
        if (mActions != null && mActions.length > 0)
            for (String action : mActions) intentFilter.addAction(action);
        mReceiver = new BroadcastReceiver(this);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mReceiver, intentFilter);


        if (mNetworkChangeReceiver != null) {
            // The system connectivity receiver is active only between onResume and onPause, where
            // it is unregistered without throwing if it was never registered.
            registerReceiver(mNetworkChangeReceiver, INTENT_FILTER_NETWORK);
        }
    }

    @Override
    protected void onPause() {
        // remove network listener
        Utils.unregisterReceiverSilently(this, mNetworkChangeReceiver);
        super.onPause();
        // mReceiver is null only if onPause runs without an earlier onResume.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        }
    }

    /**
     * Holds the activity through a weak reference, so a registered or in-flight receiver does not
     * keep a destroyed activity alive; broadcasts arriving after collection are dropped.
     */
    private static final class BroadcastReceiver extends android.content.BroadcastReceiver {
        private final WeakReference<BaseActivity> mActivity;

        BroadcastReceiver(@NonNull final BaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            final BaseActivity ac = Utils.getObjectFromReference(mActivity);
            if (ac == null) return;
            final String action = intent.getAction();
            switch (action) {
                case "com.tennis.joins.ACTION_NETWORK_CHANGE":
                    // network change events may come in bursts, so handle only the last one
                    final View v = ac.getWindow().getDecorView().getRootView();
                    // Skips posting when the decor view has no parent, that is, when it is not
                    // attached to a window.
                    if (v == null || v.getParent() == null) return;
                    v.removeCallbacks(ac.mNetworkRunnable);
                    // Removing and reposting restarts the 400 ms delay: three broadcasts 100 ms
                    // apart give one run 400 ms after the third.
                    v.postDelayed(ac.mNetworkRunnable, 400);
                    break;
                default:
                    ac.onLocalActionReceived(context, intent);
            }
        }
    }

    // pooled runnable that shows a snackbar on the UI thread
    private static final class SnackBarRunnable implements Runnable {
        /**
         * Up to 4 idle runnables are kept for reuse. When the pool is empty a new one is
         * allocated, and a release into a full pool is dropped.
         */
        private static final Pools.SynchronizedPool<BaseActivity.SnackBarRunnable> POOL = new Pools.SynchronizedPool<>(4);
        /**
         * The view is held weakly so a queued runnable does not keep a finished activity's views
         * alive.
         */
        private WeakReference<View> mView;
        private String mMessage;
        @StringRes
        private int mMessageRes;
        @StringRes
        private int mActionRes;
        private View.OnClickListener mClickListener;

        public static BaseActivity.SnackBarRunnable obtain(@NonNull View view, @StringRes int messageRes, @StringRes int actionRes,
                                                           @Nullable View.OnClickListener clickListener) {
            return obtain(view, null, messageRes, actionRes, clickListener);
        }

        public static BaseActivity.SnackBarRunnable obtain(@NonNull View view, @StringRes int messageRes) {
            return obtain(view, null, messageRes, 0, null);
        }

        public static BaseActivity.SnackBarRunnable obtain(@NonNull View view, @Nullable String message) {
            return obtain(view, message, 0, 0, null);
        }

        @NonNull
        private static BaseActivity.SnackBarRunnable obtain(@NonNull View view, @Nullable String message, @StringRes int messageRes, @StringRes int actionRes,
                                                            @Nullable View.OnClickListener clickListener) {
            // All five fields are overwritten, so a reused instance carries no message, view or
            // listener from its previous use.
            BaseActivity.SnackBarRunnable r = POOL.acquire();
            if (r == null) r = new BaseActivity.SnackBarRunnable();
            r.mView = new WeakReference<>(view);
            r.mMessage = message;
            r.mMessageRes = messageRes;
            r.mActionRes = actionRes;
            // The listener is held until the run, since a listener written inline is held nowhere
            // else.
            r.mClickListener = clickListener;
            return r;
        }

        @Override
        public void run() {
            try {
                final View view = Utils.getObjectFromReference(mView);
                if (view != null) {
                    // A positive resource id selects the resource path; the string overloads pass
                    // 0, so they show mMessage instead.
                    if (mMessageRes > 0)
                        UiUtils.showSnackBar(view, mMessageRes, mActionRes, mClickListener);
                    else
                        UiUtils.showSnackBar(view, mMessage, mActionRes, mClickListener);
                }
            } finally {// release
                // The finally block releases the runnable even if showing the snackbar throws, and
                // drops the view and listener references so an idle pooled instance holds no UI
                // objects.
                CleanUtils.clean(mView);
                mClickListener = null;
                POOL.release(this);
            }
        }
    }
}
