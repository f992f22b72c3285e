/*
 * Lists the stored documents and opens a chosen one as a PDF, fetching its file first when no
 * local copy exists. The list comes from a DocumentsLoader whose results replace the adapter data.
 * Each time the view is created, a network request fetches the document list, and a database
 * thread replaces the stored document rows with it. A tap arrives from the adapter through
 * onObjectsReceived, is kept in mChoosedDocument and triggers a storage permission request, and
 * only a granted answer passes the document to the WorkerHandler. The worker looks up or downloads
 * the file on its own looper and reports back through UiHandler messages: blocking on, then either
 * open file or show message, then blocking off.
 */
package com.zennetia.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetia.R;
import com.zennetia.adapter.DocumentsAdapter;
import com.zennetia.domain.Document;
import com.zennetia.domain.response.ResponseDocuments;
import com.zennetia.loader.DocumentsLoader;
import com.zennetia.network.Api;
import com.zennetia.provider.Provider;
import com.zennetia.system.AppContext;
import com.zennetia.utils.CleanUtils;
import com.zennetia.utils.DomainHelper;
import com.zennetia.utils.Log;
import com.zennetia.utils.Utils;
import com.zennetia.utils.thread_manager.manager.DbThreadPoolManager;
import com.zennetia.views.DividerItemDecoration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the loader callbacks for the document list and the click listener for the back button,
 * and through onObjectsReceived it receives item taps from the adapter.
 */
public class DocumentsFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<List<Document>>, View.OnClickListener {

    private DocumentsAdapter mAdapter;

    private RecyclerView mRecyclerView;

    private View mFrameProgress;

    /**
     * The document tapped last. It must outlive the asynchronous permission request, because
     * onRequiredPermissionsAnswer reads it from here instead of receiving it, and each new tap
     * overwrites it.
     */
    private Document mChoosedDocument;

    /**
     * Both handlers live from onCreate until onCleanUp, and the worker holds the UI handler so
     * that every result it produces goes back through it.
     */
    private UiHandler mUiHandler;
    private WorkerHandler mWorkerHandler;

    /**
     * The arguments are an empty Bundle, and nothing in this class reads them.
     */
    public static DocumentsFragment newInstance() {
        Bundle args = new Bundle();

        DocumentsFragment fragment = new DocumentsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_documents;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The UI handler is built first because the worker handler's constructor takes it as its
        // reply target.
        mUiHandler = new UiHandler(this);
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), mUiHandler);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));

        mFrameProgress = view.findViewById(R.id.frame_progress);

        mAdapter = new DocumentsAdapter();
        // Only the back button is wired here, and onClick matches it by id.
        view.findViewById(R.id.back).setOnClickListener(this);
        // Item taps reach onObjectsReceived, where the code_document_item_view case handles them.
        mAdapter.setObjectsReceiver(this);


        mRecyclerView.setAdapter(mAdapter);

        // Starts or reconnects the documents loader, whose results arrive in onLoadFinished.
        getLoaderManager().initLoader(R.id.code_loader_documents, null, this);

        // Refreshes the stored documents from the server on every view creation, but the list on
        // screen still comes only from the loader.
        Api.createService(Api.Common.class).getDocuments().
                enqueue(new Callback<ResponseDocuments>() {
                    @Override
                    public void onResponse(Call<ResponseDocuments> call, final Response<ResponseDocuments> response) {
                        // An error answer has no body and, like a failure, leaves the stored
                        // documents as they are.
                        if (response.body() == null) return;
                        try {
                            // The database writes run on the pool's thread, not on the callback's
                            // thread. The delete gets no selection and is followed by inserting
                            // the response's documents, so the stored rows are replaced by the new
                            // list rather than merged with it.
                            DbThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    DomainHelper.delete(Provider.CONTENT_DOCUMENT, null, null);
                                    DomainHelper.insert(Provider.CONTENT_DOCUMENT, Utils.toArray(
                                            response.body().getDocuments(), Document.class
                                    ));
                                }
                            });
                        } catch (Exception e) {
                            // This catch only sees errors thrown while handing the task to the
                            // pool, because an exception inside run() happens on the pool's thread
                            // and never reaches it.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseDocuments> call, Throwable t) {

                    }
                });
    }

    @Override
    public void onDestroy() {
        removeFromAskedBefore();
        super.onDestroy();
    }

    @Override
    public Loader<List<Document>> onCreateLoader(int id, Bundle args) {
        // The loader id and arguments are ignored because this fragment starts only one loader.
        return new DocumentsLoader();
    }

    @Override
    public void onLoadFinished(Loader<List<Document>> loader, List<Document> data) {
        // Replaces the whole adapter data set and redraws every row instead of computing row
        // changes.
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCleanUp() throws Exception {
        super.onCleanUp();

        // Releases both handlers, matching their creation in onCreate.
        CleanUtils.clean(mWorkerHandler);
        CleanUtils.clean(mUiHandler);
    }

    @Override
    public void onLoaderReset(Loader<List<Document>> loader) {
        // Empties the adapter so it keeps no rows from a loader whose data is no longer valid.
        mAdapter.clear();
    }

    @Override
    public void onObjectsReceived(final int code, Object... objects) {
        switch (code) {
            case R.id.code_document_item_view: {

                // The tapped document is expected as the first object. If none is found, the tap
                // is ignored and no permission is asked.
                mChoosedDocument = Utils.getFromArray(objects, 0);
                if (mChoosedDocument != null) {
                    // The answer comes back later in onRequiredPermissionsAnswer, which uses
                    // mChoosedDocument.
                    askPermissions(true);
                }
                break;
            }
            default:
                // Codes not handled here go to the base class.
                super.onObjectsReceived(code, objects);
                break;
        }
    }


    @NonNull
    @Override
    protected String[] getPermissions2Check() {

        // Write access to external storage is the only permission checked before a document is
        // handled.
        return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    }

    @Override
    protected void onRequiredPermissionsAnswer(@NonNull Collection<String> denied) {
        // A denial shows a message and nothing is downloaded. Otherwise the stored document is
        // queued on the worker.
        if (denied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showMessage(R.string.permission_message);
        } else {
            mWorkerHandler.processClickDocument(mChoosedDocument);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                // Asks the parent to pop the back stack instead of doing it here.
                receiveObjectsToParent(R.id.code_popbackstack);
                break;
        }
    }

    /**
     * Runs the find-or-download work for a tapped document on the looper from getWorkerLooper and
     * posts every visible result to the UiHandler.
     */
    private static final class WorkerHandler extends com.zennetia.utils.worker.WorkerHandler<UiHandler> {

        private static final int WHAT_PROCESS_CLICK_DOCUMENT = 0;


        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        /**
         * Queues the document as msg.obj, and onHandleMessage picks it up on the worker's looper,
         * so the caller never blocks.
         */
        void processClickDocument(@NonNull Document document) {
            sendMessage(obtainMessage(WHAT_PROCESS_CLICK_DOCUMENT, document));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull UiHandler uiHandler) throws Exception {
            switch (msg.what) {
                case WHAT_PROCESS_CLICK_DOCUMENT:

                    // Blocking starts before any file work and is ended at the bottom of this
                    // case, even when the message carries no document.
                    uiHandler.setBlocking(true);
                    Document document = Utils.cast(msg.obj);

                    if (document != null) {
                        File fileToShow = null;
                        File dir = AppContext.getDocumentsDir();
                        try {

                            // Cache check: a file with the document's prepared name in the
                            // documents folder is reused as it is, with no download. An exception
                            // here is logged and treated like a missing file.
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
                                // This synchronous call can run here because this code runs on the
                                // worker looper. For an error response body() gives null, so
                                // byteStream() throws into the inner catch and the file is
                                // reported as not found.
                                body = Api.createService(Api.Common.class).downloadFile(document.getUrl()).execute().body();

                                try {
                                    // Reads through an 8192-byte buffer over the body's stream.
                                    input = new BufferedInputStream(body.byteStream(), 8192);

                                    // Built from the same folder and prepared name as the cache
                                    // check, so the next tap on this document finds the file and
                                    // skips the download.
                                    String outputFileName = AppContext.getDocumentsDir() + File.separator + document.prepareFileName();

                                    output = new FileOutputStream(outputFileName);

                                    // Copies in chunks until read returns -1. For example, a
                                    // 2500-byte body could be written as 1024, 1024 and 452 bytes.
                                    byte data[] = new byte[1024];
                                    int count;
                                    while ((count = input.read(data)) != -1) {
                                        output.write(data, 0, count);
                                    }
                                    output.flush();

                                    // Set only after every byte is written and flushed, so a
                                    // non-null fileToShow marks a complete copy for the finally
                                    // block below.
                                    fileToShow = new File(outputFileName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Both streams are closed even when the copy fails, and
                                    // closeQuietly stops a close error from replacing an earlier
                                    // one.
                                    IOUtils.closeQuietly(output);
                                    IOUtils.closeQuietly(input);
                                    // A copy that did not finish is not kept under the name that
                                    // the cache check reuses.
                                    if (fileToShow == null) new File(dir, document.prepareFileName()).delete();
                                }
                            } catch (Exception e) {
                                // Catches failures of the request itself, such as a failed
                                // connection, which leave fileToShow null.
                                e.printStackTrace();
                            } finally {
                                // Closes the response body after both streams, whether or not the
                                // copy worked.
                                Utils.closeQuietly(body);
                            }
                        }


                        // A null here means neither the cache nor the download produced a file.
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
     * Carries results from the worker to the fragment as messages and applies them to the
     * fragment's views.
     */
    private static final class UiHandler extends com.zennetia.utils.worker.UiHandler<DocumentsFragment> {

        /**
         * Message codes, which only need to differ from one another within this handler.
         */
        private static final int WHAT_OPEN_FILE = 0;
        private static final int WHAT_SHOW_MESSAGE = 1;
        private static final int WHAT_SET_BLOCKING_PROGRESS = 2;

        void openFile(@NonNull File file) {
            sendMessage(obtainMessage(WHAT_OPEN_FILE, file));
        }

        void showMessage(@StringRes int messageRes) {
            // The string resource id travels in arg1, while arg2 is set to -1 and never read.
            sendMessage(obtainMessage(WHAT_SHOW_MESSAGE, messageRes, -1));
        }

        void setBlocking(boolean on) {
            // The flag is encoded as 1 or 0 in arg1 and decoded by comparing with 1.
            sendMessage(obtainMessage(WHAT_SET_BLOCKING_PROGRESS, on ? 1 : 0, -1));
        }

        UiHandler(@NonNull DocumentsFragment uiLayer) {
            super(uiLayer);
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull DocumentsFragment uiLayer) {
            switch (msg.what) {
                case WHAT_OPEN_FILE: {

                    File f = Utils.cast(msg.obj);
                    // The file is checked again here, and if it is gone, nothing is opened and no
                    // message is shown.
                    if (f != null && f.exists()) {

                        Intent target = new Intent(Intent.ACTION_VIEW);
                        // Always typed as a PDF and passed as a file URI, whatever the document's
                        // name.
                        target.setDataAndType(Uri.fromFile(f),"application/pdf");
                        // NO_HISTORY keeps the viewer out of the activity back stack once the user
                        // leaves it.
                        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        // When startIntent returns false, a message is posted back to this same
                        // handler instead.
                        if (!Utils.startIntent(uiLayer.getActivity(), target)) {
                            showMessage(R.string.application_not_found);
                        }
                    }

                    break;
                }
                case WHAT_SHOW_MESSAGE:

                    // The resource id in arg1 is resolved to text before the fragment shows it.
                    uiLayer.showMessage(AppContext.getString(msg.arg1));
                    break;
                case WHAT_SET_BLOCKING_PROGRESS: {
                    boolean enabled = msg.arg1 == 1;

                    // While blocking, the progress frame is shown and the list is disabled, and
                    // when blocking ends both are reversed.
                    Utils.changeVisibility(enabled ? View.VISIBLE : View.GONE, uiLayer.mFrameProgress);
                    Utils.changeEnabled(!enabled, uiLayer.mRecyclerView);

                    break;
                }
                default:
                    break;
            }
        }
    }

}
