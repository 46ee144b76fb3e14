/*
 * Runs one HTTP GET or POST per instance on an AsyncTask background thread, then hands the
 * response bytes to a caller-supplied parser and listener on the UI thread. The public get, post,
 * uploadFile and multipart methods store the request settings through setCommonParam, choose the
 * method and body mode, and call execute. doInBackground builds an Apache HttpClient, loads stored
 * cookies into it, builds the body, adds headers and the session cookie, sends the request and
 * copies response cookies into the Android CookieManager. onPostExecute saves the domain's cookies
 * to preferences and runs IDataSet.process before reporting to IConnListener. The session id and
 * cookie store are static, so every instance shares them, and because an AsyncTask executes once,
 * each instance serves one request.
 */
package com.garvirio.crema.module.network.http;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The varargs parameter carries no map for a string or file POST or a GET, one form map for a map
 * POST, and two maps (string parts, then file paths) for multipart. The result is the response
 * bytes, or null on failure.
 */
public class JHHttpConnection extends  AsyncTask<HashMap<String, String>, Integer, byte[]> 
{	
	/* 성공 시 코드*/
	public static final int	 CONNECTION_SUCCESS			= 0;

	/* 실패 시 코드*/
	public static final int	 CONNECTION_FAIL			= 1;
	/* 타임 아웃  */
	public static final int	 CONNECTION_TIMEOUT			= 2;
	/* 소켓 타임 아웃  */
	public static final int	 CONNECTION_SOCKET_TIMEOUT	= 3;

	/* url 형식 오류  */
	public static final int	CONNECTION_MALFORM_FAIL		= 4;

	/* 사용자 Action에 따른 fail*/
	public static final int	CONNECTION_ACTION_FAIL	= 5;

	/* parsing 실패 */
	public static final int CONNECTION_PARSING_FAIL	= 6;

	public static final int CONNECTION_NOT_USE_INTERNET= 7;
	
	/**
	 * These equal HttpGet.METHOD_NAME and HttpPost.METHOD_NAME, which doInBackground compares
	 * against _method.
	 */
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	/**
	 * Sent only on multipart requests, next to the boundary Content-Type that the multipart entity
	 * supplies itself.
	 */
	public static final String HEADER_KEY_ENCTYPE ="ENCTYPE";
	public static final String HEADER_VALUE_ENCTYPE_MULTIPART ="multipart/form-data";

	public static final String HEADER_KEY_CONTENT_TYPE= "Content-Type";
	public static final String HEADER_VALUE_CONTENT_TYPE_JSON = "text/json";
	public static final String HEADER_VALUE_CONTENT_TYPE_TEXT= "text";
	public static final String HEADER_VALUE_CONTENT_TYPE_XML =  "text/xml";
	public static final String HEADER_VALUE_CONTENT_TYPE_BINARY ="application/x-www-form-urlencoded";


	public static final String HEADER_KEY_CONTENT_LENGTH = "Content-Length";


	/**
	 * Keys in the "cookie" preference store: saveCookie writes both, setCookie reads only the
	 * string. The store has one slot, so a save for any domain replaces the last one.
	 */
	private static final String COOKIE_STRING= "cookie_string";
	private static final String COOKIE_TIME = "cookie_time";

	/**
	 * Instance fields copy these defaults when the instance is created, so the static setters only
	 * affect instances created after they run.
	 */
	private static String _defaultCharset = "UTF-8";
	private static int _defaultTimeout = 10000;
	/**
	 * Used by the uploadFile and multipart overloads that take no timeout argument.
	 */
	private static int _defaultFileUploadTimeout = 30000;
	/**
	 * Parsed with Integer.parseInt in getNewHttpClient; a non-numeric value throws there and the
	 * plain fallback client is used.
	 */
	private static String _defaultSSLPort = "443";
	/**
	 * Short overloads pass this as the cookie path that syncCookie compares against each response
	 * cookie's path.
	 */
	static String _defaultPath;
	
	/**
	 * Holds "name=value" of the last matching session cookie from any instance, and doInBackground
	 * adds it as a Cookie header to every later request.
	 */
	static String _sessionId = "";

	HttpRequestBase  _httpMethod = null;
	/**
	 * Extra headers applied by addHeader on the request after the body is built; a later put with
	 * the same key replaces the earlier value.
	 */
	HashMap<String, String>  _header = new HashMap<String, String>();

	String _url = null;
	String _identifier = null;
	IDataSet _dataSet = null;

	/**
	 * Gates setCookie, syncCookie and saveCookie; when false, cookies are neither loaded, mirrored
	 * nor saved, but _sessionId is still sent if it is already set.
	 */
	boolean _useCookie = false;

	String _method = HttpGet.METHOD_NAME;
	boolean _useMutlipart = false;

	boolean _useFileUpload = false;
	String _fileParam = null;

	/**
	 * Host part of the URL without scheme, port, path or a leading "www" label; used as the
	 * CookieManager key.
	 */
	String _domain = null;
	String _charset = _defaultCharset;
	/**
	 * Assigned by syncCookie with the last client's cookie store.
	 */
	public static CookieStore _cookie;
	/**
	 * Passed to connectionFailed when doInBackground returns null; each catch block there
	 * overwrites both fields.
	 */
	int _errorCode = CONNECTION_SUCCESS;
	String _errorMessage = "통신 성공";

	/**
	 * Connection timeout in milliseconds; multipart requests also use it as the socket read
	 * timeout.
	 */
	private int _timeout = _defaultTimeout;

	/**
	 * Body of a string POST; null is replaced with an empty string before the entity is built.
	 */
	String _stringParam = null;

	HttpContext _httpContext = null;

	/**
	 * Set as Content-Type only on POSTs without a map argument, which are string posts and file
	 * uploads.
	 */
	String _contentType = "text/plane";

	/**
	 * Created fresh in each doInBackground; syncCookie reads its cookie store after the response
	 * arrives.
	 */
	DefaultHttpClient _httpClient = null;

	public static void setDefaultPath(String path){
		_defaultPath = path;
	}

	/**
	 * setCommonParam overwrites _path with uniqueCookiePath, so a value set here before a request
	 * method is replaced.
	 */
	public void setPath(String path){
		_path = path;

	}
	String _path = null;

	/**
	 * Must be called before the request method, because doInBackground reads it on the worker
	 * thread.
	 */
	public void setContentType(String contentType){
		_contentType = contentType;
	}

	IConnListener _listener = null;
	public void setListener(IConnListener listener)
	{
		_listener = listener;
	}

	public IConnListener getListener()
	{
		return _listener;
	}

	Context _context = null;

	/**
	 * process receives the raw response bytes on the UI thread; returning false makes the listener
	 * get CONNECTION_PARSING_FAIL instead of success.
	 */
	public interface IDataSet
	{
		public boolean process(byte[] data);
	}

	/**
	 * Callbacks run on the UI thread from onPostExecute; identifier echoes the value passed to the
	 * request method, so one listener can tell several requests apart.
	 */
	public interface IConnListener
	{
		public abstract void connectionFailed(int errorType, String errorMsg, String identifier);
		public abstract void connectionSuccess(IDataSet dataSet, String identifier);
		public abstract void connectionProgress(int sendedSize, int allSize);
	}	

	public String getIdentifier()
	{
		return _identifier;
	}

	/**
	 * Strips the scheme, then the port, then the path, then a leading www label. A null url throws
	 * NullPointerException at the String copy.
	 */
	public String getUrlDomainName(String url) {
		String domain = new String(url);
		int index = domain.indexOf("://");

		if(index != -1)
			domain = domain.substring(index + 3);

		index = domain.indexOf(":");

		if(index != -1)
			domain = domain.substring(0, index);

		index = domain.indexOf("/");

		if(index != -1)
			domain = domain.substring(0, index);

		domain = domain.replaceFirst("^www.*?\\.", "");

		return domain;
	}

	public void setCharset(String charset)
	{
		_charset = charset;
	}

	public static void setDefaultCharset(String charSet)
	{
		_defaultCharset = charSet;
	}

	/**
	 * Read when new instances initialise _timeout, and by the short overloads at the moment they
	 * are called.
	 */
	public static void setDefaultTimeout(int timeout)
	{
		_defaultTimeout = timeout;
	}

	public static void setDefaultSSLPort(String port)
	{
		_defaultSSLPort = port;
	}

	/**
	 * Shared setup for all request methods; it must run before execute, since doInBackground reads
	 * every field it sets.
	 */
	void setCommonParam(Context context, IConnListener listener, String url, String identifier, IDataSet dataSet, boolean getCookieYn
			, int timeout, String uniqueCookiePath)
	{
		_context = context;
		_listener = listener;
		_url = url;
		_identifier = identifier;
		_dataSet = dataSet;
		_useCookie = getCookieYn;
		_timeout = timeout;
		_domain = getUrlDomainName(url);
		_path = uniqueCookiePath;
	}


	public void get(Context context, IConnListener listener, String url, String identifier
			, IDataSet dataSet, boolean getCookieYn)
	{
		get(context, listener, url, identifier, dataSet, getCookieYn, _defaultTimeout, _defaultPath);
	}

	public void get(Context context, IConnListener listener, String url, String identifier
			, IDataSet dataSet, boolean getCookieYn, int timeout)
	{
		get(context, listener, url, identifier, dataSet, getCookieYn, timeout, _defaultPath);
	}
	public void get(Context context, IConnListener listener, String url, String identifier
			, IDataSet dataSet, boolean getCookieYn, int timeout, String uniqueCookiePath)
	{

		setCommonParam(context, listener, url, identifier, dataSet, getCookieYn, timeout, uniqueCookiePath);
		_method = METHOD_GET;
		_useMutlipart = false;
		// Called without arguments, so doInBackground sees zero maps.
		execute();	
	}

	public void post(Context context, IConnListener listener, String url, HashMap<String, String> param, String identifier
			, IDataSet dataSet, boolean getCookieYn)
	{
		post(context, listener, url, param, identifier,
				dataSet, getCookieYn,  _defaultTimeout, _defaultPath );
	}

	public void post(Context context, IConnListener listener, String url, HashMap<String, String> param, String identifier
			, IDataSet dataSet, boolean getCookieYn, int timeout)
	{
		post(context, listener, url, param, identifier,
				dataSet, getCookieYn, timeout, _defaultPath );	
	}

	public void post(Context context, IConnListener listener, String url, HashMap<String, String> param, String identifier
			, IDataSet dataSet, boolean getCookieYn, int timeout, String uniqueCookiePath)
	{
		setCommonParam(context, listener, url, identifier, dataSet, getCookieYn, timeout, uniqueCookiePath);
		_method = METHOD_POST;
		_useMutlipart = false;
		// One map reaches doInBackground; an empty map makes the POST go out with no body at all.
		execute(param);
	}

	public void post(Context context, IConnListener listener, String url, String param, String identifier
			, IDataSet dataSet, boolean getCookieYn)
	{
		post(context, listener, url, param, identifier,
				dataSet, getCookieYn,  _defaultTimeout, _defaultPath);
	}

	public void post(Context context, IConnListener listener, String url, String param, String identifier
			, IDataSet dataSet, boolean getCookieYn, int timeout)
	{
		post(context, listener, url, param, identifier,
				dataSet, getCookieYn, timeout, _defaultPath);
	}

	public void post(Context context, IConnListener listener, String url, String param, String identifier
			, IDataSet dataSet, boolean getCookieYn, int timeout, String uniqueCookiePath)
	{
		setCommonParam(context, listener, url, identifier, dataSet, getCookieYn, timeout, uniqueCookiePath);
		_method = METHOD_POST;
		_useMutlipart = false;
		_stringParam = param;
		// No map is passed, so doInBackground sends _stringParam with _contentType.
		execute();
	}
	
	public void uploadFile(Context context, IConnListener listener, String url, String stringParam, String filePath, String identifier
			, IDataSet dataSet, boolean getCookieYn)
	{
		uploadFile(context, listener, url, stringParam, filePath, identifier, dataSet, getCookieYn , _defaultFileUploadTimeout, _defaultPath);	
	}

	public void uploadFile(Context context, IConnListener listener, String url, String stringParam, String filePath, String identifier
			, IDataSet dataSet, boolean getCookieYn, int timeout)
	{
		uploadFile(context, listener, url, stringParam, filePath, identifier, dataSet, getCookieYn , timeout, _defaultPath);	
	}
	
	/**
	 * Runs the zero-map path with _useFileUpload set, so the file at filePath is streamed as the
	 * body.
	 */
	public void uploadFile(Context context, IConnListener listener, String url, String stringParam, String filePath, String identifier
			, IDataSet dataSet, boolean getCookieYn, int timeout, String uniqueCookiePath)
	{
		setCommonParam(context, listener, url, identifier, dataSet, getCookieYn , timeout, uniqueCookiePath );
		_method = METHOD_POST;
		_useMutlipart = false;
		_useFileUpload = true;

		_fileParam = filePath;
		_stringParam = stringParam;
		execute();	
	}
	public void multipart(Context context, IConnListener listener, String url, HashMap<String, String> param, HashMap<String, String> fileParam, String identifier,
			IDataSet dataSet, boolean getCookieYn)
	{
		multipart(context, listener, url, param, fileParam, identifier, dataSet, getCookieYn, _defaultFileUploadTimeout, _defaultPath);	
	}

	public void multipart(Context context, IConnListener listener, String url, HashMap<String, String> param, HashMap<String, String> fileParam, String identifier,
			IDataSet dataSet, boolean getCookieYn, int timeout)
	{
		multipart(context, listener, url, param, fileParam, identifier, dataSet, getCookieYn, timeout, _defaultPath);
	}

	public void multipart(Context context, IConnListener listener, String url, HashMap<String, String> param, HashMap<String, String> fileParam, String identifier,
			IDataSet dataSet, boolean getCookieYn, int timeout, String uniqueCookiePath)
	{
		setCommonParam(context, listener, url, identifier, dataSet, getCookieYn , timeout, uniqueCookiePath);
		_method = METHOD_POST;
		_useMutlipart = true;

		// Two maps make doInBackground build a MultipartEntity: the first map's values become text
		// parts, the second map's values are file paths.
		execute(param, fileParam);
	}

	/**
	 * Registers only an https scheme on _defaultSSLPort with a thread-safe connection manager. Any
	 * exception, including a bad port string, returns a DefaultHttpClient built without the given
	 * params, so timeout and charset settings are not applied then.
	 */
	public DefaultHttpClient getNewHttpClient(HttpParams params) 
	{
		try 
		{
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty keystore of the default type, which is handed to
			// the superclass constructor.
			trustStore.load(null, null);

			MySSLSocketFactory sf = new MySSLSocketFactory(trustStore);

			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			SchemeRegistry registry = new SchemeRegistry();
			Scheme sch = new Scheme("https" , sf , Integer.parseInt(_defaultSSLPort));
			registry.register(sch);


			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(manager, params);
		}
		catch (Exception e) 
		{
			return new DefaultHttpClient();
		}
	}

	//https ssl관련 셋팅 클래스
	public class MySSLSocketFactory extends SSLSocketFactory 
	{
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
		{
			super(truststore);

			// 시스템 기본 TrustManager로 서버 인증서를 검증한다
			sslContext.init(null, null, null);
		}

		/**
		 * Both socket overrides take sockets from sslContext's factory instead of the superclass's
		 * own context.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException 
		{
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException 
		{
			return sslContext.getSocketFactory().createSocket();
		}

	}

	/**
	 * Must be called before the request method; headers are appended in doInBackground after the
	 * body is built.
	 */
	public void addHeader(String key, String value)
	{
		_header.put(key, value);
	}

	/**
	 * Called from onPostExecute only after a non-null response; it stores the CookieManager string
	 * for _domain, which syncCookie filled, together with the current time in milliseconds.
	 */
	public void saveCookie()
	{
		if(_useCookie && _domain != null)
		{
			String cookie = CookieManager.getInstance().getCookie(_domain);
			 
			JHPreferenceManager.getInstance(_context, "cookie").setString(COOKIE_STRING, cookie);
			JHPreferenceManager.getInstance(_context, "cookie").setLong(COOKIE_TIME, System.currentTimeMillis()); 
		}
	}
	//client cookie의 cookie를 안드로이드 시스템 쿠키에 저장한다.
	private void syncCookie()
	{
		// Runs on the worker thread right after the response; _httpClient must already be built.
		if(_useCookie && _domain != null)
		{
			List<Cookie> cookies = _httpClient.getCookieStore().getCookies();

			if (!cookies.isEmpty())
			{
				CookieSyncManager.getInstance().startSync();
				for (Cookie cookie : cookies)
				{

					// Rebuilds a Set-Cookie style string so CookieManager keeps the cookie's path
					// and domain.
					String cookieString = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; domain="
							+ cookie.getDomain();
					
					String currentCookiePath = cookie.getPath();
					//넘어온 path와 들어온 쿠키의 path가 같을때만 해당 쿠키를 세션 id로 쓴다
					
					boolean syncSamePath = currentCookiePath == null ? _path == null  : currentCookiePath.equals(_path);
					
					// Case-insensitive, so a name such as JSESSIONID matches; when several match,
					// the last one wins.
					if(syncSamePath && cookie.getName().toLowerCase().contains("sessionid"))
						_sessionId = cookie.getName() + "=" + cookie.getValue();
					
					CookieManager.getInstance().setCookie(_domain, cookieString);
				}

				// sync flushes the CookieManager changes started by startSync.
				CookieSyncManager.getInstance().sync();
			}
			_cookie = _httpClient.getCookieStore();
		}
	}

	/**
	 * Rebuilds a cookie store from the saved "a=1; b=2" string, giving each cookie _domain. An
	 * entry that does not split into exactly two pieces on "=", such as a value that itself
	 * contains "=", is skipped.
	 */
	private void setCookie()
	{
		if(_useCookie && _domain != null)
		{
			BasicCookieStore cookieStore = new BasicCookieStore();

			try
			{
				String subCookie =  JHPreferenceManager.getInstance(_context, "cookie").getString(COOKIE_STRING, "");

				if(subCookie.length() > 0)
				{
					String[] cookieArr = subCookie.split(";");
					if(cookieArr.length > 0)
					{
						for(int i = 0 ; i < cookieArr.length ; i++)
						{
							String[] subCookieArr = cookieArr[i].split("=");

							if(subCookieArr.length == 2)
							{
								BasicClientCookie bc = new BasicClientCookie(subCookieArr[0], subCookieArr[1]);
								bc.setDomain(_domain);
								cookieStore.addCookie(bc);
							}
						}			
					}
				}
				// Replaces the client's store, so only the saved cookies go out with this request.
				_httpClient.setCookieStore(cookieStore);
			}
			catch(NullPointerException np)
			{

			}

			_httpContext = new BasicHttpContext() ;
			_httpContext .setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		}
	}

	/**
	 * Percent-escapes every byte, letters included, in upper-case hex: "A" becomes "%41" and "é"
	 * in UTF-8 becomes "%C3%A9". An unsupported charset returns an empty string.
	 */
	public static String encode(String source, String charset)
	{		
		StringBuilder sb = new StringBuilder();

		try
		{
			byte[] b = source.getBytes(charset);
			for (byte c:b)
			{
				String hex = String.format("%02x", c).toUpperCase();
				sb.append("%").append(hex);
			}
		}
		catch(UnsupportedEncodingException e)
		{
			return "";
		}

		return sb.toString();
	}

	/**
	 * For fully escaped input, each three-character group fills one byte: "%41%42" has length 6,
	 * so b has 2 slots, pos 0 and pos 3 fill b[0] and b[1], and the result is "AB". Decoding stops
	 * when no "%" remains, and an unsupported charset returns an empty string.
	 */
	public static String decode(String source, String charset)
	{
		int gap;
		byte[] b = new byte[source.length() / 3];
		int sourceLength = source.length();
		int pos = 0;

		while(pos < sourceLength)
		{
			gap = source.substring(pos).indexOf("%");
			if(gap == 0)
			{
				String code = source.substring(pos + 1, pos + 3);
				b[pos / 3] = (byte)Integer.parseInt(code, 16);
				pos = pos + 3;
			}
			else if(gap < 0)
			{
				// 더 이상 '%'가 없으면 종료
				break;
			}
			else
			{
				pos += gap;
			}
		}

		try
		{
			return new String(b, charset);
		}
		catch(UnsupportedEncodingException e)
		{
			return "";
		}
	}

	/**
	 * Encodes and decodes with the same charset, so characters the charset cannot represent come
	 * back as its replacement character; an unsupported charset gives an empty string.
	 */
	public static String changeCharset(String source, String charset)
	{
		String result = "";

		try
		{
			byte[] b = source.getBytes(charset);
			result = new String(b, charset);
		}
		catch(UnsupportedEncodingException e)
		{
			result = "";
		}

		return result;
	}
	
	/**
	 * Runs on the worker thread; any exception is mapped to _errorCode and _errorMessage and
	 * reported as a null result.
	 */
	@Override
	protected byte[] doInBackground(HashMap<String, String>... params) 
	{		
		try
		{
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, _timeout);
			HttpProtocolParams.setContentCharset(httpParameters, _charset);
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);

			if(_url.contains("https://")) 
				_httpClient = getNewHttpClient(httpParameters);
			else
				_httpClient = new DefaultHttpClient(httpParameters);

			// Must follow client creation, since it installs the saved cookies into _httpClient.
			setCookie();
			if(_method.equals(HttpGet.METHOD_NAME))
			{
				_httpMethod = new HttpGet(_url);
			}
			else if(_method.equals(HttpPost.METHOD_NAME))
			{
				// A malformed POST URL throws URISyntaxException here and maps to CONNECTION_FAIL;
				// a bad GET URL makes HttpGet throw, which the generic catch also maps to
				// CONNECTION_FAIL.
				URI postUrl = new URI(_url);

				HttpPost postMethod = new HttpPost(postUrl);
				_httpMethod = postMethod;


				// A string or file POST gets _contentType; a form map or multipart body keeps its
				// entity's own type (form encoding, boundary). Headers from _header are appended
				// later and do not replace it.
				if(params.length == 0)
					postMethod.setHeader(HEADER_KEY_CONTENT_TYPE, _contentType);
				//multi part로 보내는 경우 params의 size는 2이다
				if(!_useMutlipart )
				{
					if(params.length == 0)
					{
						postMethod.setHeader("Connection", "Keep-Alive");

						if(_useFileUpload)
						{
							Log.d("httpconn", "url - " + _url);				
							// Length -1 means unknown, so the file is sent with chunked transfer
							// encoding.
							InputStreamEntity entity = new InputStreamEntity(new FileInputStream(new File(_fileParam)), -1);
							entity.setChunked(true);
							entity.setContentType("binary/octet-stream");

							postMethod.setEntity(entity);
						}
						else
						{
							if(_stringParam == null)
								_stringParam = "";

							Log.d("httpconn", "url - " + _url);
							StringEntity entity = new StringEntity(_stringParam, _charset);

							postMethod.setEntity(entity);
						}



						postMethod.getEntity();

					}
					else
					{
						// An empty map leaves the POST without an entity.
						HashMap<String, String> urlEncodingHash = params[0];

						if(urlEncodingHash.size() > 0)
						{	
							List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
							if(urlEncodingHash != null){	

								Set<String> keys = urlEncodingHash.keySet();
								for(String key : keys){
									nameValues.add(new BasicNameValuePair(key, urlEncodingHash.get(key)));
								}
							}							
							postMethod.setEntity(new UrlEncodedFormEntity(nameValues, _charset));
						}
					}

				}
				else if(params.length == 2)
				{
					postMethod.setHeader("Connection", "Keep-Alive");
					postMethod.setHeader("Accept-Charset", _charset);

					postMethod.setHeader(HEADER_KEY_ENCTYPE, HEADER_VALUE_ENCTYPE_MULTIPART);

					httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
					HttpConnectionParams.setConnectionTimeout(httpParameters, _timeout);
					HttpConnectionParams.setSoTimeout(httpParameters, _timeout);	

					// A null boundary lets MultipartEntity generate one and set it in its
					// Content-Type.
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(_charset) );
					Charset charset = Charset.forName(_charset);

					HashMap<String, String> stringParam = params[0];

					Set<String> keys = stringParam.keySet();					

					for(String key : keys)
					{
						try 
						{
							entity.addPart(key, new StringBody(stringParam.get(key), charset));							
						}
						catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
						}
					}

					HashMap<String, String> multipartParam =  params[1];
					keys = multipartParam.keySet();

					for(String key:keys)
					{
						// Each value is a file path; a missing file fails when the entity is
						// written during execute.
						File f = new File(multipartParam.get(key));
						FileBody fileBody = new FileBody(f);						
						entity.addPart(key, fileBody);
					}

					postMethod.setEntity(entity);		
				}
			}

			// Runs for GET as well as POST; addHeader appends, so a Content-Type here is sent next
			// to any already set.
			if(_header.size() > 0)
			{
				Set<String> keys = _header.keySet();	
				for(String key:keys)
				{
					String header = _header.get(key);
					_httpMethod.addHeader(key, header);
				}
			}			

			if(_sessionId != null && _sessionId.length() != 0)
			{
				// Sent as an extra Cookie header beside whatever the client's cookie store adds.
				_httpMethod .addHeader( "Cookie", _sessionId);
				Log.d("httpconn", "_sessionId - set");

			}

			HttpResponse response = _httpClient.execute(_httpMethod);

			// Copies cookies before the body is read, so they are mirrored even if reading the
			// body then fails.
			syncCookie();

			if(response != null)
			{
				HttpEntity he = response.getEntity();

				
				// EntityUtils decodes with the response's declared charset, or _charset if none is
				// declared; getBytes then re-encodes with the platform default charset.
				byte[] b = EntityUtils.toString(he, _charset).getBytes();
				return b;
			}
		}
		catch(MalformedURLException e)
		{			
			_errorCode = CONNECTION_MALFORM_FAIL;
			_errorMessage = e.getMessage();

			e.printStackTrace();
		}
		catch(ConnectException e)
		{
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.getMessage();

			e.printStackTrace();
		}
		catch(ConnectTimeoutException e)//Connection time out 
		{
			// Connect timeout and read timeout get separate codes; these catches sit above the
			// IOException one because each is its subclass, and Java rejects a catch that can
			// never be reached.
			_errorCode = CONNECTION_TIMEOUT;
			_errorMessage = e.getMessage();

			e.printStackTrace();
		}

		catch(SocketTimeoutException e)//read time out
		{
			_errorCode = CONNECTION_SOCKET_TIMEOUT;
			_errorMessage = e.getMessage();

			e.printStackTrace();
		}
		catch(URISyntaxException e)
		{
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.getMessage();

			e.printStackTrace();
		}
		catch(IOException e)
		{
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.getMessage();

			e.printStackTrace();
		}
		catch (Exception e) 
		{
			_errorCode = CONNECTION_FAIL;
			_errorMessage = e.getMessage();

			e.printStackTrace();
		}

		// A null result tells onPostExecute to report _errorCode and _errorMessage.
		return null;
	}

	/**
	 * Runs on the UI thread; with no listener nothing happens, including the cookie save.
	 */
	@Override
	protected void onPostExecute(byte[] data) 
	{	

		super.onPostExecute(data);

		if(_listener != null)
		{
			if(data == null)
			{
				_listener.connectionFailed(_errorCode, _errorMessage, _identifier);
			}
			else
			{
				Log.d("performance", "onPostExecute - 1");
				// Cookies are saved only for a non-null response, before parsing, so they are
				// stored even when process later returns false.
				saveCookie();
				Log.d("performance", "onPostExecute - 2");

				String data1 = new String(data, 0, data.length);
				try
				{
					data1 = new String(data, "UTF-8");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				// _dataSet must be non-null here, since every non-null response is handed to it.
				if( _dataSet.process(data))
				{
					Log.d("performance", "onPostExecute - 3");
					_listener.connectionSuccess(_dataSet, _identifier);
					Log.d("performance", "onPostExecute - 4");
				}
				else
					_listener.connectionFailed(CONNECTION_PARSING_FAIL, "파싱에 실패했습니다.", _identifier );				
			}
		}		
	}		
}
