/*
 * Gson fills the document list from the JSON key DOCUMENTS, and getDocuments returns that same
 * list, or null when the key was absent.
 */
package com.zennetia.domain.response;

import com.google.gson.annotations.SerializedName;
import com.zennetia.domain.Document;

import java.util.List;

public class ResponseDocuments {

	@SerializedName("DOCUMENTS")
	private List<Document> mDocuments;

	public List<Document> getDocuments(){
		return mDocuments;
	}

}
