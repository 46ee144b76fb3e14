/*
 * Holds the app's shared keys, request codes, message codes and URLs in one singleton object.
 * Fixed values are const vals, each mirrored by a getter of the same name, while the lateinit URL
 * fields stay unset until init(cIsDev) runs. init builds the home, search and genre URLs from one
 * base address and picks the hub address by the dev flag, so it has to run before any of those
 * fields is read. The remaining vars are shared state that any caller can read or reassign, kept
 * only in memory.
 */
package com.quavolio.common

/**
 * As a Kotlin object there is one instance per process, so a value one screen assigns here is seen
 * by every other screen.
 */
object Constants {

    /**
     * The constants below are const vals, read as Constants.X or through these getters; neither
     * can change them. The public vars in this object can be reassigned from anywhere.
     */
    fun getPREF_NAME()                                          = PREF_NAME
    fun getGENRE_CONTERT()                                      = GENRE_CONTERT
    fun getGENRE_MUSICAL()                                      = GENRE_MUSICAL
    fun getGENRE_ACT()                                          = GENRE_ACT
    fun getGENRE_CLASSIC()                                      = GENRE_CLASSIC
    fun getGENRE_EXHIBITION()                                   = GENRE_EXHIBITION
    fun getGENRE_FAMILY()                                       = GENRE_FAMILY
    fun getDIALOG_PROGRESS_WEBVIEW()                            = DIALOG_PROGRESS_WEBVIEW
    fun getDIALOG_PROGRESS_MESSAGE()                            = DIALOG_PROGRESS_MESSAGE
    fun getDIALOG_ISP()                                         = DIALOG_ISP
    fun getDIALOG_CARDAPP()                                     = DIALOG_CARDAPP

    // 웹푸시/앱푸시용 PID SENDERID
    fun getPID()                                                = PID
    fun getSENDER_ID()                                          = SENDER_ID

    fun getMSG_SHOW_LOADING()                                   = MSG_SHOW_LOADING
    fun getMSG_HIDE_LOADING()                                   = MSG_HIDE_LOADING
    fun getMSG_GET_DATA()                                       = MSG_GET_DATA
    fun getMSG_TOAST_SHOW()                                     = MSG_TOAST_SHOW
    fun getMSG_SET_DATA()                                       = MSG_SET_DATA
    fun getMSG_SET_IMAGE()                                      = MSG_SET_IMAGE
    fun getMSG_SET_STATUS()                                     = MSG_SET_STATUS
    fun getMSG_INSERT_PRODUCT()                                 = MSG_INSERT_PRODUCT
    fun getMSG_NO_DATA()                                        = MSG_NO_DATA

    fun getPREF_VALUE_DEFAULT()                                 = PREF_VALUE_DEFAULT

    fun getEXTRA_KEY_ACT_MAIN_CALL_TYPE()                       = EXTRA_KEY_ACT_MAIN_CALL_TYPE
    fun getEXTRA_KEY_WEBVIEW_URL()                              = EXTRA_KEY_WEBVIEW_URL
    fun getEXTRA_KEY_CALL_PARENT_CLOSE()                        = EXTRA_KEY_CALL_PARENT_CLOSE
    fun getFILTER_CALL_OUTER()                                  = FILTER_CALL_OUTER
    fun getEXTRA_BROADCAST_CALL_PARENT()                        = EXTRA_BROADCAST_CALL_PARENT
    fun getRQC_CALL_PARENT_CLOSE()                              = RQC_CALL_PARENT_CLOSE
    /**
     * Unlike its neighbours this is a mutable var with an initial string, not a getter; any
     * reassignment is seen by every later reader.
     */
    var TicketAosVersionInfo: String                            = "ticket_aosVersionInfo"

    fun getACT_MAIN_NONE()                                      = ACT_MAIN_NONE
    fun getACT_MAIN_HOME()                                      = ACT_MAIN_HOME
    fun getACT_MAIN_SEARCH()                                    = ACT_MAIN_SEARCH
    fun getACT_MAIN_URL()                                       = ACT_MAIN_URL
    fun getACT_MAIN_SCRIPT()                                    = ACT_MAIN_SCRIPT
    fun getACT_MAIN_PUSH()                                      = ACT_MAIN_PUSH
    fun getACT_MAIN_LOGIN()                                     = ACT_MAIN_LOGIN


    fun getRQC_FILECHOOSER_RESULTCODE()                     = RQC_FILECHOOSER_RESULTCODE
    fun getRQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT()          = RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT

    fun getPREF_APP_FIRST()                                 = PREF_APP_FIRST


    fun getPREF_KEY_PERMISSION_REQ_SHOW()                   = PREF_KEY_PERMISSION_REQ_SHOW
    fun getPREF_KEY_PERMISSION_INIT_CUSTOM_REQ_SHOW()       = PREF_KEY_PERMISSION_INIT_CUSTOM_REQ_SHOW
    fun getDIALOG_CUSTOM_MARKETING_ACCEPT()                 = DIALOG_CUSTOM_MARKETING_ACCEPT


    fun getMY_PERMISSION_REQUEST_STORAGE_ACTSETTING()       = MY_PERMISSION_REQUEST_STORAGE_ACTSETTING
    fun getMY_PERMISSION_REQUEST_STORAGE_ACTNOTI()          = MY_PERMISSION_REQUEST_STORAGE_ACTNOTI
    fun getMY_PERMISSION_REQUEST_CAMERA_ChromeClient()      = MY_PERMISSION_REQUEST_CAMERA_ChromeClient
    fun getMY_PERMISSION_REQUEST_FINGERPUSH_ACTMAIN()       = MY_PERMISSION_REQUEST_FINGERPUSH_ACTMAIN
    fun getMY_PERMISSION_REQUEST_CALL_PHONE()               = MY_PERMISSION_REQUEST_CALL_PHONE


    fun getCHECK_PERMISSION_START_FOR_FINGERPUSH()              = CHECK_PERMISSION_START_FOR_FINGERPUSH
    fun getCHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE()        = CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE
    fun getCHECK_PERMISSION_CALL_PHONE()                        = CHECK_PERMISSION_CALL_PHONE
    fun getCHECK_PERMISSION_INADVANCE_GOTO_PUSHSETTINGACT()     = CHECK_PERMISSION_INADVANCE_GOTO_PUSHSETTINGACT
    fun getCHECK_PERMISSION_PUSH_ONOFF()                        = CHECK_PERMISSION_PUSH_ONOFF


    fun getKEY_NOTI_MARKETING()                                 = KEY_NOTI_MARKETING

    /**
     * These fields, and URL_GENRE below, have no value until init runs; reading one earlier throws
     * UninitializedPropertyAccessException, and each later init call overwrites them all.
     */
    lateinit var URL_YES24_TICKET: String
    lateinit var URL_HOME: String
    lateinit var URL_HOME_APPNAME: String
    lateinit var URL_HOME_APP_HUB: String
    lateinit var URL_LOGIN: String
    lateinit var URL_SEARCH: String

    /**
     * Both flags start false whenever the process starts and are not persisted; nothing in this
     * object sets them, so they change only when outside code assigns them.
     */
    var isCremaTab: Boolean = false
    var isFINGERPUSHLoginSuccess: Boolean = false

    // 장르 웹뷰 Url
    lateinit var URL_GENRE: String


    const val PREF_NAME: String = "Yes24Ticket"
    /**
     * Starts as ShopCommon and init replaces it with LogUtil, so a tag read before init differs
     * from one read after.
     */
    var LOGTAG: String = "ShopCommon"

    /**
     * The genre codes are Strings, so they can be appended straight onto URL_GENRE without
     * conversion; GENRE_FAMILY does not continue the run of consecutive values above it.
     */
    const val GENRE_CONTERT: String = "15456"
    const val GENRE_MUSICAL: String = "15457"
    const val GENRE_ACT: String = "15458"
    const val GENRE_CLASSIC: String = "15459"
    const val GENRE_EXHIBITION: String = "15460"
    const val GENRE_FAMILY: String = "999"

    const val DIALOG_PROGRESS_WEBVIEW: Int = 0
    const val DIALOG_PROGRESS_MESSAGE: Int = 1
    const val DIALOG_ISP: Int = 2
    const val DIALOG_CARDAPP: Int = 3
    /**
     * Has the value 0, the same as DIALOG_PROGRESS_WEBVIEW, so the two compare equal as Ints.
     */
    const val DIALOG_CUSTOM_MARKETING_ACCEPT: Int = 0


    /**
     * init does not touch these two, so they keep their initial addresses whatever cIsDev is,
     * unless other code reassigns them.
     */
    var URL_STIPULATION: String = "http://m.shop.example/Templates/Agree"
    var URL_NOTICE: String = "http://m.shop.example/mnotice.html"

    // 기본푸시 식별코드 ; 제공약관 및 개인정보취급방침 동의
    var NOTICODE_TICKET_BASIC: String = "07"
    // 마케팅 푸시 식별코드 ; 마케팅 푸시활용 동의
    var NOTICODE_TICKET_MARKETING: String = "09"



    // 웹푸시/앱푸시용 PID SENDERID 는 고정값이다.
    const val PID = "YOUR_PID"
    const val SENDER_ID = "YOUR_SENDER_ID"


    /**
     * Message codes run 1 through 9 with no repeats, so one handler can switch on all of them
     * without overlap.
     */
    const val MSG_SHOW_LOADING: Int = 1
    const val MSG_HIDE_LOADING: Int = 2
    const val MSG_GET_DATA: Int = 3
    const val MSG_TOAST_SHOW: Int = 4
    const val MSG_SET_DATA: Int = 5
    const val MSG_SET_IMAGE: Int = 6
    const val MSG_SET_STATUS: Int = 7
    const val MSG_INSERT_PRODUCT: Int = 8
    const val MSG_NO_DATA: Int = 9

    const val PREF_VALUE_DEFAULT: String = ""

    ////////////////////////////////////////
    // Extra
    ////////////////////////////////////////

    // ACT_MAIN 호출타입
    const val EXTRA_KEY_ACT_MAIN_CALL_TYPE: String = "CallType"
    const val EXTRA_KEY_WEBVIEW_URL: String = "WebviewURL"

    const val EXTRA_KEY_CALL_PARENT_CLOSE: String = "keyCallParentClose"
    const val FILTER_CALL_OUTER: String = "filterCallOuter"
    const val EXTRA_BROADCAST_CALL_PARENT: String = "extraBroadcastCallParent"

    /**
     * Request code 22 differs from the file-chooser codes 6 and 9 and from the permission codes
     * 100 to 111 below, so any of them can share one result callback without clashing.
     */
    const val RQC_CALL_PARENT_CLOSE: Int = 22

    ////////////////////////////////////////
    // ActivityMain Request Type
    ////////////////////////////////////////

    const val ACT_MAIN_NONE: Int = 0
    /**
     * Call types run 0 through 6 with no repeats, with ACT_MAIN_NONE as 0.
     */
    const val ACT_MAIN_HOME: Int = 1
    const val ACT_MAIN_SEARCH: Int = 2
    const val ACT_MAIN_URL: Int = 3
    const val ACT_MAIN_SCRIPT: Int = 4
    const val ACT_MAIN_PUSH: Int = 5
    const val ACT_MAIN_LOGIN: Int = 6


    ////////////////////////////////////////
    // ActivityMain RequestCode
    ////////////////////////////////////////


    const val RQC_FILECHOOSER_RESULTCODE: Int = 6
    const val RQC_LOLLIPOP_ABOVE_FILECHOOSER_RESULT: Int = 9


    ////////////////////////////////////////
    // 데이터 저장을 위한 변수들 관리
    ////////////////////////////////////////

    const val PREF_APP_FIRST: String = "app_first"

    ////////////////////////////////////////
    // 권한요청 안내 노출 여부 SharedPreference Key
    ////////////////////////////////////////

    const val PREF_KEY_PERMISSION_REQ_SHOW: String = "PERMISSION_REQ_SHOW"
    const val PREF_KEY_PERMISSION_INIT_CUSTOM_REQ_SHOW: String = "PERMISSION_INIT_CUSTOM_REQ_SHOW"

    ////////////////////////////////////////
    // RunTime Permission 요청
    ////////////////////////////////////////


    // ActivitySetting 권한 요청 식별자
    const val MY_PERMISSION_REQUEST_STORAGE_ACTSETTING: Int = 100
    // ActivityNotice 권한 요청 식별자
    const val MY_PERMISSION_REQUEST_STORAGE_ACTNOTI: Int = 101
    // ActivityMain 파일공유(사진) MyChromeclient
    const val MY_PERMISSION_REQUEST_CAMERA_ChromeClient: Int = 102
    // ActivityMain WEB & APP PUSH 권한
    const val MY_PERMISSION_REQUEST_FINGERPUSH_ACTMAIN: Int = 103

    /**
     * Jumps to 111 after 100 to 103, so the five permission request codes are all distinct and 104
     * to 110 stay unused here.
     */
    const val MY_PERMISSION_REQUEST_CALL_PHONE: Int = 111


    // 권한 체크 호출 식별값
    const val CHECK_PERMISSION_START_FOR_FINGERPUSH: String = "chkPermissionForStartFINGERPUSH"
    /**
     * The check identifiers are distinct strings, so a caller can tell them apart by plain string
     * equality.
     */
    const val CHECK_PERMISSION_FILECHOOSER_CAMERA_STORAGE: String = "chkPermissionForFileChooser"
    const val CHECK_PERMISSION_CALL_PHONE: String = "chkPermissionForCallPhone"


    const val CHECK_PERMISSION_INADVANCE_GOTO_PUSHSETTINGACT: String = "chkPermissionForInAdvanceGotoPushSettingAct"

    //  푸시 켜고 끄기 권한 처리
    const val CHECK_PERMISSION_PUSH_ONOFF: String = "chkPermissionForPushOnOff"

    //  광고 수신 동의 SharedPreference Key
    const val KEY_NOTI_MARKETING: String = "notiMarketing"


    /**
     * Assigns every lateinit URL field and replaces LOGTAG; cIsDev affects only URL_HOME_APP_HUB.
     * Each call rewrites all of these values, so after two calls with different flags the hub
     * address follows the last one.
     */
    fun init(cIsDev: Boolean)
    {
        // 티켓용 상수 재조정
        LOGTAG = "LogUtil"

        // Assigned first because the next two lines and the search and genre URLs read it; on a
        // first call, moving a dependent line above this one would throw, since the lateinit field
        // would still be unset.
        URL_YES24_TICKET = "http://m.ticket.shop.example"
        URL_HOME = URL_YES24_TICKET + "/Main.aspx"
        // URL_HOME is the base plus /Main.aspx and URL_HOME_APPNAME adds a site_pid query to
        // URL_HOME, so a change to the base flows into both, and this line must stay after the one
        // above.
        URL_HOME_APPNAME = URL_HOME + "?site_pid=cp410YesM1"
        // This is the only line that reads cIsDev; the two choices differ in host and share the
        // same path and site_pid query.
        URL_HOME_APP_HUB = (if(cIsDev) "http://mdev.shop.example/App?site_pid=cp410YesM1" else "http://m.shop.example/App?site_pid=cp410YesM1")
        // URL_LOGIN is a fixed https address not built from the base, so changing the base leaves
        // it as it is; it is the only https address in this object.
        URL_LOGIN = "https://m.shop.example/Momo/Templates/FTLogin.aspx"

        // URL_SEARCH and the URL_GENRE line below are built with string templates from
        // URL_YES24_TICKET, so both need it assigned first; URL_GENRE ends in a genre= query key,
        // so a caller completes it by appending a code such as GENRE_MUSICAL.
        URL_SEARCH = "$URL_YES24_TICKET/Search/HotSearchMain.aspx"

        // 장르 웹뷰 Url
        URL_GENRE = "$URL_YES24_TICKET/Genre/Recommend.aspx?genre="
    }

}
