/*
 * Menu result built by hand rather than by Gson: callers set an image value and add items one at a
 * time. Null items are skipped, and getMenus returns the live backing list, so edits by callers
 * change this object.
 */
package com.zennetia.domain.response;

import androidx.annotation.Nullable;

import com.zennetia.domain.ItemMenu;

import java.util.ArrayList;
import java.util.List;

public class ResponseMenu {

	private String mImgMenu;
	private final List<ItemMenu> mMenus = new ArrayList<>();

	public String getImgMenu() {
		return mImgMenu;
	}

	public void setImgMenu(String imgMenu) {
		this.mImgMenu = imgMenu;
	}

	public List<ItemMenu> getMenus(){
		return mMenus;
	}

	public void addItem(@Nullable ItemMenu item) {
		if (item != null) {
			mMenus.add(item);
		}
	}
}
