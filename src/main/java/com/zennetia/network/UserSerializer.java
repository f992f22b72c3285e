/*
 * Gson deserializer for the login reply that sets the user only when the root is an object holding
 * a USER object. Any other shape, such as an error reply or a non-object root, yields a
 * ResponseUser with no user.
 */
package com.zennetia.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zennetia.domain.User;
import com.zennetia.domain.response.ResponseUser;

import java.lang.reflect.Type;

/**
 * Reads the login answer: {"USER":{..}} gives the user, {"error":..} (no USER) leaves it null.
 */
public class UserSerializer implements JsonDeserializer<ResponseUser> {

    private static final String USER = "USER";

    @Override
    public ResponseUser deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
        final ResponseUser response = new ResponseUser();
        final JsonElement user = json.isJsonObject() ? json.getAsJsonObject().get(USER) : null;
        if (user != null && user.isJsonObject()) {
            // The nested object goes back through the context, so User is read by whatever adapter
            // Gson has for it.
            response.setUser(context.<User>deserialize(user, User.class));
        }
        return response;
    }
}
