/*
 * Mutable holder for a single User, which is null until setUser is called.
 */
package com.zennetia.domain.response;

import com.zennetia.domain.User;

public class ResponseUser {
	private User mUser;

	public User getUser() {
		return mUser;
	}

	public void setUser(User mUser) {
		this.mUser = mUser;
	}
}
