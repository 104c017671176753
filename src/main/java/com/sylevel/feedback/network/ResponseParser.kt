package com.sylevel.feedback.network

import org.json.JSONObject

/** The feedback server's answer, `{"status": code, "data": {...}}`; status 200 means accepted. */
class ResponseParser private constructor(val status: Int) {

    fun isSuccess() = status == 200

    companion object {
        /**
         * A missing status reads as -1, so isSuccess is false; malformed JSON throws
         * JSONException.
         */
        fun parse(body: String) = ResponseParser(JSONObject(body).optInt("status", -1))
    }
}
