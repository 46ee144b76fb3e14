/*
 * Plain data holders filled from string maps and JSON: MsgReturn and MobileNotiUsed copy values
 * out of a HashMap by lowercase key, and JsonMsg reads four capitalized keys from a JSONObject and
 * prints them.
 */
package com.quavolio.common.data

import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class DataCommonType {

    class MsgReturn {
        var errorCode: String? = ""
        var message: String? = ""

        /**
         * Keys missing from the map yield null, which replaces the empty-string defaults.
         */
        fun loadFromMap(map: HashMap<String, String>) {
            errorCode = map["errorcode"]
            message = map["message"]
        }
    }


    class MobileNotiUsed {
        var notiStatCode: String? = ""

        fun loadFromMap(map: HashMap<String, String>) {
            notiStatCode = map["notistatcode"]
        }
    }

    class MobileNotiUsedList {
        var mobileNotiUsedList: ArrayList<MobileNotiUsed>? = null

    }

    class JsonMsg {
        var flag: Boolean = false
        lateinit var msg: String
        lateinit var arg1: String
        lateinit var arg2: String

        @Throws(Exception::class)
        fun CreateObject(jsonObject: JSONObject) {
            arg1 = jsonObject.getString("Arg1")
            arg2 = jsonObject.getString("Arg2")
            flag = jsonObject.getBoolean("Flag")
            msg = jsonObject.getString("Msg")
        }

        /**
         * All three lateinit strings are read here, so calling this before CreateObject has
         * completed throws UninitializedPropertyAccessException.
         */
        override fun toString(): String {
            val s1 = String.format("Flag = %b \n", flag)
            val s2 = String.format("Msg = %s \n", msg)
            val s3 = String.format("Arg1 = %s \n", arg1)
            val s4 = String.format("Arg2 = %s \n", arg2)

            return s1 + s2 + s3 + s4
        }
    }

}
