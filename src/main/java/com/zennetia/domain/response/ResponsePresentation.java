/*
 * Gson fills the presentation list from the JSON key PRES, and getPresentationList returns that
 * same list, or null when the key was absent.
 */
package com.zennetia.domain.response;

import com.google.gson.annotations.SerializedName;
import com.zennetia.domain.Presentation;

import java.util.List;

public class ResponsePresentation {

	@SerializedName("PRES")
	private List<Presentation> mPresentationList;

	public List<Presentation> getPresentationList(){
		return mPresentationList;
	}

}
