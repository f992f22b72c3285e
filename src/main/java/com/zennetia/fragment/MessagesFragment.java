/*
 * Shows the stored messages and starts the message service each time its view is created. The list
 * comes from a MessagesLoader whose results replace the adapter data in onLoadFinished, and the
 * back button asks the parent to pop the back stack. A WorkerHandler and UiHandler pair is built
 * in onCreate and released in onCleanUp. It can look up or download a document on the worker
 * looper and open it as a PDF, reporting each step back to the fragment as a message.
 */
package com.zennetia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.R;
import com.zennetia.adapter.MessagesAdapter;
import com.zennetia.domain.Document;
import com.zennetia.domain.Message;
import com.zennetia.loader.MessagesLoader;
import com.zennetia.network.Api;
import com.zennetia.system.AppContext;
import com.zennetia.system.GetMessagesService;
import com.zennetia.utils.CleanUtils;
import com.zennetia.utils.Log;
import com.zennetia.utils.Utils;
import com.zennetia.utils.thread_manager.manager.DbThreadPoolManager;
import com.zennetia.views.DividerItemDecoration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

/**
 * Acts as the loader callbacks for the message list and the click listener for the back button.
 */
public class MessagesFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<List<Message>>, View.OnClickListener {

    private MessagesAdapter mAdapter;

    private RecyclerView mRecyclerView;

    /**
     * The worker sends every result through the UI handler it holds.
     */
    private UiHandler mUiHandler;
    private WorkerHandler mWorkerHandler;

    public static MessagesFragment newInstance() {
        Bundle args = new Bundle();

        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_messages;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The UI handler comes first because the worker handler takes it as its reply target.
        mUiHandler = new UiHandler(this);
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));

        mAdapter = new MessagesAdapter();
        view.findViewById(R.id.back).setOnClickListener(this);
        mAdapter.setObjectsReceiver(this);


        mRecyclerView.setAdapter(mAdapter);

        // Starts or reconnects the messages loader, whose results arrive in onLoadFinished.
        getLoaderManager().initLoader(R.id.code_loader_messages, null, this);

        // Started on every view creation, while the list on screen is still filled only through
        // the loader.
        GetMessagesService.start(getApplication(), true);
    }

    @Override
    public void onDestroy() {
        removeFromAskedBefore();
        super.onDestroy();
    }

    @Override
    public Loader<List<Message>> onCreateLoader(int id, Bundle args) {
        // The id and arguments are ignored because only one loader is started here.
        return new MessagesLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<Message>> loader, List<Message> data) {
        // Replaces the whole data set and redraws all rows.
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();

        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);

        DbThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<Message>> loader) {
        // Drops the rows so the adapter keeps nothing from a reset loader.
        mAdapter.clear();
    }

    @Override
    public void onObjectsReceived(final int code, Object... objects) {
        switch (code) {
            // Every code goes to the base class, because this fragment handles none itself.
            default:
                super.onObjectsReceived(code, objects);
                break;
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
        }
    }

    /**
     * Finds or downloads a document on the looper from getWorkerLooper and passes each visible
     * result to the UiHandler.
     */
    private static final class WorkerHandler extends com.zennetia.utils.worker.WorkerHandler<UiHandler> {

        private static final int WHAT_PROCESS_CLICK_DOCUMENT = 0;


        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        /**
         * Queues the document as msg.obj so the work runs on the worker's looper and not on the
         * caller's thread.
         */
        void processClickDocument(@NonNull Document document) {
            sendMessage(obtainMessage(WHAT_PROCESS_CLICK_DOCUMENT, document));
        }

        @Override
        protected void onHandleMessage(android.os.Message msg, @NonNull UiHandler uiHandler) throws Exception {
            switch (msg.what) {
                case WHAT_PROCESS_CLICK_DOCUMENT:

                    // Blocking is turned on before the file work and off at the end of the case,
                    // also when the message has no document.
                    uiHandler.setBlocking(true);
                    Document document = Utils.cast(msg.obj);

                    if (document != null) {
                        File fileToShow = null;
                        File dir = AppContext.getDocumentsDir();
                        try {

                            // A file already in the documents folder under the prepared name is
                            // opened without downloading, and an error in this check is logged and
                            // counts as no file.
                            fileToShow = new File(dir, document.prepareFileName());
                            if (!fileToShow.exists()) {
                                fileToShow = null;
                            }
                        } catch (Exception e) {
                            Log.LOG.toLog(e);
                        }
                        if (fileToShow == null) {
                            InputStream input = null;
                            OutputStream output = null;
                            ResponseBody body = null;
                            try {
                                // A synchronous call on the worker looper. An error response has
                                // no body, so byteStream() throws into the inner catch and the
                                // file counts as not found.
                                body = Api.createService(Api.Common.class).downloadFile(document.getUrl()).execute().body();

                                try {
                                    input = new BufferedInputStream(body.byteStream(), 8192);

                                    // Uses the same folder and name as the cache check, so a
                                    // finished download is reused on the next request.
                                    String outputFileName = AppContext.getDocumentsDir() + File.separator + document.prepareFileName();

                                    output = new FileOutputStream(outputFileName);

                                    // Copies in 1024-byte chunks until read returns -1. For
                                    // example, a 3000-byte body could be written as 1024, 1024 and
                                    // 952 bytes.
                                    byte data[] = new byte[1024];
                                    int count;
                                    while ((count = input.read(data)) != -1) {
                                        output.write(data, 0, count);
                                    }
                                    output.flush();

                                    // Assigned only after the full copy and flush, and the finally
                                    // block relies on it to tell a complete copy from a partial
                                    // one.
                                    fileToShow = new File(outputFileName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    IOUtils.closeQuietly(output);
                                    IOUtils.closeQuietly(input);
                                    // A copy that did not finish is not kept under the name that
                                    // the cache check reuses.
                                    if (fileToShow == null) new File(dir, document.prepareFileName()).delete();
                                }
                            } catch (Exception e) {
                                // Covers failures of the request itself, such as a lost
                                // connection, and fileToShow stays null.
                                e.printStackTrace();
                            } finally {
                                Utils.closeQuietly(body);
                            }
                        }


                        // Opens either the cached or the downloaded file, or else shows a
                        // not-found message.
                        if (fileToShow != null) {
                            uiHandler.openFile(fileToShow);
                        } else {
                            uiHandler.showMessage(R.string.file_not_found);
                        }
                    }


                    uiHandler.setBlocking(false);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Applies worker results to the fragment: opening a file, showing a message or toggling
     * blocking.
     */
    private static final class UiHandler extends com.zennetia.utils.worker.UiHandler<MessagesFragment> {

        private static final int WHAT_OPEN_FILE = 0;
        private static final int WHAT_SHOW_MESSAGE = 1;
        private static final int WHAT_SET_BLOCKING_PROGRESS = 2;

        void openFile(@NonNull File file) {
            sendMessage(obtainMessage(WHAT_OPEN_FILE, file));
        }

        void showMessage(@StringRes int messageRes) {
            // The string resource id goes in arg1, while arg2 is -1 and is not read.
            sendMessage(obtainMessage(WHAT_SHOW_MESSAGE, messageRes, -1));
        }

        void setBlocking(boolean on) {
            // Encodes the flag as 1 or 0 in arg1.
            sendMessage(obtainMessage(WHAT_SET_BLOCKING_PROGRESS, on ? 1 : 0, -1));
        }

        UiHandler(@NonNull MessagesFragment uiLayer) {
            super(uiLayer);
        }

        @Override
        protected void onHandleMessage(android.os.Message msg, @NonNull MessagesFragment uiLayer) {
            switch (msg.what) {
                case WHAT_OPEN_FILE: {

                    File f = Utils.cast(msg.obj);
                    // If the file has vanished since the worker found it, nothing is opened and
                    // nothing is shown.
                    if (f != null && f.exists()) {

                        Intent target = new Intent(Intent.ACTION_VIEW);
                        // Always opened as a PDF through a file URI, and NO_HISTORY keeps the
                        // viewer out of the back stack.
                        target.setDataAndType(Uri.fromFile(f),"application/pdf");
                        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        // If no activity is started, a message is posted back to this same
                        // handler.
                        if (!Utils.startIntent(uiLayer.getActivity(), target)) {
                            showMessage(R.string.application_not_found);
                        }
                    }

                    break;
                }
                case WHAT_SHOW_MESSAGE:

                    // arg1 is a string resource id, which is turned into text before display.
                    uiLayer.showMessage(AppContext.getString(msg.arg1));
                    break;
                case WHAT_SET_BLOCKING_PROGRESS: {
                    boolean enabled = msg.arg1 == 1;

                    // Here blocking only changes the list's enabled state, and no progress view is
                    // touched.
                    Utils.changeEnabled(!enabled, uiLayer.mRecyclerView);

                    break;
                }
                default:
                    break;
            }
        }
    }

}
