/*
 * Builds and posts notifications through NotificationManagerCompat for presentations and for
 * messages, each batch sharing one PendingIntent that reopens ActivityMain with an action extra.
 * Each notification's id is the item's own id, so posting the same presentation or message again
 * replaces its earlier notification rather than adding another.
 */
package com.zennetia.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zennetia.ActivityMain;
import com.zennetia.constants.Const;
import com.zennetia.domain.Message;
import com.zennetia.domain.Presentation;
import com.zennetia.system.AppContext;

import java.util.List;

/**
 * <h1>Notification helper</h1>
 * Posts agenda reminders and new messages on the {@link Const#CHANNEL_NOTITIFICATIONS} channel.
 * Tapping one opens ActivityMain on the "agenda" or "messages" menu entry (extra EXTRA_ACTION).
 */
public final class NotificationHelper {

    /**
     * Separate request codes keep the two PendingIntents apart, because intents differing only in
     * extras match, and with FLAG_UPDATE_CURRENT an equal code would make the second kind
     * overwrite the first one's action.
     */
    private static final int REQUEST_AGENDA = 1;
    private static final int REQUEST_MESSAGES = 2;

    public NotificationHelper() {
        super();
    }

    /**
     * One notification per presentation, with its id: title and start time.
     */
    public static void showNotifications(@NonNull final Context context,
                                         @Nullable final List<Presentation> presentations) {
        if (Utils.isNullOrEmpty(presentations)) return;
        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Built once and shared by every notification of the batch, since all of them open the
        // agenda.
        final PendingIntent intent = obtainIntent(context, "agenda", REQUEST_AGENDA);
        for (Presentation presentation : presentations) {
            manager.notify(presentation.getPresentationId(), new NotificationCompat.Builder(context, Const.CHANNEL_NOTITIFICATIONS)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(presentation.getPresTitle())
                    .setContentText(presentation.getPresStartTime())
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .build());
        }
    }

    /**
     * One notification per message, with its id: title and text in the UI language.
     */
    public static void showNotificationsMessages(@NonNull final Context context,
                                                 @Nullable final Message[] messages) {
        if (messages == null || messages.length == 0) return;
        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        final PendingIntent intent = obtainIntent(context, "messages", REQUEST_MESSAGES);
        // The locale is read once per call, so every message of one batch uses the same language.
        final boolean italian = AppContext.isItalianLocale();
        for (Message message : messages) {
            // The same text feeds the collapsed line and the BigTextStyle expanded view, so a long
            // message can be read in full when expanded.
            final String text = italian ? message.getMessageIt() : message.getMessageEn();
            manager.notify(message.getId(), new NotificationCompat.Builder(context, Const.CHANNEL_NOTITIFICATIONS)
                    .setSmallIcon(android.R.drawable.ic_dialog_email)
                    .setContentTitle(italian ? message.getTitleIt() : message.getTitleEn())
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .build());
        }
    }

    /**
     * A request code per action, so the two kinds keep their own extra.
     */
    @NonNull
    private static PendingIntent obtainIntent(@NonNull final Context context, @NonNull final String action,
                                              final int requestCode) {
        final Intent intent = new Intent(context, ActivityMain.class);
        intent.putExtra(Const.EXTRA_ACTION, action);
        // NEW_TASK lets the activity start from a notification, outside any activity, and
        // CLEAR_TOP brings an existing ActivityMain forward by clearing activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT puts this action into the extra of an existing matching
        // PendingIntent rather than keeping the old one.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
