package com.zennetia.loader;

import com.zennetia.domain.ItemMenu;
import com.zennetia.provider.Provider;
import com.zennetia.utils.Utils;

import java.util.List;

/**
 * The side menu's stored entries, in the order they were stored.
 */
public class MenuLoader extends BaseLoader<List<ItemMenu>> {

    public MenuLoader() {
        super(Provider.CONTENT_MENU);
    }

    @Override
    public List<ItemMenu> loadInBackground() {
        return Utils.fromCursorList(ItemMenu.class, Provider.CONTENT_MENU, null, null, null, "_id");
    }
}
