/*
 * Base class for the app's fragments. It logs lifecycle steps in debug builds and passes received
 * objects up to a parent fragment or the activity. It runs a runtime-permission flow that
 * remembers, per fragment class, whether a prompt was already shown. While the fragment is resumed
 * and visible, it registers a local broadcast receiver for the network-change action plus any
 * subclass actions, and it debounces network changes through a runnable posted on the view.
 * Requests and messages go to a BaseActivity host, and cleanup runs either when the view is
 * destroyed or when the fragment is destroyed.
 */
package com.zennetia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.SimpleArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennetia.activity.BaseActivity;
import com.zennetia.constants.Const;
import com.zennetia.interfaces.Cleaning;
import com.zennetia.interfaces.IObjectsReceiver;
import com.zennetia.interfaces.OnNetworkChangeListener;
import com.zennetia.system.App;
import com.zennetia.system.AppSettings;
import com.zennetia.utils.Log;
import com.zennetia.utils.NetworkChangeRunnable;
import com.zennetia.utils.Utils;
import com.zennetia.utils.worker.Worker;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base fragment of the application.
 * <br>@see {@link BaseActivity}
 * <br>
 */

public abstract class BaseFragment extends Fragment implements Cleaning, IObjectsReceiver, Worker, OnNetworkChangeListener {

	private static final Log LOG = new Log("fragmentLog");
	/**
	 * Keep list of 'permissions' that was asked.
	 */
	private static final SimpleArrayMap<String, Boolean> PERMISSIONS_ASKED_BEFORE = new SimpleArrayMap<>();
	/**
	 * Request code matched in onRequestPermissionsResult; results carrying any other code go to
	 * the superclass.
	 */
	private static final int REQUEST_PERMISSION = 11;
	/**
	 * Created in onCreate with this fragment, and posted to the view by the receiver when the
	 * network-change broadcast arrives.
	 */
	private NetworkChangeRunnable mNetworkChangeRunnable;
	private App mApplication;
	private AppSettings mSettings;
	/**
	 * Replaced with a new receiver on every visible onResume and unregistered in onPause. The
	 * reference is kept after unregistering.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Read once in onCreate, so getLocalActions is called a single time per instance, and later
	 * changes to its result are not seen.
	 */
	private String[] mActions;

	/**
	 * Saved state takes priority; the arguments are used only when there is no saved state, and
	 * the two are never merged.
	 */
	protected final Bundle getArgs(@Nullable Bundle savedInstanceState) {
		return savedInstanceState != null ? savedInstanceState : getArguments();
	}

	@Override
	public void onObjectsReceived(int event, Object... objects) {
		// pass up received objects to parent
		receiveObjectsToParent(event, objects);
	}

	/**
	 * A parent fragment that implements IObjectsReceiver takes precedence over the activity. If
	 * neither implements it, the objects are dropped without notice.
	 */
	protected final void receiveObjectsToParent(int event, @NonNull Object... objects){
		Fragment parent = getParentFragment();
		if (parent != null && parent instanceof IObjectsReceiver){
			((IObjectsReceiver) parent).onObjectsReceived(event, objects);
		} else {
			Activity activity = getActivity();
			if (activity instanceof IObjectsReceiver){
				((IObjectsReceiver) activity).onObjectsReceived(event, objects);
			}
		}
	}
	/**
	 * The key is the class name, so every instance of this class shares one flag. Removing it
	 * makes the next non-forced askPermissions prompt again.
	 */
	protected void removeFromAskedBefore() {
		PERMISSIONS_ASKED_BEFORE.remove(this.getClass().getName());
	}

	/**
	 * Collects the permissions that are denied right now. If a prompt was shown before and force
	 * is false, it reports that list without prompting. Otherwise it prompts for the list, or
	 * reports an empty list when nothing is denied. Example: with A granted and B denied, the
	 * first call requests [B]; a later non-forced call passes [B] straight to
	 * onRequiredPermissionsAnswer. Needs an attached context.
	 */
	protected final void askPermissions(boolean force) {
		final String[] permissions2check = getPermissions2Check();
		final String key = this.getClass().getName();
		final List<String> list = new ArrayList<>(permissions2check.length);
		for (String aPermissions2check : permissions2check) {
			if (ActivityCompat.checkSelfPermission(getContext(), aPermissions2check) == PackageManager.PERMISSION_DENIED) {
				list.add(aPermissions2check);
			}
		}
		// The flag is set only when a prompt is actually shown, so a class whose permissions were
		// already granted keeps prompting on later denials.
		if (!force && PERMISSIONS_ASKED_BEFORE.get(key) != null) {
			onRequiredPermissionsAnswer(list);
		} else {
			final String[] array = list.toArray(new String[list.size()]);
			if (array.length > 0) {
				PERMISSIONS_ASKED_BEFORE.put(key, Boolean.TRUE);
				requestPermissions(array, REQUEST_PERMISSION);
			} else {
				onRequiredPermissionsAnswer(Collections.<String>emptyList());
			}
		}
	}

	/**
	 * The default is empty, which makes askPermissions report an empty denied list at once without
	 * prompting.
	 */
	@NonNull
	protected String[] getPermissions2Check() {
		return new String[0];
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_PERMISSION) {
			final List<String> denied = new ArrayList<>();
			// grantResults runs parallel to permissions; for example, permissions [A, B] with
			// results [GRANTED, DENIED] gives a denied list of [B]. An empty results array gives
			// an empty denied list.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					denied.add(permissions[i]);
				}
			}
			onRequiredPermissionsAnswer(denied);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Hook for subclasses: an empty collection means every checked permission is granted;
	 * otherwise it holds the permissions still denied.
	 */
	protected void onRequiredPermissionsAnswer(@NonNull Collection<String> deniedList) {}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onCreate() " + Utils.toString(getArgs(savedInstanceState)));
		}
		mNetworkChangeRunnable = new NetworkChangeRunnable(this);
		// Needs an attached activity whose application object is an App; any other application
		// class makes this cast throw.
		mApplication = (App) getActivity().getApplicationContext();
		mSettings = AppSettings.getInstance();
		mActions = getLocalActions();
	}

	/**
	 * The default null means the receiver listens only for the network-change action.
	 */
	@Nullable
	protected String[] getLocalActions() {
		return null;
	}

	protected App getApplication() {
		return mApplication;
	}

	protected AppSettings getSettings() {
		return mSettings;
	}

	/**
	 * Borrows the worker looper from the host activity, and throws ClassCastException when the
	 * fragment is detached or the activity does not implement Worker.
	 */
	@NonNull
	@Override
	public Looper getWorkerLooper() {
		final Activity activity = getActivity();
		if (activity == null || !(activity instanceof Worker)) {
			throw new ClassCastException("Activity must implement interface com.whiteestate.interfaces.WorkerHandler");
		}
		return ((Worker) activity).getWorkerLooper();
	}

	protected final void setTitle(@Nullable String title) {
		if (getActivity() != null) {
			getActivity().setTitle(title);
		}
	}

	protected void setTitle(@StringRes int titleId) {
		if (getActivity() != null) {
			getActivity().setTitle(titleId);
		}
	}

	protected void finish() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	protected abstract @LayoutRes
	int getLayoutRes();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutRes(), container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onViewCreated() " + Utils.toString(getArgs(savedInstanceState)));
		}
	}

	/**
	 * When a page becomes visible while already resumed, onResume is called again so that the
	 * receiver is registered; onResume returns early while the hint is false.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " setUserVisibleHint() " + isVisibleToUser);
		}
		if (isVisibleToUser && isResumed()) {
			onResume();
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onViewStateRestored() " + Utils.toString(getArgs(savedInstanceState)));
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onActivityCreated() " + Utils.toString(getArgs(savedInstanceState)));
		}
	}

	@Nullable
	protected Fragment getChildFragment(@IdRes int fragmentId) {
		return getChildFragmentManager().findFragmentById(fragmentId);
	}

	/**
	 * Replaces the content of the frame only when the frame is empty, when the existing fragment's
	 * tag is empty, or when that tag differs from the new fragment's tag. It returns true once the
	 * transaction is committed. If a fragment with the same tag is already there, it returns false
	 * and does nothing. Any exception is logged, and false is returned.
	 */
	protected boolean startChildFragment(@IdRes int frameId, @NonNull Fragment fragment) {
		try {
			final String tag2Check = Utils.getTag(fragment);
			final Fragment fragment2 = getChildFragment(frameId);
			final String tag = Utils.getTag(fragment2);
			if (fragment2 == null || TextUtils.isEmpty(tag) || !tag.equals(tag2Check)) {
				final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.replace(frameId, fragment, tag2Check);
				transaction.commit();
				return true;
			}
		} catch (Exception e) {
			LOG.toLog(e);
		}
		return false;
	}


	@Override
	public void onStart() {
		super.onStart();
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onStart() ");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onPause() ");

		}
		// Stops broadcast delivery while paused, so neither network changes nor local actions
		// reach a paused fragment.
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An invisible page registers no receiver; setUserVisibleHint calls this method again when
		// the page becomes visible.
		if (!getUserVisibleHint()) {
			return;
		}
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tennis.joins.ACTION_NETWORK_CHANGE");
		if (mActions != null && mActions.length > 0) {
			for (String item : mActions) {
				intentFilter.addAction(item);
			}
		}
		// drop a receiver left over from an earlier call while still resumed
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
		}
		mReceiver = new BroadcastReceiver(this);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Called by the receiver for every action other than network change. The default only logs the
	 * intent in debug builds, so subclasses override it to handle the actions from
	 * getLocalActions.
	 */
	protected void onLocalActionReceived(@NonNull Context context, @NonNull Intent intent) {
		if (Const.DEBUG) {
			LOG.toLog(intent);
		}
	}

	protected void popBackStack() {
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onAttach() ");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onDetach() ");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onSaveInstanceState() " + Utils.toString(getArgs(outState)));
		}
	}

	/**
	 * Returns false without running anything when there is no activity or it is not a
	 * BaseActivity; otherwise it returns the activity's result.
	 */
	public final <DATA> boolean executeRequest(@NonNull SpiceRequest<DATA> request, boolean showNotif,
											   @Nullable RequestListener<DATA> callback) {
		final Activity activity = getActivity();
		return activity != null && activity instanceof BaseActivity
			&& ((BaseActivity) activity).executeRequest(request, showNotif, callback);
	}
	public final <DATA> boolean executeRequest(@NonNull SpiceRequest<DATA> request) {
		return executeRequest(request, false, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onDestroyView() ");

		}
		// With the default true, cleanup runs each time the view is destroyed, which can happen
		// more than once per instance, for example on the back stack. Exceptions from onCleanUp
		// are swallowed.
		if (cleanOnDestroyView()) {
			try {
				onCleanUp();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/***
	 * A root view to clear up from memory leaks
	 * @return the cast {@link ViewGroup} or null
	 */
	@Nullable
	protected final ViewGroup getRootView() {
		// Returns null when there is no view yet or the root view is not a ViewGroup.
		final View view = getView();
		if (view != null && view instanceof ViewGroup) {
			return (ViewGroup) view;
		} else {
			return null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Const.DEBUG) {
			LOG.toLog(getClass().getSimpleName() + " onDestroy() ");
		}
		// Complements onDestroyView: exactly one of the two calls onCleanUp, depending on
		// cleanOnDestroyView.
		if (!cleanOnDestroyView()) {
			try {
				onCleanUp();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Chooses the cleanup point: true cleans in onDestroyView, and false cleans in onDestroy.
	 */
	protected boolean cleanOnDestroyView() {
		return true;
	}

	/**
	 * The default does nothing; subclasses override it to react to the network state.
	 */
	@Override
	public void onNetworkChange(boolean isOn) {
		// stub
	}

	protected boolean checkCanDoNetworkOperation() {
		return checkCanDoNetworkOperation(false);
	}

	/**
	 * Reports false when there is no activity or the activity is not a BaseActivity.
	 */
	protected boolean checkCanDoNetworkOperation(boolean showNotif) {
		return getActivity() != null && getActivity() instanceof BaseActivity
				&& ((BaseActivity) getActivity()).checkCanDoNetworkOperation(showNotif);
	}

	protected void showMessage(@StringRes int message) {
		// isAdded guards against showing a message from a fragment that is no longer attached to
		// its activity.
		if (getActivity() != null && getActivity() instanceof BaseActivity && isAdded()) {
			((BaseActivity) getActivity()).showMessage(message);
		}
	}

	protected void showMessage(@Nullable String message) {
		if (getActivity() != null && getActivity() instanceof BaseActivity && isAdded()) {
			((BaseActivity) getActivity()).showMessage(message);
		}
	}

	/**
	 * A global clean up the fragment's memory (store some views/data etc..)
	 *
	 * @throws Exception
	 */
	@Override
	public void onCleanUp() throws Exception {
		// stub class sub's classes should override
	}

	/**
	 * Class for handling <b> 'local' </b> Intent broadcasts: the network change action
	 * and the actions from {@link #getLocalActions()}
	 */
	private final static class BroadcastReceiver extends android.content.BroadcastReceiver {

		/**
		 * A weak reference, so a registered receiver never keeps the fragment alive.
		 */
		private final WeakReference<BaseFragment> mFragment;

		BroadcastReceiver(@NonNull BaseFragment fragment) {
			mFragment = new WeakReference<>(fragment);
		}

		/**
		 * Ignores the broadcast when the fragment has already been collected. A network change is
		 * debounced: any pending run is removed and the runnable is posted again 400 ms later.
		 * Example: broadcasts at 0, 100 and 200 ms give a single run at about 600 ms. Other
		 * actions go to onLocalActionReceived.
		 */
		@Override
		public final void onReceive(Context context, Intent intent) {
			final BaseFragment fragment = Utils.getObjectFromReference(mFragment);
			if (fragment == null) {
				return;
			}
			final String action = intent.getAction();
			// handle network change
			if ("com.tennis.joins.ACTION_NETWORK_CHANGE".equals(action)) {
				final View view = fragment.getView();
				// The runnable is posted only while the view is attached to a parent; a detached
				// view skips the network change entirely.
				if (view != null && view.getParent() != null) {
					view.removeCallbacks(fragment.mNetworkChangeRunnable);
					view.postDelayed(fragment.mNetworkChangeRunnable, 400L);
				}
			} else {
				fragment.onLocalActionReceived(context, intent);
			}
		}
	}
}
