/*
 * Start runner, not a test: it starts the app under Robolectric (the phone here) against the
 * congress server stand-in, as the launcher would. Run it alone with
 *   mvn -B -ntp test -Dtest=AppStart [-Daction=documents]
 * (the action is the menu action passed as EXTRA_ACTION). It prints the menu entries, the open
 * screen and its rows, and writes target/screen.txt, target/screenshot.png and
 * target/screenshot-menu.png. Its name matches no Surefire default pattern, so a plain test run
 * leaves it out.
 */
package com.zennetia.stubs.server;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.UncachedSpiceService;
import com.zennetia.ActivityMain;
import com.zennetia.R;
import com.zennetia.system.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    private final StringBuilder mScreen = new StringBuilder();

    @Test
    public void start() throws Exception {
        CongressServer server = new CongressServer();
        int port = server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, ActivityMain.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Surefire hands an unset mapped property over as "${action}" or "".
            String action = System.getProperty("action", "");
            if (!action.isEmpty() && !action.startsWith("${")) {
                intent.putExtra("EXTRA_ACTION", action);
            }
            print("Server stand-in on 127.0.0.1:" + port + ", EXTRA_ACTION=" + intent.getStringExtra("EXTRA_ACTION"));
            bindSpiceService(RuntimeEnvironment.getApplication());
            deliverCallbacksOnMainThread();
            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();

            // Waits up to about 15 s for the menu and the open screen's rows, then half a second more.
            for (int settled = 0, i = 0; i < 150 && settled < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                runScheduledJobs(app);
                Thread.sleep(100);
                settled = isFilled(activity) ? settled + 1 : 0;
            }
            shadowOf(Looper.getMainLooper()).idle();

            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            print("Screen: " + (fragment == null ? "none" : fragment.getClass().getSimpleName()));
            if (fragment != null && fragment.getView() != null) {
                describe(fragment.getView(), "  ");
            }
            screenshot(activity, "target/screenshot.png");

            activity.callMenu(null);
            // The menu image loads once the menu is laid out.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            print("Menu:");
            describe(activity.findViewById(R.id.nav_menu), "  ");
            screenshot(activity, "target/screenshot-menu.png");
            activity.callMenu(null);
            shadowOf(Looper.getMainLooper()).idle();

            print("Requests received by the stand-in:");
            for (String target : server.requests()) {
                print("  " + target);
            }
            Files.write(new File("target/screen.txt").toPath(), mScreen.toString().getBytes(StandardCharsets.UTF_8));
            // An empty list can be right (a fresh agenda), so only the menu and the open screen must be there.
            RecyclerView menu = activity.findViewById(R.id.nav_menu);
            assertTrue("no menu from the stand-in", menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
            assertTrue("no screen opened", fragment != null);
        } finally {
            server.stop();
        }
    }

    /** The menu holds entries and the open screen's list, if it has one, holds rows. */
    private static boolean isFilled(ActivityMain activity) {
        RecyclerView menu = activity.findViewById(R.id.nav_menu);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (menu == null || menu.getAdapter() == null || menu.getAdapter().getItemCount() == 0
                || fragment == null || fragment.getView() == null) {
            return false;
        }
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        return list == null || (list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    /**
     * Makes binding RoboSpice's service (BaseActivity does) hand over the service's binder, the
     * system's part that Robolectric leaves undone.
     */
    public static void bindSpiceService(Application app) {
        Service service = Robolectric.buildService(UncachedSpiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UncachedSpiceService.class),
                service.onBind(new Intent(app, UncachedSpiceService.class)));
    }

    /**
     * Gives the app's Retrofit the main-thread callback executor that it takes on a phone (its
     * Android platform); on a JVM it takes its Java platform, which runs callbacks on OkHttp's
     * threads, where the app's screens may not be touched.
     */
    public static void deliverCallbacksOnMainThread() throws Exception {
        Field field = AppContext.class.getDeclaredField("mRetrofit");
        field.setAccessible(true);
        Handler main = new Handler(Looper.getMainLooper());
        field.set(AppContext.getInstance(), AppContext.getRetrofit().newBuilder().callbackExecutor(main::post).build());
    }

    /**
     * Runs the background jobs the app enqueued (the system's part, which Robolectric leaves
     * undone): each JobIntentService gets a fresh instance and its work runs here.
     */
    @SuppressWarnings("unchecked")
    public static void runScheduledJobs(Context app) {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
            scheduler.cancel(job.getId());
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(job.getService().getClassName());
                Service service = Robolectric.buildService(type).create().get();
                Method work = type.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                work.invoke(service, new Intent());
            } catch (Exception e) {
                System.out.println("Job " + job.getService().getShortClassName() + " failed: " + e);
            }
        }
    }

    /** Prints each list row's texts on one line, a web view's address and any other shown text. */
    private void describe(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            print(indent + "list (" + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " rows):");
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                print(indent + "  " + String.join(" | ", texts));
            }
        } else if (view instanceof WebView) {
            print(indent + "web page: " + ((WebView) view).getUrl());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                print(indent + "text: " + text.toString().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void collectTexts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private void screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("Screenshot: " + path + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    private void print(String line) {
        System.out.println(line);
        mScreen.append(line).append('\n');
    }
}
