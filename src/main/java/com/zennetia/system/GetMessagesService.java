/*
 * Fetches new messages from the server in background work and updates the launcher badge and
 * notifications. Each run can first flag every stored message read. It then reads the highest
 * stored messageID and asks the server only for messages after it. The fetched messages are
 * inserted before the unread count is queried, so the count includes them. Only fetched messages
 * addressed to the current user's id and app group, or to 0, are shown as notifications.
 */
package com.zennetia.system;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zennetia.domain.Message;
import com.zennetia.domain.User;
import com.zennetia.domain.response.ResponseMessages;
import com.zennetia.network.Api;
import com.zennetia.provider.Provider;
import com.zennetia.utils.DomainHelper;
import com.zennetia.utils.NotificationHelper;
import com.zennetia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import retrofit2.Response;

public class GetMessagesService extends JobIntentService {

    /**
     * Enqueues work that loads new messages
     *
     * @param context      any {@link Context} instance
     * @param isMarkReaded is need mark all messages as readed
     */
    public static void start(@NonNull final Context context, final boolean isMarkReaded) {
        Intent intent = new Intent(context, GetMessagesService.class);
        intent.putExtra("mark_readed", isMarkReaded);
        // JobIntentService expects every call for one service class to use the same job id, so the
        // 2 must stay the same for all callers.
        GetMessagesService.enqueueWork(context, GetMessagesService.class, 2, intent);
    }

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        if (Utils.getBoolean(intent, "mark_readed", false)) {
            ContentValues cv = new ContentValues();
            cv.put("readed", 1);
            // A null selection updates every row in the message table, not only rows for the
            // current user.
            AppContext.getContentResolver().update(Provider.CONTENT_MESSAGE, cv, null, null);
        }
        int lastId = 0;
        Cursor cursor = null;
        try {
            // Sorting by messageID descending puts the largest id in the first row. An empty table
            // or a failed query leaves lastId at 0, which is passed to the server unchanged.
            cursor = getContentResolver().query(Provider.CONTENT_MESSAGE,
                    null, null, null, "messageID DESC ");
            if (cursor != null && cursor.moveToFirst()) {
                lastId = Utils.getInteger(cursor, "messageID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(cursor);
        }
        Response<ResponseMessages> res;
        Message[] messages = null;
        try {
            // execute() blocks, which is allowed on this worker thread. On any failure, including
            // a null body, messages stays null and the badge step below still runs.
            res = Api.createService(Api.Common.class).getMessages(lastId).execute();
            //noinspection ConstantConditions
            messages = res.body().getMessagesArray();
            if (messages != null && messages.length > 0) {
                DomainHelper.insert(Provider.CONTENT_MESSAGE, messages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppSettings settings = AppSettings.getInstance();
        User user = settings.getUser();

        // With userId 7 and appGroup 3 this builds "(id_user_app IN (0,7)) AND (app_group IN
        // (0,3)) AND readed=0". The ids are appended as literal ints rather than as selection
        // args.
        StringBuilder sbSelect = new StringBuilder();
        List<Message> filteredMessages = new ArrayList<>();
        // Without a user only unread rows are selected and filteredMessages stays empty, so no
        // notifications are shown.
        if (user != null) {
            int userId = user.getUserId();
            int appGroup = user.getAppGroup();
            // 0 means the message is addressed to all user apps / all app groups
            sbSelect
                    .append('(')
                    .append("id_user_app IN (")
                    .append("0,")
                    .append(userId)
                    .append(')')
                    .append(')');
            sbSelect.append(" AND ");
            sbSelect
                    .append('(')
                    .append("app_group IN (")
                    .append("0,")
                    .append(appGroup)
                    .append(')')
                    .append(')');
            sbSelect.append(" AND ");
            sbSelect
                    .append("readed=0");

            // Applies the same id and group rule as the SQL selection, but in memory, to the batch
            // just fetched.
            if (messages != null) {
                for (Message message : messages) {
                    if (
                            (message.getIdUserApp() == 0 || message.getIdUserApp() == userId)
                                    &&
                                    (message.getAppGroup() == 0 || message.getAppGroup() == appGroup)
                            ) {
                        filteredMessages.add(message);
                    }
                }
            }
        } else {
            sbSelect.append("readed=0");
        }
        Message[] fromDbNew = Utils.fromCursor(Message.class, Provider.CONTENT_MESSAGE,
                null,
                sbSelect.toString(), null,
                null);
        if (fromDbNew != null && fromDbNew.length > 0) {
            // The badge shows the number of unread rows that match the selection.
            ShortcutBadger.applyCount(getApplicationContext(), fromDbNew.length);
            if (!Utils.isNullOrEmpty(filteredMessages)) {
                ContentValues cv = new ContentValues();
                cv.put("readed", 1);
                // Every row is flagged read before the notification is shown, so the next run
                // counts only rows stored after this point.
                AppContext.getContentResolver().update(Provider.CONTENT_MESSAGE, cv, null, null);
                NotificationHelper.showNotificationsMessages(getApplicationContext(), Utils.toArray(filteredMessages, Message.class));
            }
        } else {
            // When no unread rows match, the badge is cleared.
            ShortcutBadger.removeCount(getApplicationContext());
        }
    }
}
