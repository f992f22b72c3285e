/*
 * Gathers one symposium's voting data into a ResponseVota by running three provider queries one
 * after another, all bound to the same symposium id. All three content URIs are passed to the base
 * loader.
 */
package com.zennetia.loader;

import com.zennetia.domain.Answer;
import com.zennetia.domain.Question;
import com.zennetia.domain.Vota;
import com.zennetia.domain.response.ResponseVota;
import com.zennetia.provider.Provider;
import com.zennetia.utils.Utils;

/**
 * One symposium's stored vota, questions and answers rows (answers by idrisposta); each of the
 * three tables names the symposium column differently.
 */
public class VotaLoader extends BaseLoader<ResponseVota> {

    private final int mSymposiumId;

    public VotaLoader(final int symposiumId) {
        super(Provider.CONTENT_VOTA, Provider.CONTENT_QUESTION, Provider.CONTENT_ANSWER);
        mSymposiumId = symposiumId;
    }

    @Override
    public ResponseVota loadInBackground() {
        // One argument array serves all three selections, since each has a single placeholder.
        final String[] args = {String.valueOf(mSymposiumId)};
        final ResponseVota response = new ResponseVota();
        response.appendVotes(Utils.fromCursorList(Vota.class, Provider.CONTENT_VOTA, null,
                "symposiumID = ?", args, null));
        response.appendQuestions(Utils.fromCursorList(Question.class, Provider.CONTENT_QUESTION,
                null, "idsimposio = ?", args, null));
        // Only answers get a sort order, so votes and questions come in the provider's own order.
        response.appendAnswers(Utils.fromCursorList(Answer.class, Provider.CONTENT_ANSWER, null,
                "idsimposium = ?", args, "idrisposta"));
        return response;
    }
}
