package com.zennetia;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.provider.DatabaseHelper;
import com.zennetia.stubs.server.AppStart;
import com.zennetia.stubs.server.CongressServer;
import com.zennetia.system.AppContext;
import com.zennetia.system.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs in Robolectric against the congress server stand-in, started
 * once and emptied of what it received before each test. The app's singletons are dropped after
 * each test, since Robolectric keeps static fields across tests but gives each a new Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static CongressServer server;

    protected Application app;

    private ActivityMain started;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new CongressServer();
            server.start();
        }
        server.clear();
        // A background task of the previous test may have opened its database again after @After.
        DatabaseHelper late = (DatabaseHelper) staticField(DatabaseHelper.class, "sInstance").get(null);
        if (late != null) late.close();
        staticField(DatabaseHelper.class, "sInstance").set(null, null);
        app = RuntimeEnvironment.getApplication();
        AppStart.bindSpiceService(app);
        AppStart.deliverCallbacksOnMainThread();
    }

    @After
    public void dropSingletons() throws Exception {
        // The worker's downloads end in this test, and not in the next one's store.
        if (started != null) drainWorker(started);
        DatabaseHelper.getInstance(app).close();
        for (Class<?> type : new Class<?>[]{AppContext.class, AppSettings.class, DatabaseHelper.class}) {
            staticField(type, "sInstance").set(null, null);
        }
        staticField(LocalBroadcastManager.class, "mInstance").set(null, null);
        // JobIntentService keeps each service's enqueuer, bound to the JobScheduler of the first test that used it.
        ((Map<?, ?>) staticField(JobIntentService.class, "sClassWorkEnqueuer").get(null)).clear();
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Launches ActivityMain as the launcher does, with EXTRA_ACTION when action is not null, and
     * waits until the menu has settled: the worker has stored the fetched menu and the menu loader
     * has delivered its last load. Each delivery reopens the current entry, so a late one would
     * replace a screen that the test opens next.
     */
    protected ActivityMain start(String action) {
        Intent intent = new Intent(app, ActivityMain.class);
        if (action != null) intent.putExtra("EXTRA_ACTION", action);
        ActivityMain activity = started = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        shadowOf(activity.getWorkerLooper()).idle();
        Loader<?> loader = LoaderManager.getInstance(activity).getLoader(R.id.code_menu_loader);
        waitFor(() -> menu(activity).getAdapter().getItemCount() > 0 && fragment(activity) != null && !loading(loader));
        return activity;
    }

    /** Whether the loader has a load running, or one waiting for a cancelled load to end. */
    private static boolean loading(Loader<?> loader) {
        try {
            return staticField(AsyncTaskLoader.class, "mTask").get(loader) != null
                    || staticField(AsyncTaskLoader.class, "mCancellingTask").get(loader) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and the queued background jobs until the condition holds, 15 s at most. */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Waits until the work already queued on the activity's worker has run. */
    protected void drainWorker(ActivityMain activity) {
        AtomicBoolean done = new AtomicBoolean();
        if (new Handler(activity.getWorkerLooper()).post(() -> done.set(true))) waitFor(done::get);
    }

    /** Whether a job of this JobIntentService is waiting to run. */
    protected boolean pending(Class<?> service) {
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    /** Keeps the executor's threads busy, so that work queued next waits until the latch is counted down. */
    protected static CountDownLatch hold(Executor executor, int threads) {
        CountDownLatch latch = new CountDownLatch(1);
        for (int i = 0; i < threads; i++) {
            executor.execute(() -> {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        return latch;
    }

    /** Lets pending work of the main looper, the loaders and the network settle for a while. */
    protected void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static RecyclerView menu(ActivityMain activity) {
        return activity.findViewById(R.id.nav_menu);
    }

    protected static Fragment fragment(ActivityMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the side menu with the toolbar icon and taps the entry with this action. */
    protected void tapMenu(ActivityMain activity, String action) {
        toolbarIcon(activity).performClick();
        int position = -1;
        for (int i = 0; i < activity.mMenu.size(); i++) {
            if (action.equals(activity.mMenu.get(i).getAction())) position = i;
        }
        assertTrue("no menu entry " + action, position >= 0);
        tapRow(menu(activity), position);
    }

    /** The toolbar's navigation icon, which toggles the side menu. */
    protected static View toolbarIcon(ActivityMain activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no toolbar icon");
    }

    /** Taps the row at this position of a list, scrolled into view. */
    protected void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar last shown in this activity, or null. */
    protected static String snackbarText(ActivityMain activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The message of the dialog last shown, or null. */
    protected static String dialogMessage() {
        if (ShadowDialog.getLatestDialog() == null) return null;
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
