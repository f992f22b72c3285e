/*
 * Gson fills the date list from the JSON key DATE_SYMPO, and getDates returns that same list, or
 * null when the key was absent.
 */
package com.zennetia.domain.response;

import com.google.gson.annotations.SerializedName;
import com.zennetia.domain.Date;

import java.util.List;

public class ResponseDate {

	@SerializedName("DATE_SYMPO")
	private List<Date> mDates;

	public List<Date> getDates(){
		return mDates;
	}

}
