/*
 * Gson deserializer that turns the menu JSON into a ResponseMenu. It reads the menu image URL,
 * then walks the MENU array, skips entries whose active flag is missing, null or not the shown
 * value, and adds an ItemMenu for each remaining entry, built from its English and Italian titles,
 * link and action.
 */
package com.zennetia.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zennetia.Constants;
import com.zennetia.domain.ItemMenu;
import com.zennetia.domain.response.ResponseMenu;

import java.lang.reflect.Type;

/**
 * Builds the side menu from {"API":{"IMGMENU":url,"MENU":[{"title":{"EN":..,"IT":..},"link":..,
 * "action":..,"active":1},..]}}. Only items whose active is VALUE_TO_BE_SHOWN_IN_ACTIVE_PARAM are
 * kept; a missing text becomes empty.
 */
public class MenuSerializer implements JsonDeserializer<ResponseMenu> {

    private static final String IT_PARAM = "IT";
    private static final String ACTION_PARAM = "action";

    @Override
    public ResponseMenu deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
        final ResponseMenu response = new ResponseMenu();
        final JsonObject api = json.getAsJsonObject().getAsJsonObject(Constants.API);
        // Without the API object an empty ResponseMenu is returned instead of failing.
        if (api == null) {
            return response;
        }
        response.setImgMenu(getString(api, Constants.IMG_MENU));

        final JsonArray menu = api.getAsJsonArray(Constants.MENU);
        if (menu != null) {
            for (JsonElement element : menu) {
                // A MENU element that is not an object makes getAsJsonObject throw, which ends
                // deserialization.
                final JsonObject item = element.getAsJsonObject();
                final JsonElement active = item.get(Constants.MENU_ACTIVE_PARAM);
                // getAsInt also accepts a numeric string such as "1", and an entry with active 0
                // is skipped.
                if (active == null || active.isJsonNull()
                        || active.getAsInt() != Constants.VALUE_TO_BE_SHOWN_IN_ACTIVE_PARAM) {
                    continue;
                }
                // title may be absent, in which case getString yields empty text for both
                // languages.
                final JsonObject title = item.getAsJsonObject(Constants.MENU_TITLE_OBJECT);
                response.addItem(new ItemMenu(
                        getString(title, Constants.EN_PARAM),
                        getString(title, IT_PARAM),
                        getString(item, Constants.MENU_LINK_PARAM),
                        getString(item, ACTION_PARAM)));
            }
        }
        return response;
    }

    @NonNull
    private static String getString(@Nullable JsonObject object, @NonNull String key) {
        // A missing object, a missing key and JSON null all collapse to Constants.EMPTY, so every
        // ItemMenu field gets a non-null string.
        final JsonElement element = object != null ? object.get(key) : null;
        return element == null || element.isJsonNull() ? Constants.EMPTY : element.getAsString();
    }
}
