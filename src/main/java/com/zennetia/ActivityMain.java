/*
 * Hosts the main screen: a left sliding menu whose entries come from a server, and a fragment
 * container that shows the screen chosen in it. At startup a worker fetches the menu, saves its
 * header image URL and entries, picks the entry to open from the launch intent's action (or else
 * the first entry), and hands that entry to the UI handler, which opens it. Separately, MenuLoader
 * delivers the list shown in the menu; onLoadFinished sizes the rows to fill the screen and
 * reopens the remembered position. Fragments report events through onObjectsReceived, which opens
 * detail, Q&A, voting and search screens or reloads the menu after login.
 */
package com.zennetia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zennetia.activity.BaseWorkerActivity;
import com.zennetia.constants.Const;
import com.zennetia.domain.ItemMenu;
import com.zennetia.domain.SearchResult;
import com.zennetia.domain.Symposium;
import com.zennetia.domain.response.ResponseMenu;
import com.zennetia.fragment.DocumentsFragment;
import com.zennetia.fragment.FragmentLogin;
import com.zennetia.fragment.FragmentLogout;
import com.zennetia.fragment.MessagesFragment;
import com.zennetia.fragment.MyAgendaFragment;
import com.zennetia.fragment.PresentationFragment;
import com.zennetia.fragment.QaFragment;
import com.zennetia.fragment.ScientificProgramFragment;
import com.zennetia.fragment.SearchResultsFragment;
import com.zennetia.fragment.VotaFragment;
import com.zennetia.fragment.WebFragment;
import com.zennetia.fragment.WebFragmentMap;
import com.zennetia.interfaces.OnBackPressListener;
import com.zennetia.loader.MenuLoader;
import com.zennetia.network.Api;
import com.zennetia.provider.Provider;
import com.zennetia.system.AppContext;
import com.zennetia.utils.DomainHelper;
import com.zennetia.utils.UiUtils;
import com.zennetia.utils.Utils;
import com.zennetia.views.ViewMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class ActivityMain extends BaseWorkerActivity implements LoaderManager.LoaderCallbacks<List<ItemMenu>> {

    /**
     * Bundle key under which the highlighted menu index survives recreation; onCreate reads it
     * back.
     */
    private static final String STATE_MENU_POSITION = "menu_position";

    /**
     * Preferences file named by Constants.APP_DB; here it is only read, for the menu header image
     * URL that the worker stores.
     */
    private SharedPreferences    memory;
    /**
     * Header image at the top of the sliding menu, filled by Glide in onLoadFinished.
     */
    private ImageView            mImage;
    private RecyclerView         mMenuRecyclerView;
    private SlidingMenu          slidingMenu;
    /**
     * Текущий активный элемент бокового меню
     */
    int                                  mMenuPosition;
    private RecyclerView.Adapter         adapter;
    /**
     * Posts work to the looper from getWorkerLooper; its results reach the activity through the
     * UiHandler built with it.
     */
    private WorkerHandler                mWorkerHandler;
    /**
     * Entries currently shown in the side menu; they are replaced on every loader result and
     * cleared on reset, and each entry's active flag decides which row is highlighted.
     */
    final List<ItemMenu> mMenu = new ArrayList<>();
    /**
     * Row height in pixels given to each newly created row view; it starts at Const.DP_48 and is
     * recomputed from the screen height when the loader delivers entries.
     */
    int mItemHeight = Const.DP_48;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_MENU_POSITION, mMenuPosition);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {

        // The Italian locale is set as the default and pushed into the resources before
        // super.onCreate, so resources resolved from here on use it.
        final Locale locale = new Locale("it");
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        super.onCreate(savedInstanceState);

        // The UI handler is created first because the worker handler needs it to post its results.
        final UiHandler uihandler = new UiHandler(this);
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), uihandler);

        setContentView(R.layout.activity_main);
        memory = getApplicationContext().getSharedPreferences(Constants.APP_DB, Context.MODE_PRIVATE);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.background_main));
        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.background_main));

        // Restores the highlighted entry after recreation; a fresh start uses index 0, so the
        // loader reopens the first entry.
        mMenuPosition = Utils.getInteger(savedInstanceState, STATE_MENU_POSITION, 0);

        // The result arrives in onLoadFinished, which fills mMenu and reopens mMenuPosition.
        LoaderManager.getInstance(this).initLoader(R.id.code_menu_loader, null, this);

        slidingMenu = new SlidingMenu(this);

        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setBehindWidth(Utils.convertDpToPixel(250F));
        slidingMenu.setShadowWidth(Const.DP_8);

        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        final View menu = View.inflate(this, R.layout.menu, null);
        mImage = menu.findViewById(R.id.image);
        mMenuRecyclerView = menu.findViewById(R.id.nav_menu);
        slidingMenu.setMenu(menu);

        // Must run before any openMenuItem call, because that method ends by notifying this
        // adapter.
        settingMenu(mMenuRecyclerView);

        toolbar.setNavigationOnClickListener(v -> slidingMenu.toggle());

        // Asks the worker to fetch the menu; the intent extra EXTRA_ACTION, when present, names
        // the action of the entry to open, e.g. "map" opens the entry whose action is map instead
        // of the first one.
        mWorkerHandler.loadMenu(Utils.getString(getIntent(), "EXTRA_ACTION"));
    }

    /**
     * Настройка бокового меню
     *
     * @param recyclerView view бокового меню
     */
    private void settingMenu(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);

        adapter = new RecyclerView.Adapter() {

            class ViewHolder extends RecyclerView.ViewHolder {
                ViewHolder(View itemView) {
                    super(itemView);
                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
                // A row receives the current mItemHeight only when its view is created, which is
                // why onLoadFinished clears the recycled pool after changing the height.
                return  new ViewHolder(
                        UiUtils.applyRecyclerViewParams(
                                new ViewMenuItem(viewGroup.getContext()),
                                        mItemHeight));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // The highlight is the row's activated state, which mirrors the active flag set by
                // openMenuItem.
                holder.itemView.setActivated(mMenu.get(position).isActive());
                ((ViewMenuItem) holder.itemView).setText(mMenu.get(position).getTitleEn());
                holder.itemView.setOnClickListener((View view) -> {
                    // A tap records the position, toggles the sliding menu (closing it after the
                    // tap), then opens the entry.
                    mMenuPosition = position;
                    callMenu(null);

                    // The bounds check turns a position past the current list into a null entry,
                    // which only clears the highlight.
                    ItemMenu itemMenu = position < mMenu.size() ? mMenu.get(position) : null;
                    openMenuItem(itemMenu);
                });
            }

            @Override
            public int getItemCount() {
                return mMenu.size();
            }
        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * Открывает выбранный элемент бокового меню
     *
     * @param itemMenu element
     */
    final void openMenuItem(@Nullable ItemMenu itemMenu) {
        // All highlights are cleared before the new entry is marked.
        if (!Utils.isNullOrEmpty(mMenu)) {
            for (ItemMenu menu : mMenu) {
                menu.setActive(false);
            }
        }

        if (itemMenu != null) {
            itemMenu.setActive(true);
            // The worker hands over its own copy of the entry, so the listed entry at the opened
            // position is highlighted too.
            if (mMenuPosition >= 0 && mMenuPosition < mMenu.size()) mMenu.get(mMenuPosition).setActive(true);

            // Known actions open fixed screens; any other action is treated as a web page given by
            // the entry's link.
            switch (itemMenu.getAction()) {
                case "messages":
                    startFragmentSimple(MessagesFragment.newInstance());
                    break;
                case "documents":
                    startFragmentSimple(DocumentsFragment.newInstance());
                    break;
                case "agenda":
                    startFragmentSimple(MyAgendaFragment.newInstance());
                    break;
                case "sciprog":
                    startFragmentSimple(ScientificProgramFragment.newInstance());
                    break;
                case "map":
                    final String urlm = itemMenu.getLink();
                    // An empty or invalid link opens nothing, although the highlight still moves
                    // to this entry.
                    if (!TextUtils.isEmpty(urlm) && URLUtil.isValidUrl(urlm)) {
                        final Fragment fragment = getFragmentFromContainer();
                        // A map page that is already showing just loads the new URL; otherwise the
                        // whole back stack is popped before the map fragment is started.
                        if (fragment instanceof WebFragmentMap) {
                            ((WebFragmentMap) fragment).openUrl(urlm);
                        } else {
                            popBackStackAll();
                            startFragmentSimple(WebFragmentMap.newInstance(urlm), false);
                        }
                    }
                    break;
                case "login":
                    startFragmentSimple(FragmentLogin.newInstance());
                    break;
                case "logout":
                    startFragmentSimple(FragmentLogout.newInstance());
                    break;
                default:
                    final String url = itemMenu.getLink();
                    // Same reuse rule for ordinary web entries: an open WebFragment loads the URL,
                    // otherwise the back stack is emptied and a new one is started.
                    if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
                        final Fragment fragment = getFragmentFromContainer();
                        if (fragment instanceof WebFragment) {
                            ((WebFragment) fragment).openUrl(url);
                        } else {
                            popBackStackAll();
                            startFragmentSimple(WebFragment.newInstance(url), false);
                        }
                    }
                    break;
            }
        }

        // Redraws the rows so their activated state follows the new flags; this also runs for a
        // null entry, which leaves no row highlighted.
        adapter.notifyDataSetChanged();
    }

    public void callMenu(View view) {
        slidingMenu.toggle();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sliding menu, then lets the visible fragment consume the
        // press, then pops one back-stack entry, and only with an empty stack falls through to the
        // default handling.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
        else {
            final FragmentManager manager = getSupportFragmentManager();
            final Fragment fragment = getFragmentFromContainer();

            boolean isHandling = fragment instanceof OnBackPressListener
                    && ((OnBackPressListener) fragment).onBackPressed();

            if (!isHandling) {
                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                }
                else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.container;
    }

    @NonNull
    @Override
    public Loader<List<ItemMenu>> onCreateLoader(int id, Bundle args) {
        return new MenuLoader();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ItemMenu>> loader, List<ItemMenu> data) {
        // The list is emptied even when the loader returns nothing, so an empty result leaves an
        // empty menu.
        mMenu.clear();
        // Loads the URL saved by the worker under MEMORY_IMG_MENU; a missing key gives an empty
        // string, and a failed load shows a transparent image.
        Glide.with(this)
                .load(memory.getString(Constants.MEMORY_IMG_MENU, ""))
                .error(R.color.transparent)
                .into(mImage);

        if (!Utils.isNullOrEmpty(data)) {
            final Point size = UiUtils.getDisplaySize(this);
            // The rows share the screen height left after the status bar and a 140 dp block: with
            // size.y 1920, a 72 px status bar, 420 px from convertDpToPixel(140F) and 7 entries,
            // each row is (1920 - 72 - 420) / 7 = 204 px.
            mItemHeight = (int)
                    ((float) (size.y - UiUtils.getStatusBarHeight(this) - Utils.convertDpToPixel(140F))
                            / (float) data.size());
            // Drops pooled rows so that none keeps the previous height.
            mMenuRecyclerView.getRecycledViewPool().clear();
            mMenu.addAll(data);
        }

        // Reopens the remembered entry, either the restored index or the one last opened by the
        // worker; an index past the new list opens nothing.
        if (mMenuPosition >= 0 && mMenuPosition < mMenu.size()) {
            for (ItemMenu menu : mMenu) {
                menu.setActive(false);
            }

            mMenu.get(mMenuPosition).setActive(true);
            openMenuItem(mMenu.get(mMenuPosition));
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onObjectsReceived(int code, Object... objects) {
        // Dispatches events by code; any code not listed here goes to the superclass.
        switch (code) {
            case R.id.code_popbackstack:
                onBackPressed();
                break;

            case R.id.code_search:
                SearchResult searchResult = Utils.getFromArray(objects, 0);
                if (searchResult != null) {
                    // The result's text is shown as a message before its results screen opens.
                    showMessage(searchResult.toString());
                    startFragmentSimple(SearchResultsFragment.newInstance(searchResult));
                }
                break;

            case R.id.code_symposium_clicked: {
                final Symposium symposium = Utils.getFromArray(objects, 0);

                if(symposium != null) {
                    startFragmentSimple(PresentationFragment.newInstance(symposium), true);
                }

            } break;

            case R.id.code_logged_in:
                // ask for menu (again)
                mWorkerHandler.loadMenu(null);
                break;

            case R.id.code_start_qa: {
                final Symposium symposium = Utils.getFromArray(objects, 0);

                if(symposium != null) {
                    startFragmentSimple(QaFragment.newInstance(symposium), true);
                }

            } break;

            case R.id.code_start_vota: {
                final Symposium symposium = Utils.getFromArray(objects, 0);

                if(symposium != null) {
                    startFragmentSimple(VotaFragment.newInstance(symposium), true);
                }

            } break;

            case R.id.code_send_quesion:
                // question sent -> quit fragment
                onBackPressed();
                // A missing first object counts as false, so no dialog appears; either way the
                // question fragment has already been left by the back press above.
                final Boolean ok = Utils.getFromArray(objects, 0, false);

                if(ok) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.thank_you)
                            .setMessage(R.string.Your_question_was_sent)
                            .setPositiveButton(R.string.close, null)
                            .create()
                            .show();
                }
                break;

            default:
                super.onObjectsReceived(code, objects);
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<ItemMenu>> loader) {
        // Empties the list on reset without notifying the adapter.
        mMenu.clear();
    }

    /**
     * Carries the worker's chosen entry back to the activity: the index travels in arg1 and the
     * entry in obj.
     */
    private final static class UiHandler extends com.zennetia.utils.worker.UiHandler<ActivityMain> {

        private static final int WHAT_OPEN_MENU_ITEM = 0;

        UiHandler(@NonNull ActivityMain uiLayer) {
            super(uiLayer);
        }

        void openMenuItem(@Nullable ItemMenu itemMenu, int position) {
            sendMessage(obtainMessage(WHAT_OPEN_MENU_ITEM, position, -1, itemMenu));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull ActivityMain uiLayer) {
            switch (msg.what) {
                case WHAT_OPEN_MENU_ITEM:
                    // obj holds the chosen entry or null, and arg1 holds its index or -1; -1 keeps
                    // the current mMenuPosition.
                    ItemMenu menu = Utils.cast(msg.obj);
                    // The opened entry's position is what onLoadFinished reopens when the stored
                    // menu reloads.
                    if (msg.arg1 >= 0) uiLayer.mMenuPosition = msg.arg1;
                    // A null entry still passes through openMenuItem, which then only clears the
                    // highlight.
                    uiLayer.openMenuItem(menu);
                    break;
            }
        }
    }

    /**
     * Fetches the menu on the worker looper and reports the entry to open through the UiHandler.
     */
    private final static class WorkerHandler extends com.zennetia.utils.worker.WorkerHandler<UiHandler> {

        private static final int WHAT_LOAD_MENU = 0;

        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        /**
         * A null or empty action selects the first entry of the response.
         */
        void loadMenu(@Nullable String actionForOpen) {
            sendMessage(obtainMessage(WHAT_LOAD_MENU, actionForOpen));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull UiHandler uiHandler) throws Exception {
            switch (msg.what) {
                case WHAT_LOAD_MENU:
                    String action = Utils.cast(msg.obj);
                    ItemMenu itemForOpen = null;
                    int position = -1;

                    final Api.Common common = Api.createService(Api.Common.class);
                    // execute() blocks until the response arrives, which is why this runs on the
                    // worker looper rather than the main thread.
                    final Response<ResponseMenu> response = common.getMenu().execute();
                    if (response != null) {
                        final ResponseMenu responseMenu = response.body();
                        if (responseMenu != null) {
                            SharedPreferences memory = AppContext.getApplicationContext()
                                    .getSharedPreferences(Constants.APP_DB, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = memory.edit();
                            // The header image URL is stored even when the entry list is empty;
                            // onLoadFinished reads it back.
                            editor.putString(Constants.MEMORY_IMG_MENU, responseMenu.getImgMenu());
                            editor.apply();

                            // Stored entries are replaced only by a non-empty list, so an empty
                            // response keeps the previous menu rows.
                            if (!Utils.isNullOrEmpty(responseMenu.getMenus())) {
                                DomainHelper.delete(Provider.CONTENT_MENU);
                                DomainHelper.insert(Provider.CONTENT_MENU, responseMenu.getMenus());
                            }

                            // search item for open
                            if (!TextUtils.isEmpty(action)) {
                                for (ItemMenu item : responseMenu.getMenus()) {
                                    // Matching ignores case, so the action "MAP" selects the entry
                                    // whose action is "map"; the first match wins.
                                    if (action.equalsIgnoreCase(item.getAction())) {
                                        itemForOpen = item;
                                        break;
                                    }
                                }
                            }

                            // Without a match, the first entry is opened.
                            if (itemForOpen == null && !responseMenu.getMenus().isEmpty()) {
                                itemForOpen = responseMenu.getMenus().get(0);
                            }
                            // indexOf gives -1 when no entry was picked, which tells the UI
                            // handler to keep its current position.
                            position = responseMenu.getMenus().indexOf(itemForOpen);

                        }
                    }

                    // Reached with a null entry and -1 when the response or its body is null.
                    uiHandler.openMenuItem(itemForOpen, position);
                    break;
            }
        }
    }
}
