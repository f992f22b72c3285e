/*
 * Gson fills the symposium list from the JSON key SYMPO. getSympoArray turns that list into a
 * Symposium array through Utils.toArray for callers that need an array.
 */
package com.zennetia.domain.response;

import com.google.gson.annotations.SerializedName;
import com.zennetia.domain.Symposium;
import com.zennetia.utils.Utils;

import java.util.List;

public class ResponseSympoList {

	@SerializedName("SYMPO")
	private List<Symposium> mSympoList;

	public List<Symposium> getSympoList(){
		return mSympoList;
	}

	public Symposium[] getSympoArray() {
		return Utils.toArray(mSympoList, Symposium.class);
	}
}
