/*
 * Holds one feedback answer: question text, optional free text and option ID. The constructor
 * enforces non-empty question text and a non-negative option ID, but the setters check nothing, so
 * those rules hold only until a setter is called. SubmitTime is not set by this class and starts
 * at 0.
 */
package com.cysavan.android.library.feedbackLibrary;

import android.text.TextUtils;

public class FeedbackData {

	long SubmitTime;
	String queuedQuestionText;
	String queuedOptionalText;
	int queuedOptionID;

	public FeedbackData(String questionText, String optionalText,
			int qOptionID) {
		// TextUtils.isEmpty rejects both null and "".
		if (TextUtils.isEmpty(questionText)) {
			throw new IllegalArgumentException(
					"questiontext should not be empty");

		}
		if (qOptionID < 0) {
			throw new IllegalArgumentException(
					" optionId should not be a negative value ");
		}

		setQueuedQuestionText(questionText);
		setQueuedOptionalText(optionalText);
		setQueuedOptionID(qOptionID);

	}

	public String getQueuedQuestionText() {
		return queuedQuestionText;
	}

	public void setQueuedQuestionText(String queuedQuestionText) {
		this.queuedQuestionText = queuedQuestionText;
	}

	public String getQueuedOptionalText() {
		return queuedOptionalText;
	}

	public void setQueuedOptionalText(String queuedOptionalText) {
		this.queuedOptionalText = queuedOptionalText;
	}

	public int getQueuedOptionID() {
		return queuedOptionID;
	}

	public void setQueuedOptionID(int queuedOption) {
		this.queuedOptionID = queuedOption;
	}

}
