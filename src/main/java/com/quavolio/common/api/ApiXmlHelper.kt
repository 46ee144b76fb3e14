/*
 * Runs blocking HTTP requests and turns the replies into a string, a JSONObject or a parsed DOM
 * Document. The upload sends one file as a multipart POST, the JSON call adds an optional cookie
 * and form body, and the HTML path turns off automatic redirects and follows 301 and 302 hops
 * itself, passing cookies forward. The XML paths parse through newDocumentBuilder with external
 * entities and DTD loading disabled, and nodeListToMap flattens a node list into the tag-to-text
 * map that ApiCommon.createMsgReturn uses. Failures are caught and logged, giving an empty string
 * or null, except in httpRedirect, which throws.
 */
package com.quavolio.common.api

import com.quavolio.common.LogUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList

object ApiXmlHelper {

    /**
     * Posts the file at src as one form part named txtFileName, with src as the filename and a
     * fixed image/jpeg type; returns the reply body without line breaks, or "" when the file is
     * missing, the request throws or the status is not 200.
     */
    fun SaveUploadFile(url: String, src: String): String {
        val sb = StringBuilder()
        try {
            val conn = URL(url).openConnection() as HttpURLConnection

            conn.requestMethod = "POST"
            conn.useCaches = false
            conn.doInput = true
            conn.doOutput = true

            // This boundary must agree with the delimiter lines written into the body, which in
            // multipart syntax are two dashes followed by the boundary, with two more dashes after
            // the closing one.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=-------------------------acebdf13572468")
            val dos = BufferedOutputStream(conn.outputStream)

            dos.write("---------------------------acebdf13572468\r\n".toByteArray())
            dos.write(String.format("Content-Disposition: form-data; name=\"txtFileName\"; filename=\"%s\"\r\n", src).toByteArray())
            dos.write("Content-Type: image/jpeg\r\n\r\n".toByteArray())

            var fileInputStream: InputStream? = null

            val sourceFile = File(src)
            if (sourceFile.exists()) {
                fileInputStream = BufferedInputStream(FileInputStream(sourceFile))
            }
            // The file's bytes make the part's body; a missing file throws here, so nothing is
            // sent and "" comes back
            fileInputStream!!.copyTo(dos)

            try {
                fileInputStream!!.close()
            } catch (e: Exception) {
            }

            //Write ending Boundary
            dos.write("\r\n".toByteArray())
            dos.write("---------------------------acebdf13572468--\r\n".toByteArray())
            dos.close()

            val code = conn.responseCode
            if (code == HttpURLConnection.HTTP_OK) {
                val br = BufferedReader(InputStreamReader(conn.inputStream))
                while (true) {
                    val str = br.readLine() ?: break
                    sb.append(str)
                }
                br.close()
            }

            conn.disconnect()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return sb.toString()
    }

    /**
     * JSonObject 정보를 서버로 보내고 JSonObject 정보를 돌려 받는 경우 (ex: login)
     *
     * @param strUrl
     * @param cookie 존재할 경우 (로그인 되었을 때)
     * @param postData 요청 데이터가 param format (name1=value&name2=value2....) 일 경우
     * @return
     */
    fun getJSONObject(strUrl: String, cookie: String?, postData: String?): JSONObject? {
        var json: JSONObject? = null
        var out: OutputStreamWriter? = null

        try {
            val conn = URL(strUrl).openConnection() as HttpURLConnection
            if (cookie != null) conn.setRequestProperty("cookie", cookie)

            // With postData null the request stays a GET without a body; otherwise it becomes a
            // form-encoded POST whose body is postData written as given, in the platform default
            // charset.
            if (postData != null) {
                conn.doOutput = true
                conn.doInput = true

                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")

                out = OutputStreamWriter(conn.outputStream)
                out.write(postData)
                out.flush()
            }

            val code = conn.responseCode
            // Only a 200 reply is parsed; any other status leaves json null, and a body that is
            // not a JSON object throws JSONException, which is logged and also gives null.
            if (code == HttpURLConnection.HTTP_OK) {
                val sb = StringBuilder()
                val br = BufferedReader(InputStreamReader(conn.inputStream))
                while (true) {
                    val str = br.readLine() ?: break
                    sb.append(str)
                }
                br.close()
                json = JSONObject(sb.toString())
            }
        } catch (e: Exception) {
            LogUtil.e(ApiConstants.LOGTAG, e.message.toString())
        } finally {
            if (out != null) {
                try {
                    out.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return json
    }

    /**
     * html 정보 추출
     *
     * @param strUrl
     * @return
     */
    fun getHtml(strUrl: String): String? {
        var html: String? = null
        try {
            val conn = URL(strUrl).openConnection() as HttpURLConnection
            // Redirects are followed by httpRedirect, for this connection only
            conn.instanceFollowRedirects = false
            // Any failure in httpRedirect, such as a final status other than 200 or a redirect
            // without Location, is logged here and gives null.
            html = httpRedirect(conn)
        } catch (e: Exception) {
            LogUtil.e(ApiConstants.LOGTAG, e.toString())
        }
        return html
    }

    /**
     * 페이지 Redirect 처리
     * 요청 후 S/C 이 301 or 302 일 경우 redirect 처리
     * @param conn
     * @return
     */
    @Throws(Exception::class)
    fun httpRedirect(conn: HttpURLConnection?): String {
        if (conn == null) throw NullPointerException("connetion is null")

        // Set before responseCode, because request settings cannot change once the request has
        // been sent.
        conn.useCaches = false

        /* HTTP 응답 코드 확인 (예: 200 [성공] 404[파일을 찾을 수 없음]) */
        val httpResponseCode = conn.responseCode

        // A 200 body comes back as one string without line breaks, a 301 or 302 recurses on a new
        // connection, and any other status throws.
        when (httpResponseCode) {
            HttpURLConnection.HTTP_OK //성공
            -> {
                val sb = StringBuilder()
                val br = BufferedReader(InputStreamReader(conn.inputStream))
                while (true) {
                    val str = br.readLine() ?: break
                    sb.append(str)
                }
                br.close()
                return sb.toString()
            }
            HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_MOVED_PERM //페이지 이동
            -> {
                var sessionCookies = ""

                val headerFieldsMap = conn.headerFields

                if (headerFieldsMap.containsKey("Set-Cookie")) {
                    val cookies = headerFieldsMap["Set-Cookie"]
                    val size = cookies!!.size

                    // Set-Cookie values are taken last to first, each cut after its first ';' to
                    // drop attributes, so "a=1; Path=/" then "b=2; HttpOnly" become "b=2;a=1;".
                    for (i in size - 1 downTo 0) {
                        val cookie = cookies[i]
                        if (cookie.indexOf(";") > -1) {
                            sessionCookies += cookie.substring(0, cookie.indexOf(";") + 1)
                        } else {
                            sessionCookies += cookie
                        }
                    }
                }

                if (headerFieldsMap.containsKey("Location")) {
                    val newUrl = headerFieldsMap["Location"]!![0]

                    // A relative Location is resolved against the page that redirected
                    val newConn = URL(conn.url, newUrl).openConnection() as HttpURLConnection
                    // The next hop also handles its own redirects, and it carries only the cookies
                    // set by this reply, not those from earlier hops.
                    newConn.instanceFollowRedirects = false
                    newConn.setRequestProperty("cookie", sessionCookies)

                    return httpRedirect(newConn)
                } else
                    throw Exception("redirect Location not exist")
            }
            else -> throw Exception("httpResposeCode : $httpResponseCode")
        }
    }

    /**
     * Document Object 생성 (데이터를 xml 방식으로 리턴 받는 경우)
     *
     * @param strUrl
     * @return
     */
    fun getDocument(strUrl: String): Document? {
        try {
            val url = URL(strUrl)
            // The status is not checked: a status of 400 or more makes inputStream throw, which,
            // like a parse error, is printed and turns into null; use closes the stream after
            // parsing.
            val conn = url.openConnection()
            val `is` = conn.inputStream
            val db = newDocumentBuilder()
            return `is`.use { db.parse(it) }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * post방식으로 post데이터와 함께 document 객체 반환
     *
     * @param strUrl
     * @param strPostData
     * @return
     */
    fun getDocumentByPost(strUrl: String, strPostData: String): Document? {
        var doc: Document? = null
        var out: OutputStreamWriter? = null
        try {
            val url = URL(strUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.doOutput = true
            conn.useCaches = false
            conn.instanceFollowRedirects = false

            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/xml")
            conn.setRequestProperty("User-Agent", "Android")

            // All request settings are made before connect, since they are fixed once the
            // connection is open; the body is written afterwards.
            conn.connect()

            out = OutputStreamWriter(conn.outputStream)
            // strPostData is written as the XML body in the platform default charset.
            out.write(strPostData)
            out.flush()

            val `is` = conn.inputStream
            val db = newDocumentBuilder()
            doc = `is`.use { db.parse(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (out != null) {
                try {
                    out.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return doc
    }

    /** DocumentBuilder that never loads external entities or DTDs of the remote document */
    private fun newDocumentBuilder(): DocumentBuilder {
        val dbf = DocumentBuilderFactory.newInstance()
        // setFeature throws ParserConfigurationException if the platform parser lacks a feature;
        // the callers catch it and return null, so one unsupported feature makes every XML request
        // fail.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        dbf.isXIncludeAware = false
        // do not expand entity references from the remote document
        dbf.isExpandEntityReferences = false
        val db = dbf.newDocumentBuilder()
        // Any external entity or DTD that still reaches the resolver is replaced by empty input,
        // so nothing is fetched for it.
        db.setEntityResolver { _, _ -> InputSource(StringReader("")) }
        return db
    }

    /**
     * Key Value형식으로 리턴
     * @param nl
     * @return
     */
    fun nodeListToMap(nl: NodeList?): HashMap<String, String>? {
        // A null or empty list gives null, not an empty map, which callers check for.
        if (nl == null || nl.length == 0) return null
        val nlMap = HashMap<String, String>()

        val size = nl.length
        for (i in 0 until size) {
            val n = nl.item(i)
            // Text and comment nodes have no children and are skipped, so only elements with
            // content are kept, e.g. <Code>0</Code> gives "code" -> "0"; a later element with the
            // same name replaces an earlier one.
            if (n.nodeName != null && n.firstChild != null) {
                val value = makeTextContents(n) ?: continue
                nlMap[n.nodeName.toLowerCase()] = value
            }
        }
        return nlMap
    }

    /** Text content of a node: single child's value, or all text children joined */
    private fun makeTextContents(n: Node?): String? {
        if (n == null) return null

        val nl = n.childNodes
        if (nl == null || nl.length == 0) return ""

        // A lone child's nodeValue is used directly, which is null for an element, so
        // <a><b>x</b></a> yields null and nodeListToMap skips that entry.
        if (nl.length == 1) return n.firstChild.nodeValue

        val sb = StringBuilder()
        val size = nl.length
        for (i in 0 until size) {
            // With several children only direct text nodes are joined; CDATA sections and nested
            // elements are left out, so <a>x<b>y</b>z</a> gives "xz".
            if (nl.item(i).nodeType == Node.TEXT_NODE)
                sb.append(nl.item(i).nodeValue)
        }

        return sb.toString()
    }
}
