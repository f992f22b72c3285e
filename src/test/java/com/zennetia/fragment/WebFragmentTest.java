/*
 * Opens the web screens from the menu and checks the address each one loads. It also checks how
 * `WebFragment` swaps its page for a no-internet view when the network goes, and reloads the page
 * when the network returns. Connectivity is set through Robolectric's `ShadowConnectivityManager`,
 * and the page is read through `ShadowWebView`, which records the last loaded address and a
 * history. The helpers read from the fragment's view, so the screen must exist first.
 */
package com.zennetia.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.zennetia.ActivityMain;
import com.zennetia.AppTest;
import com.zennetia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class WebFragmentTest extends AppTest {

    /**
     * The address the web entry loads, and the one that is loaded again when the network comes
     * back.
     */
    private static final String INFO = "http://api-server.example/pages/info.html";

    @Test
    public void webEntryLoadsItsLinkAndIsReusedShowingNoInternetOffline() {
        ActivityMain activity = start(null);
        tapMenu(activity, "web");
        waitFor(() -> fragment(activity) instanceof WebFragment);
        Fragment web = fragment(activity);
        // Online, the page container is shown and the no-internet view is hidden.
        assertEquals(INFO, webView(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(web, R.id.swipe_container));
        assertEquals(View.INVISIBLE, visibility(web, R.id.no_internet));

        // Tapping the entry again while offline keeps the same fragment instance, as `assertSame`
        // checks, and only swaps which view is visible.
        connectivity().setActiveNetworkInfo(null);
        tapMenu(activity, "web");
        assertSame(web, fragment(activity));
        assertEquals(View.VISIBLE, visibility(web, R.id.no_internet));
        assertEquals(View.INVISIBLE, visibility(web, R.id.swipe_container));
    }

    @Test
    public void mapEntryLoadsItsLink() {
        ActivityMain activity = start(null);
        tapMenu(activity, "map");
        waitFor(() -> fragment(activity) instanceof WebFragmentMap);
        assertEquals("http://api-server.example/pages/map.html", webView(fragment(activity)).getLastLoadedUrl());
    }

    @Test
    public void connectivityChangeSwapsNoInternetViewAfterDebounceAndReloadsWhenBack() {
        // Starting with the "web" action opens `WebFragment` directly.
        ActivityMain activity = start("web");
        waitFor(() -> fragment(activity) instanceof WebFragment);
        Fragment web = fragment(activity);
        // The user followed a link on the page.
        webView(web).pushEntryToHistory(INFO);
        webView(web).pushEntryToHistory("http://api-server.example/pages/sponsors.html");
        // The online `NetworkInfo` is saved before going offline, so the same object can be
        // restored later.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // The broadcast takes effect after 400 ms: at 399 ms nothing has changed, and one more
        // millisecond brings up the no-internet view.
        connectivity().setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        looper.idleFor(Duration.ofMillis(399));
        assertEquals(View.INVISIBLE, visibility(web, R.id.no_internet));
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, visibility(web, R.id.no_internet));
        assertEquals(View.INVISIBLE, visibility(web, R.id.swipe_container));

        // Back online, the page is shown again after the full 400 ms.
        connectivity().setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        looper.idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, visibility(web, R.id.no_internet));
        assertEquals(View.VISIBLE, visibility(web, R.id.swipe_container));
        // Reloaded: the link is loaded again on a cleared history.
        assertEquals(INFO, webView(web).getLastLoadedUrl());
        assertFalse(((WebView) web.getView().findViewById(R.id.web_view)).canGoBack());
    }

    /**
     * Shadow of the app's ConnectivityManager, used to set or clear the active network.
     */
    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static ShadowWebView webView(Fragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.web_view));
    }

    private static int visibility(Fragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility();
    }
}
