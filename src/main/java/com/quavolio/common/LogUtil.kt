/*
 * Writes Android log lines under the single tag "LogUtil", with each message prefixed by the
 * caller's file and line from tag(). Every method writes only when isLoggable is true; it starts
 * false and nothing in this object sets it.
 */
package com.quavolio.common

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

object LogUtil {

    private const val logTag = "LogUtil";
    private var isLoggable: Boolean = false;

    fun i(msg: String) {
        if (isLoggable) Log.i(logTag, tag() + msg)
    }

    fun e(msg: String) {
        if (isLoggable) Log.e(logTag, tag() + msg)
    }

    fun d(msg: String) {
        if (isLoggable) Log.d(logTag, tag() + msg)
    }

    fun v(tag: String, msg: String) {
        if (isLoggable) Log.v(logTag, tag() + tag + " - " + msg)
    }

    fun d(tag: String, msg: String) {
        if (isLoggable) Log.d(logTag, tag() + tag + " - " + msg)
    }

    fun i(tag: String, msg: String) {
        if (isLoggable) Log.i(logTag, tag() + tag + " - " + msg)
    }

    fun w(tag: String, msg: String) {
        if (isLoggable) Log.w(logTag, tag() + tag + " - " + msg)
    }

    fun e(tag: String, msg: String) {
        if (isLoggable) Log.e(logTag, tag() + tag + " - " + msg)
    }

    fun w(msg: String) {
        if (isLoggable) Log.w(logTag, tag() + msg)
    }

    fun d() {
        if (isLoggable) Log.d(logTag, tag());
    }

    /**
     * Prints a three-line box around "onCreate()" to mark a lifecycle entry.
     */
    fun iOnCreate() {
        if (isLoggable)
            Log.i(logTag, tag() + ".....⎧‾‾‾‾‾‾‾‾‾‾‾‾⎫")
        if (isLoggable)
            Log.i(logTag, tag() + ".....⎥ onCreate() ⎥")
        if (isLoggable)
            Log.i(logTag, tag() + ".....⎩⎽⎽⎽⎽⎽⎽⎽⎽⎽⎽⎽⎽⎭")
    }
    fun iOnCreate(msg: String) {
        if (isLoggable)
            Log.i(logTag, tag() + ".....⎧‾‾‾‾‾‾‾‾‾‾‾‾⎫")
        if (isLoggable)
            Log.i(logTag, tag() + ".....⎥ onCreate() ⎥" + msg)
        if (isLoggable)
            Log.i(logTag, tag() + ".....⎩⎽⎽⎽⎽⎽⎽⎽⎽⎽⎽⎽⎽⎭")
    }

    fun v(msg: String) {
        if (isLoggable) Log.v(logTag, tag() + msg)
    }

    fun dLine() {
        if (isLoggable) Log.d(logTag, tag() + "---------------------------------------------")
    }

    fun dLine(msg: String) {
        if (isLoggable) Log.d(logTag, tag() + "\n---------------------------------------- " + msg + " ----------------------------------------")
    }

    @Throws(JSONException::class)
    fun dJson(msg: String) {
        if (isLoggable) {
            // JSONObject(msg) throws JSONException when msg is not a JSON object, but only while
            // logging is enabled.
            var json = JSONObject(msg).toString(4)
            // The length check uses the raw msg, but the cut applies to the indented text. For
            // example, a 1200-character msg is cut to its first 1000 pretty-printed characters.
            if (msg.length > 1000) json = json.substring(0, 1000) + "\n .....1000 자 이상 입니다."

            Log.d(logTag, tag() + "\n length : ${msg.length}\n" + json)
        }
    }

    private fun tag(): String {
        // Frame 4 is the code that called the public LogUtil method. Frames 0 to 3 are the VM
        // stack call, getStackTrace, tag() and the LogUtil method itself, so calling tag() from
        // one more nested helper would report the wrong frame.
        var trace = "(" + Thread.currentThread().stackTrace[4].fileName + ":" + Thread.currentThread().stackTrace[4].lineNumber + ")"
        val className: String = Thread.currentThread().stackTrace[4].className
        var method = "$logTag ${className.substringAfterLast(".")}.${Thread.currentThread().stackTrace[4].methodName}"
        while (method.length < 51) {
            method += "."
        }
        // Dots pad the prefix to 33 characters so that messages line up; "(Main.kt:12)" has 12
        // characters and gains 21 dots.
        while (trace.length < 33) {
            trace = "$trace."
        }
        return trace
    }
}
