/*
 * Gathers votes, questions and answers into three separate lists that start empty and only grow.
 * The single-item append methods ignore a null item, and the collection append methods ignore a
 * null collection. Each getter returns the live backing list.
 */
package com.zennetia.domain.response;

import androidx.annotation.Nullable;

import com.zennetia.domain.Answer;
import com.zennetia.domain.Question;
import com.zennetia.domain.Vota;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResponseVota {
	private final List<Vota> mVotes = new ArrayList<>();
	private final List<Question> mQuestions = new ArrayList<>();
	private final List<Answer> mAnswers = new ArrayList<>();

	public void appendVota(@Nullable Vota item) {
		if (item != null) {
			mVotes.add(item);
		}
	}

	public void appendQuestion(@Nullable Question item) {
		if (item != null) {
			mQuestions.add(item);
		}
	}

	public void appendAnswer(@Nullable Answer item) {
		if (item != null) {
			mAnswers.add(item);
		}
	}

	/**
	 * Only a null collection is skipped: addAll copies every element as given, including any null
	 * elements inside it.
	 */
	public void appendVotes(@Nullable Collection<Vota> items) {
		if (items != null) {
			mVotes.addAll(items);
		}
	}

	public void appendQuestions(@Nullable Collection<Question> items) {
		if (items != null) {
			mQuestions.addAll(items);
		}
	}

	public void appendAnswers(@Nullable Collection<Answer> items) {
		if (items != null) {
			mAnswers.addAll(items);
		}
	}

	public List<Vota> getVotes() {
		return mVotes;
	}

	public List<Question> getQuestions() {
		return mQuestions;
	}

	public List<Answer> getAnswers() {
		return mAnswers;
	}
}
