/*
 * Gson fills the message list from the JSON key MESSAGES. getMessagesArray turns that list into a
 * Message array through Utils.toArray for callers that need an array.
 */
package com.zennetia.domain.response;

import com.google.gson.annotations.SerializedName;
import com.zennetia.domain.Message;
import com.zennetia.utils.Utils;

import java.util.List;

public class ResponseMessages {

	@SerializedName("MESSAGES")
	private List<Message> mMessages;

	public List<Message> getMessages(){
		return mMessages;
	}

	public Message[] getMessagesArray() {
		return Utils.toArray(mMessages, Message.class);
	}
}
