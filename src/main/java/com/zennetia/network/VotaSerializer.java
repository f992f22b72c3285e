/*
 * Gson deserializer that fills a ResponseVota from three optional arrays, deserializing each
 * element through the context as Vota, Question or Answer and appending it in array order. The
 * root must be a JSON object, since getAsJsonObject throws otherwise.
 */
package com.zennetia.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zennetia.domain.Answer;
import com.zennetia.domain.Question;
import com.zennetia.domain.Vota;
import com.zennetia.domain.response.ResponseVota;

import java.lang.reflect.Type;

/**
 * Builds a ResponseVota from {"VOTA":[..],"QUESTIONS":[..],"ANSWERS":[..]}; a missing list
 * stays empty.
 */
public class VotaSerializer implements JsonDeserializer<ResponseVota> {

    private static final String VOTA = "VOTA";
    private static final String QUESTIONS = "QUESTIONS";
    private static final String ANSWERS = "ANSWERS";

    @Override
    public ResponseVota deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
        final ResponseVota response = new ResponseVota();
        final JsonObject object = json.getAsJsonObject();
        // Only an absent key is skipped, and a present key must hold an array.
        if (object.has(VOTA)) {
            for (JsonElement element : object.getAsJsonArray(VOTA)) {
                // Going through context.deserialize means any adapter registered for Vota applies
                // here, and elements are appended one by one with the singular append methods,
                // unlike the list appends VotaLoader uses.
                response.appendVota(context.deserialize(element, Vota.class));
            }
        }
        if (object.has(QUESTIONS)) {
            for (JsonElement element : object.getAsJsonArray(QUESTIONS)) {
                response.appendQuestion(context.deserialize(element, Question.class));
            }
        }
        if (object.has(ANSWERS)) {
            for (JsonElement element : object.getAsJsonArray(ANSWERS)) {
                response.appendAnswer(context.deserialize(element, Answer.class));
            }
        }
        return response;
    }
}
