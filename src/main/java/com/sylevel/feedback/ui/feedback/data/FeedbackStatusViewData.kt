package com.sylevel.feedback.ui.feedback.data

/** Outcome of a send, shown by FeedbackFragment in a dialog. */
class FeedbackStatusViewData(val status: Status, val message: String) {
    /**
     * Only two outcomes; message is the text shown for either.
     */
    enum class Status { Success, Error }
}
