/*
 * Loads every stored message in the background and, through BaseLoader, loads again each time
 * CONTENT_MESSAGE changes.
 */
package com.zennetia.loader;

import com.zennetia.domain.Message;
import com.zennetia.provider.Provider;
import com.zennetia.utils.Utils;

import java.util.List;

/**
 * All stored messages, newest first.
 */
public class MessagesLoader extends BaseLoader<List<Message>> {

    public MessagesLoader() {
        super(Provider.CONTENT_MESSAGE);
    }

    @Override
    public List<Message> loadInBackground() {
        // The order follows messageID, not messagedate; for example, ids 7, 5 and 2 come out in
        // that order.
        return Utils.fromCursorList(Message.class, Provider.CONTENT_MESSAGE, null, null, null,
                "messageID DESC");
    }
}
