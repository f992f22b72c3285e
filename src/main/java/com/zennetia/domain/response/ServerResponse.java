package com.zennetia.domain.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the send calls: {"status":"ok"} or {"status":"error"}.
 */
public class ServerResponse {

	@SerializedName("status")
	private String mStatus;

	public boolean isOk() {
		return "ok".equals(mStatus);
	}
}
