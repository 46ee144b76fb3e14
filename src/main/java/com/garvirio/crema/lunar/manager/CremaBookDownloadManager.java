/*
 * Queues purchased books and downloads them one at a time, keeping all of its state in static
 * fields shared by every caller. A purchase that arrives while nothing is active becomes
 * _downPurchase, and a license request is sent with an identifier picked from its drmType. The
 * license reply either starts the UnDRM helper on a background task (type 1) or passes a download
 * URL to AsyncDownloader (types 2 and 3). When either path succeeds, a BookInfo row is written,
 * synced with the server, broadcast and announced. Finishes, failures and most cancels go through
 * delToDownLoadManager, which drops the active entry and starts the next queued one; progress and
 * failures go to the single IAddBookListener.
 */
package com.garvirio.crema.lunar.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bdb.UnDrmHelper;
import com.google.gson.Gson;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetDRMLicense;
import com.garvirio.crema.lunar.sync.connection.response.ResLicenseDRM;
import com.garvirio.crema.lunar.sync.service.SyncEbookService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.BookShelf;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.network.downloader.AsyncDownloader;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.publicmodule.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * getInstance returns a single shared instance, but almost every member is static; an instance is
 * needed only for setDBHelper, addToDownLoadManager and for building the inner unDrmProcessTask.
 */
public class CremaBookDownloadManager
{
	////////////////////////////////////////////////////////////////////////////////
	//// 3. Broadcast Property
	////////////////////////////////////////////////////////////////////////////////
	public  static final String 	BROADCAST_BOOK_DOWN_SUCCESS_FILTER				= "CREMA_BOOK_DOWN_OK";				// DB 저장완료시 Broadcast Receiver Intent Filter
	/**
	 * The extra stored under this key is only the book's uniqueId string, as notifyNbroadcast puts
	 * it, not a full book object.
	 */
	public  static final String 	BROADCAST_BOOK_DOWN_SUCCESS_BOOK				= "CREMA_BOOK_DOWN_BOOK";			// 다운로드 완료 도서 정보
	/**
	 * This broadcast is sent after delToDownLoadManager has already moved the queue on, while
	 * BROADCAST_BOOK_DOWN_SUCCESS_FILTER is sent before that.
	 */
	public  static final String 	BROADCAST_PURCHASE_BOOK_DOWN_SUCCESS_FILTER		= "CREMA_PURCHASE_BOOK_DOWN_OK";	// 구매 도서 다운로드 완료 Intent Filter
	public  static final String 	BROADCAST_PURCHASE_BOOK_DOWN_SUCCESS_BOOK		= "CREMA_PURCHASE_BOOK_DOWN_BOOK";	// 다운로드 완료 도서 정보

	////////////////////////////////////////////////////////////////////////////////
	//// 1. Static Member
	////////////////////////////////////////////////////////////////////////////////
	private static CremaBookDownloadManager	_instance = null;										// Singleton 인스턴스
	/**
	 * Set by setDBHelper, and replaced by addDownloadBook with DBHelper.getInstance on each call.
	 */
	private static DBHelper 				_dbHelper = null;										// DBHelper 인스턴스
	/**
	 * Read by unDrmProcessTask after a DRM run: while false, a zero result is saved and a nonzero
	 * one is reported as a failure; while true, the task only resets it to false.
	 */
	private static Boolean 					_downloadCancel 				= false;
	/**
	 * Holds the downloader of the current non-UnDRM book so cancelDownloadingBook can stop it;
	 * downloadBook replaces it for each book.
	 */
	static AsyncDownloader					_downloader 					= null;
	static Gson 							_gson 							= new Gson();

	/**
	 * Indexed by drmType minus one: "1" gives "undrm", "2" gives "kpc" and "3" gives "lwd", and
	 * that string becomes the request identifier that iconnListener branches on; any other number
	 * is out of range, and a non-numeric drmType makes parseInt throw.
	 */
	static final String	IDENTIFIER_DRM[]		= { "undrm", "kpc", "lwd" };					// DRM 종류
	static final String	IDENTIFIER_PURCHASE		= "purchase";									// 구매 요청 식별자
	static final String IDENTIFIER_SYNC			= "purchase_sync";								// 구매 Sync 요청 식별자
	static final String IDENTIFIER_UNDRM		= "undrm";										// Undrm 식별자
	static final String IDENTIFIER_KPC			= "kpc";										// KPC 식별자
	static final String IDENTIFIER_LWD			= "lwd";										// LWD 식별자
	/**
	 * Checked only in connectionFailed, where it gets the same network toast as the three DRM
	 * identifiers.
	 */
	static final String	IDENTIFIER_LAST_READ_SYNC	= "lastreadsync";

	/**
	 * Overwritten with each successful license reply, whatever its result code.
	 */
	static ResLicenseDRM _res;
	/**
	 * The purchase being processed now; null means idle, and every callback below reads this field
	 * rather than its own copy.
	 */
	public static PurchaseInfo _downPurchase		= null;										// 다운로드 받을 구매 정보
	static IAddBookListener _listener;															// 각종 Callback 모음
	static Context _context 						= null;										// 각종 Context 개체
	static UnDrmHelper _drmHelper					= new UnDrmHelper();						// UnDRM Helper
	/**
	 * True only while startDrmProcess runs on the background thread; during that time
	 * addDownloadBook refuses to start a book, and cancelDownloadingBook only sets the abort flag.
	 */
	static boolean isDrmWork						= false;									// Undrm Working
	/**
	 * Pending purchases in insertion order, including the active one, which stays here until
	 * delDownloadBook removes it; the earliest remaining entry is started next.
	 */
	static ArrayList<PurchaseInfo> _purchaseInfos	= new ArrayList<PurchaseInfo>();			// 구매 작품 List
	static Context _broadcastContext 				= null;										// Broadcast용 Activity Context
	/**
	 * Set true by addDownloadBook, and set false only when delDownloadBook finds the queue empty.
	 */
	static Boolean _isDownload 						= false;									// 현재 다운로드 되고 있는지

	int testPercent = 1;


	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public  static CremaBookDownloadManager getInstance()
	{
		if( _instance == null )
			_instance = new CremaBookDownloadManager();
		return _instance;
	}
	/**
	 * An instance method that writes the static field, so the change is seen by every user of the
	 * class.
	 */
	public void setDBHelper(DBHelper dbHelper)
	{
		_dbHelper = dbHelper;
	}

	/**
	 * Only one listener is kept, and a later call replaces the earlier one; callbacks call it
	 * without a null check, so it must be set before a download starts.
	 */
	public static void addDownloadListener(IAddBookListener listener)
	{
		_listener = listener;
	}

	/**
	 * While this is null both completion broadcasts are skipped, but the notification still goes
	 * out through _context.
	 */
	public static void setBroadcastContext( Context context )
	{
		_broadcastContext	= context;
	}

	/**
	 * 구매한 도서 다운로드
	 * @param purchaseInfo
	 *            구매 정보
	 */
	public static void addDownloadBook(Context context, PurchaseInfo purchaseInfo)
	{
		// The application context is kept so that later callbacks do not depend on the caller's
		// lifetime; the receiver registered here relays UnDRM progress and is unregistered by
		// delDownloadBook when the queue runs empty.
		_context = context.getApplicationContext();
		_context.registerReceiver(UnDrmCallbackReciever, new IntentFilter("BR_UNDRM_FILTER" ) );		// Undrm 콜백 Receiver
		_isDownload	= true;
		_dbHelper = DBHelper.getInstance(context);
		// If no book is active, this purchase starts now; otherwise it is only queued, unless it
		// is already known.
		if( _downPurchase == null )
		{
			Log.d("DrmTrace", "===== isDrmWork3 ====="+isDrmWork);
			// While a DRM run is still in progress the request is dropped: it is neither started
			// nor added to the queue.
			if( isDrmWork )
			{
				return;
			}

			_drmHelper.setContext( _context );
			// Every path handed to the helper has one trailing slash stripped.
			_drmHelper.setDownloadPath(getPathWithoutLastFileSeparator(Const.BOOK_PATH));

			// PDF books go under a "books" folder inside the app's internal files directory; every
			// other content type goes under Const.BOOK_PATH.
			if("PDF".equals(purchaseInfo.contentsType)) {
				String booksPath = _context.getFilesDir() + "/books";
				_drmHelper.setBookBasePath(getPathWithoutLastFileSeparator(booksPath));
			} else {
				_drmHelper.setBookBasePath(getPathWithoutLastFileSeparator(Const.BOOK_PATH));
			}

			_drmHelper.setDeviceID( DeviceUUID.getDeviceId() );
			// Clears an abort flag that an earlier cancel may have left set, so the new run is not
			// stopped at once.
			_drmHelper.setAbortDownload(false);

			_downPurchase				= purchaseInfo;
			// The active purchase is kept in the queue as well; delDownloadBook takes it out when
			// it ends.
			_purchaseInfos.add(purchaseInfo);
			requestGetDRM( IDENTIFIER_DRM[Integer.parseInt(_downPurchase.drmType) - 1], _downPurchase );
		}
		else
		{
			// A purchase counts as a duplicate if hasPurchase finds its uniqueId queued or if it
			// equals the active purchase; duplicates are only logged.
			if(hasPurchase(purchaseInfo) || _downPurchase.equals(purchaseInfo))
			{
				Log.d("DownloadTrace", "=====이미 다운중임");
            }
			else
			{
				_purchaseInfos.add(purchaseInfo);
			}
		}
	}

	/**
	 * Removes one trailing slash: "/a/b/" becomes "/a/b", "/a/b//" becomes "/a/b/", and a path
	 * without a trailing slash comes back unchanged.
	 */
	private static String getPathWithoutLastFileSeparator(String path) {
		if (path.endsWith("/")) {
			return path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * 다운 받고 있는 도서 삭제
	 *
	 * @param purchaseInfo
	 *            다운 받는 도서 ID
	 */
	public static PurchaseInfo delDownloadBook(PurchaseInfo purchaseInfo)
	{
		PurchaseInfo purchaseInfoReturn = null;
		// The removal happens inside the log argument, so it runs every time this method is
		// called; it removes by equals, not by uniqueId.
		Log.d("DownloadTrace", "===== delete : "+_purchaseInfos.remove(purchaseInfo));
		if( !_purchaseInfos.isEmpty() )
		{
			// The earliest remaining entry is returned as the next book to start; the caller makes
			// it _downPurchase.
			PurchaseInfo purchaseInforeturn  = _purchaseInfos.iterator().next();
			if( purchaseInforeturn != null && !purchaseInforeturn.equals(""))
			{
				purchaseInfoReturn = purchaseInforeturn;
			}
			else
			{
				_context.unregisterReceiver(UnDrmCallbackReciever);
				_isDownload = false;
				_downPurchase = null;
				purchaseInfoReturn = null;
			}
		}
		else
		{
			// With nothing left in the queue, the receiver is unregistered, the manager is marked
			// idle and null is returned.
			_context.unregisterReceiver(UnDrmCallbackReciever);
			_isDownload = false;
			_downPurchase = null;
			purchaseInfoReturn = null;
		}
		return purchaseInfoReturn;
	}

	/**
	 * 다운 중인 도서 취소
	 */
	public static void cancelDownloadBook(PurchaseInfo purchase)
	{
		Log.d("DrmTrace", "===== isDrmWork ====="+isDrmWork);
			// Removes queued entries whose uniqueId matches the cancelled purchase. The active one
			// stays, so cancelDownloadingBook still stops it and delDownloadBook removes it.
			for (int i=0;i<_purchaseInfos.size();i++)
			{
				if (_purchaseInfos.get(i).uniqueId.equals(purchase.uniqueId) && _purchaseInfos.get(i) != _downPurchase)
				{
					Log.d("DownloadTrace", "===== cancel : "+_purchaseInfos.remove(i) + ", " + purchase.title);
				}
			}

			// The running transfer is stopped only when the cancelled purchase is the active one.
			if(_downPurchase != null && _downPurchase.uniqueId.equals(purchase.uniqueId))
			{
				cancelDownloadingBook(purchase);
			}
	}

	/**
	 * Stops the active book in one of two ways. During a DRM run it only sets the helper's abort
	 * flag, and unDrmProcessTask handles the outcome when startDrmProcess returns. Otherwise it
	 * aborts the helper for drmType "1" or cancels the downloader for other types, then moves the
	 * queue on at once.
	 */
	public static void cancelDownloadingBook(PurchaseInfo purchase)
	{
		Log.d("DrmTrace", "===== isDrmWork2 ====="+isDrmWork);
		if( isDrmWork )
		{
			if( _downPurchase != null )
			{
				// Nothing happens when the purchase given is not the active one.
				if( _downPurchase.uniqueId.equals(purchase.uniqueId ) )
				{
					_drmHelper.setAbortDownload(true);
				}
			}
	 	}
		else
		{
        	if( !isEmpty() )
       		{
	       		if( purchase.drmType.equals("1"))	// undrm인경우
	       		{
	       			_drmHelper.setAbortDownload(true);
	           	}
	           	else
	           	{
	           	    if( _downloader != null )
			   	    {
			    		_downloader.cancel(_downloadCancel);
			   	    }
		    	}
       		}
        	// Removes the active purchase and starts the next queued one, or goes idle if none is
        	// left.
        	delToDownLoadManager();
        	// No UnDRM process was running, so the next book starts without this abort
        	_drmHelper.setAbortDownload(false);
		}
	}

	/**
	 * Counts the active purchase too, because it stays in the list until it finishes.
	 */
	public static Boolean isEmpty()
	{
		return _purchaseInfos.isEmpty();
	}

	/**
	 * Matches by uniqueId, not by equals, so two separate PurchaseInfo objects with the same
	 * uniqueId count as one book.
	 */
	public static Boolean hasPurchase(PurchaseInfo purchaseInfo)
	{
		for (int i=0; i<_purchaseInfos.size();i++)
		{
			if (purchaseInfo.uniqueId.equals(_purchaseInfos.get(i).uniqueId))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns _isDownload, which stays true from the first addDownloadBook until delDownloadBook
	 * finds the queue empty.
	 */
	public static Boolean isDownloading()
	{
		if(_isDownload)
		{
			return true;
		}
		return false;
	}

	// Undrm 콜백
	private static final BroadcastReceiver UnDrmCallbackReciever = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Extras that are missing read as 0.
			final int type	= intent.getIntExtra( "BR_UNDRM_TYPE", 0 );
			final int cur	= intent.getIntExtra( "BR_UNDRM_FILTER_CURRENT", 0 );
			final int max	= intent.getIntExtra( "BR_UNDRM_FILTER_TOTAL", 0 );

			// Progress is forwarded only while a purchase is active; only the two type values
			// tested below are passed on, both in the same way, and any other type is ignored.
			if (_downPurchase != null)
			{
				if (_downPurchase.toJson().length() > 0)
				{

					if(type == 100)	// 복호화 드거
					{
						_listener.addBookProgress(_downPurchase.uniqueId, cur, max);
					}
					else if(type == 101)	// 복호화 드거
					{
						_listener.addBookProgress(_downPurchase.uniqueId, cur, max);
					}
				}
			}
		}
	};


	///////////////////////////////////////////////////////////////////////////
	//	REST 요청							///
	///////////////////////////////////////////////////////////////////////////

	static void requestGetDRM(final String identifier, PurchaseInfo purchaseInfo)
	{
		ReqGetDRMLicense	reqDrm	= new ReqGetDRMLicense();
		String rentStartDate, rentEndDate;
		// A missing or empty rent date is replaced by the current local time in "yyyy-MM-dd
		// HH:mm:ss" form; start and end are filled separately, so both can get the same moment.
		if( purchaseInfo.rentStartDate	== null || purchaseInfo.rentStartDate.length() <= 0 )
		{
			rentStartDate	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		}
		else
			rentStartDate = purchaseInfo.rentStartDate;

		if( purchaseInfo.rentEndDate	== null || purchaseInfo.rentEndDate.length() <= 0 )
		{
			rentEndDate	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		}
		else
			rentEndDate = purchaseInfo.rentEndDate;

		reqDrm.setData( purchaseInfo.storeId,			// storeId
				purchaseInfo.userNo,				// userNo
				purchaseInfo.drmType,				// drmType 1 = undrm , 2 = kpc , 3 = lwd
				purchaseInfo.productType,			// productType
				purchaseInfo.productCode,			// productID
				purchaseInfo.ebookCode,				// ebookCd
				purchaseInfo.orderDetailSeq,		// orderDetailSeq
				purchaseInfo.purchaseListSeq,		// purchaseList
				purchaseInfo.rentPeriod,			// 대여기간
				rentStartDate,						// 대여 시작일시
				rentEndDate,						// 대여 종료일시
				purchaseInfo.saleType,				// saleType
				purchaseInfo.sellerOrderCd);		// merchantCode

		// The reply comes back to iconnListener with this same identifier, which selects the DRM
		// branch that handles it.
		CremaRequest.send(_context, iconnListener, Const.LICENSE_URL, reqDrm, identifier, new CremaDataSet<ResLicenseDRM>(ResLicenseDRM.class));
	}

	/**
	 * 도서 다운로드
	 *
	 * @param url
	 *            다운로드 URL
	 */
	private static void downloadBook(String url, String savePath)
	{
		// Each book gets a fresh downloader, and its listener is attached before execute so that
		// every event reaches idownloadListener.
		_downloader = new AsyncDownloader();
		_downloader.addDownloadListener(idownloadListener);
		_downloader.execute(url, savePath);
	}

	/**
	 * Unlike addDownloadBook, starting a book here does not add it to _purchaseInfos and does not
	 * set up the helper paths or the UnDRM receiver.
	 */
	public void addToDownLoadManager( PurchaseInfo  purchase )
	{
		if( _downPurchase == null )
		{
			_downPurchase	= purchase;
			requestGetDRM( IDENTIFIER_DRM[Integer.parseInt(_downPurchase.drmType) - 1], _downPurchase );
		}
		else
		{
			if(hasPurchase(purchase) || _downPurchase.equals(purchase))
			{
				Log.d("DownloadTrace", "=====이미 다운중임");
			}
			// addDownloadBook runs its own duplicate check and queues only new purchases; the log
			// above does not stop this call.
			addDownloadBook(_context, purchase);
		}
	}

	public static void delToDownLoadManager( )
	{
		PurchaseInfo downPurchase = null;
		// When the queue is empty nothing is removed, and _downPurchase is cleared below.
		if( !isEmpty() )
		{
			// Returns the next queued purchase, or null after delDownloadBook has unregistered the
			// receiver and marked the manager idle.
			downPurchase	= delDownloadBook( _downPurchase );
		}

		if( downPurchase	!= null )		// 다음거 다운
		{
			_downPurchase	= downPurchase;
			// Each book gets its own base path, as addDownloadBook sets it for the first one
			_drmHelper.setBookBasePath(getPathWithoutLastFileSeparator("PDF".equals(_downPurchase.contentsType)
					? _context.getFilesDir() + "/books" : Const.BOOK_PATH));
			// The next book starts with its own license request, so its reply goes through
			// iconnListener like the first one.
			requestGetDRM( IDENTIFIER_DRM[Integer.parseInt(_downPurchase.drmType) - 1], _downPurchase );
		}
		else
		{
			_downPurchase	= null;
		}
	}

	/**
	 * A non-static inner class, so it has to be created through an outer instance. It runs the
	 * UnDRM helper off the main thread with the license passed as params[0].
	 */
	class unDrmProcessTask extends AsyncTask<String, Void, Long>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Long lResult) {
			super.onPostExecute(lResult);

		}

		@Override
		protected Long doInBackground(String... params) {
			  long lResult	= -1;
	          String drmLicense	= params[0];
	          Log.d("DrmTrace", "===== drmLicense : "+drmLicense);

           // isDrmWork is set around startDrmProcess so that addDownloadBook and
           // cancelDownloadingBook can see that a run is in progress.
           isDrmWork	= true;

           _drmHelper.setBaseInfo( drmLicense );
           lResult	= _drmHelper.startDrmProcess();
           isDrmWork	= false;
           String hResult   = Long.toHexString(lResult);

		   Log.w("DrmTrace", "DRM :" + lResult);
	       Log.w("DrmTrace", "DRM :" + hResult);

		   // Only a zero result counts as success; any other value, including one caused by an
		   // abort, takes the failure path.
		   if( lResult	== 0 && !_downloadCancel )
		   {
			   String sBookPath=_drmHelper.getDownloadBookPath();
			   if("EPUB_COMIC".equals(_downPurchase.contentsType)) {
			   }
			   Log.d("DownloadTrace", "===== sBookPath: " + sBookPath);

			   // The stored purchase row is loaded and given the decrypted book's path before
			   // bookSync saves it as a book; bookSync then runs on this background thread.
			   _connectionSuccessBookInfo	= _dbHelper.selectPurchaseInfoByProductType(
					   _downPurchase.storeId, _downPurchase.userNo, _downPurchase.ebookCode,
					   _downPurchase.productCode, _downPurchase.saleType, _downPurchase.productType );

			   _connectionSuccessBookInfo.savePath = sBookPath;
			   bookSync(_connectionSuccessBookInfo);
		   }
		   else
		   {
			   Log.w("BUILDBOOK", "DRM Error :" + lResult);
		   	   if(_downloadCancel == false)
			   {
				   // The uniqueId is read before delToDownLoadManager replaces _downPurchase with
				   // the next book or null.
				   final String uniqueId = _downPurchase.uniqueId;
				   delToDownLoadManager();
				   // An abort is reported with code 0; any other failure passes the helper's raw
				   // result to the listener.
				   if (_drmHelper.checkAbortProcess())
					   _listener.addBookFailed(uniqueId, 0);
				   else
					   _listener.addBookFailed(uniqueId, lResult);
			   }
			   else
			   {
				   _downloadCancel	= false;
			   }
			   // The abort flag is cleared on every failure path so that the next book is not
			   // stopped by it.
			   _drmHelper.setAbortDownload(false);
		   }
            return lResult;
        }
	}

	///////////////////////////////////////////////////////////////////////////
	//	핸들러 / 클래스 
	///////////////////////////////////////////////////////////////////////////

	static private BookInfo _connectionSuccessBookInfo = null;

	/**
	 * Handles license replies by identifier. Each DRM type either starts its transfer or, on a
	 * refused license, moves the queue on and reports failure.
	 */
	static JHHttpConnection.IConnListener iconnListener = new JHHttpConnection.IConnListener() {
		@Override
		public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String identifier) {
			Log.d("DownloadTrace", "======== : " + identifier);
			// Cleared on every reply so that unDrmProcessTask fills it with the row for this book.
			_connectionSuccessBookInfo	= null;
			// Replies that arrive while idle, for example after a cancel emptied the queue, are
			// ignored.
			if(_downPurchase == null) {
				return;
			}

			if(identifier.equals(IDENTIFIER_UNDRM)) {
				ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet<?>) dataSet).getData();
				_res = res;
				Log.d("DownloadTrace", res.toJson());
				if(res.isSuccess()) {
					String drmLicense = res.license;

					// A new outer instance is created only to build the inner task; the task
					// itself works on static fields.
					new CremaBookDownloadManager().new unDrmProcessTask().execute(drmLicense);
				}
				else
				{
					Log.d("DownloadTrace", "=====" +identifier + " : "+res.resultCode + ", "+res.resultMessage);
	                final String uniqueId = _downPurchase.uniqueId;
	                delToDownLoadManager();
	                failAlert(uniqueId, res.resultCode, res.resultMessage);
				}
			}
			else if(identifier.equals(IDENTIFIER_KPC)) {
				ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet<?>) dataSet).getData();
				_res = res;
				if(res.isSuccess()) {
					// For this type the license field holds the download URL.
					String pUser = res.license;
					Log.d("DownloadTrace", "===== " + pUser);
					if( pUser == null )
					{
						Toast.makeText(_context, "URL is N/A", Toast.LENGTH_SHORT).show();
						final String uniqueId = _downPurchase.uniqueId;
						delToDownLoadManager();
						_listener.addBookFailed(uniqueId, 0);
					}
					else 
					{
						// makeSaveBookPath reads _downPurchase, which is still this book at this
						// point.
						downloadBook(pUser, makeSaveBookPath());
					}
				}
				else
				{
					Log.d("DownloadTrace", "=====" +identifier + " : "+res.resultCode + ", "+res.resultMessage);
	                final String uniqueId = _downPurchase.uniqueId;
	                delToDownLoadManager();
	                failAlert(uniqueId, res.resultCode, res.resultMessage);
				}
			}
			else if(identifier.equals(IDENTIFIER_LWD)) {
				ResLicenseDRM res = (ResLicenseDRM) ((CremaDataSet<?>) dataSet).getData();
				_res = res;
				if(res.isSuccess()) {
						final String pUser = res.maLicenseInfo.maDownloadUrl;
						Log.d("DownloadTrace", "===== " + pUser);
						Log.d("DownloadTrace", "===== " + res.toJson());

					if( pUser == null )
					{
						Toast.makeText(_context, "URL is N/A", Toast.LENGTH_SHORT).show();
						final String uniqueId = _downPurchase.uniqueId;
						delToDownLoadManager();
						_listener.addBookFailed(uniqueId, 0);
					}
					else 
					{
						String savePath = makeSaveBookPath();

						// These license ids are copied onto _downPurchase before the download
						// starts, because downloadSuccess builds the saved BookInfo from
						// _downPurchase's JSON.
						_downPurchase.maCid = res.maLicenseInfo.maCid;
						_downPurchase.maLicenseId = res.maLicenseInfo.maLicenseId;
						_downPurchase.maSpId = res.maLicenseInfo.maSpId;

						downloadBook(pUser, savePath);
					}
				}
				else
				{
					Log.d("DownloadTrace", "=====" +identifier + " : "+res.resultCode + ", "+res.resultMessage);
	                final String uniqueId = _downPurchase.uniqueId;
	                delToDownLoadManager();
	                failAlert(uniqueId, res.resultCode, res.resultMessage);
				}
			}
		}

		@Override
		public void connectionFailed(int error, String message, String identifier) {
			// A failure with no active purchase is only logged.
			if( _downPurchase == null )
			{
				Log.d("DownloadTrace", "===== connectionFailed" + message +" failed");
				return;
			}

			if(identifier.equals(IDENTIFIER_UNDRM)) {
				Log.d("DownloadTrace", "===== "+identifier +" failed");
				Log.d("DownloadTrace", "===== "+error +" failed");
				Log.d("DownloadTrace", "===== "+message +" failed");
				Toast.makeText(_context, _context.getText(R.string.need_check_network ), Toast.LENGTH_LONG).show();
			} else if(identifier.equals(IDENTIFIER_KPC)) {
				Log.d("DownloadTrace", "===== "+identifier +" failed");
				Log.d("DownloadTrace", "===== "+error +" failed");
				Log.d("DownloadTrace", "===== "+message +" failed");
				Toast.makeText(_context, _context.getText(R.string.need_check_network ), Toast.LENGTH_LONG).show();
			} else if(identifier.equals(IDENTIFIER_LWD)) {
				Log.d("DownloadTrace", "===== "+identifier +" failed");
				Log.d("DownloadTrace", "===== "+error +" failed");
				Log.d("DownloadTrace", "===== "+message +" failed");
				Toast.makeText(_context, _context.getText(R.string.need_check_network ), Toast.LENGTH_LONG).show();
			} else if(identifier.equals(IDENTIFIER_LAST_READ_SYNC)) {
				Log.d("DownloadTrace", "===== "+identifier +" failed");
				Log.d("DownloadTrace", "===== "+error +" failed");
				Log.d("DownloadTrace", "===== "+message +" failed");
				Toast.makeText(_context, _context.getText(R.string.need_check_network ), Toast.LENGTH_LONG).show();
			}

			 // Whatever the identifier, the active book is reported failed with code 0 and the
			 // queue moves on.
			 final String uniqueId = _downPurchase.uniqueId;
			 delToDownLoadManager();
	         _listener.addBookFailed(uniqueId, 0);
		}

		@Override
		public void connectionProgress(int progress, int max) {
			Log.d("DownloadTrace", "=====값이 오나?");
			// Transfer progress is reported against the active purchase's uniqueId.
			_listener.addBookProgress(_downPurchase.uniqueId, progress, max);
		}
	};
	
	static AsyncDownloader.IDownloadListener idownloadListener = new AsyncDownloader.IDownloadListener()
	{
		@Override
		public void downloadSuccess(final String result, final String savePath)
		{
			Log.d("DownloadTrace", "downloadSuccess : " + savePath);
	        // PurchaseInfo is turned into BookInfo by a JSON round trip, so every field whose JSON
	        // name exists in both types carries over, including the license ids set above.
	        final BookInfo bookInfo = _gson.fromJson(_downPurchase.toJson(), BookInfo.class);
	        bookInfo.savePath = savePath;
			bookSync(bookInfo);
		}

		@Override
		public void downloadFailed(String result)
		{
			Log.d("DownloadTrace", "downloadFailed : " + result);
			// The uniqueId is read before the queue moves on and replaces _downPurchase.
			final String uniqueId = _downPurchase.uniqueId;
			delToDownLoadManager();
			_listener.addBookFailed(uniqueId, 0);
		}

		@Override
		public void downloadProgress(String result, final int cur, final int max)
		{
			// Progress is dropped when no purchase is active.
			if (_downPurchase != null)
			{
				if (_downPurchase.toJson().length() > 0)
				{
					_listener.addBookProgress(_downPurchase.uniqueId, cur, max);
				}
			}
		}
	};

	/**
	 * Receives the active purchase's uniqueId. The failure code is 0 for network errors, cancelled
	 * or aborted runs and refused licenses, and the raw DRM result for other UnDRM failures.
	 */
	public interface IAddBookListener
	{
		void addBookFailed(final String uniqueId, long code);

		void addBookProgress(final String uniqueId, final int cur, final int max);

		void addBookSuccess(final String uniqueId);
	}

	// 저장 파일명: ebookCode + storeId 의 16진수 문자열
	private static String makeSaveBookPath()
	{
		// For example, ebookCode "A1" and storeId "7" join to "A17", which becomes "413137", so
		// with contentsType "EPUB" the file is Const.BOOK_PATH plus "413137.EPUB".
		String fileName				= stringToHex(_downPurchase.ebookCode + _downPurchase.storeId);
		// No separator is added here, so Const.BOOK_PATH must already end with one for the file to
		// land inside it.
		String saveBookPath			= Const.BOOK_PATH + fileName + "."+_downPurchase.contentsType;

		return saveBookPath;
	}

	
	/**
	 * Each char becomes at least two uppercase hex digits: "A" gives "41", while a char above 0xFF
	 * gives more, such as U+AC00 giving "AC00". An empty string returns "".
	 */
	public static String stringToHex(String s) {
		String result = "";

		for (int i = 0; i < s.length(); i++) {
			result += String.format("%02X", (int) s.charAt(i));
		}

		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	//	후처리
	///////////////////////////////////////////////////////////////////////////

	private static void bookSync(final BookInfo bookInfo )
	{
		// At least one shelf must match the filter, because the first row is used as the book's
		// shelf.
		ArrayList<BookShelf> bookshelfList	= _dbHelper.selectBookShelfList("type<'4'") ;
		BookShelf bookshelf					= bookshelfList.get(0);

		// The new book gets the current time as its download date, sync status "U" and zeroed
		// page, favourite and percent values.
		bookInfo.downloadDate				= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		bookInfo.bookshelfId				= bookshelfList.get(0).bookshelfId;
		bookInfo.ebookSyncStatusCd				= "U";
		bookInfo.lastPageSyncSeq			= "0";
		bookInfo.favor			 			= "0"; 
		bookInfo.lastReadPercent			= "0"; 

		_dbHelper.insertBookInfo( bookInfo );
		

		// For productType "1" or "2", the parent product's row is also inserted on the same shelf
		// and with the same date, but only if no parent book is stored yet.
		if( bookInfo.productType.equals(Integer.toString(1)) || bookInfo.productType.equals(Integer.toString(2)) )
		{
			BookInfo BookInfo	= _dbHelper.selectPurchaseInfoForSetBookParent(bookInfo.productCode);
			final BookInfo Parent	= _dbHelper.selectParentBookInfoByProductCode( BookInfo.productCode);

			if( Parent == null)
			{
				BookInfo.downloadDate	= bookInfo.downloadDate;
				BookInfo.bookshelfId	= bookInfo.bookshelfId;
				_dbHelper.insertBookInfo( BookInfo );
			}
			else
			{
				Log.i("DrmTrace", "--------------------Parent = "+Parent);
			}
		}
		SyncEbookService ebookservice = new SyncEbookService();
		// Any of the three callbacks, progress included, runs notifyNbroadcast, so the book is
		// announced and the queue moves on whether or not the sync succeeds.
		ebookservice.setConnectionListener( new JHHttpConnection.IConnListener() {
 			@Override
 			public void connectionSuccess(JHHttpConnection.IDataSet dataSet, String identifier)
 			{
 				notifyNbroadcast( bookInfo);
 			}
 
			@Override
			public void connectionProgress(int progress, int max) {
				notifyNbroadcast( bookInfo);
			}
 
			@Override
			public void connectionFailed(int error, String message, String identifier) {
				notifyNbroadcast( bookInfo);
			}
 		});

		ebookservice.requestSyncEbook(_context, bookInfo, null);
	}

	/**
	 * The completion broadcast goes out first, then the notification, then the queue moves on, and
	 * the purchase broadcast goes out last.
	 */
	private static void  notifyNbroadcast( final BookInfo bookInfo )
	{

		if( _broadcastContext != null )
		{

			Intent intent = new Intent(BROADCAST_BOOK_DOWN_SUCCESS_FILTER);
			intent.putExtra(BROADCAST_BOOK_DOWN_SUCCESS_BOOK, bookInfo.uniqueId);
			_broadcastContext.sendBroadcast(intent);
		}

		// This must come before delToDownLoadManager, which replaces _downPurchase with the next
		// book.
		notification(_downPurchase.title);

		delToDownLoadManager( );

		if( _broadcastContext != null )
		{
			Intent pIntent = new Intent(BROADCAST_PURCHASE_BOOK_DOWN_SUCCESS_FILTER);
			pIntent.putExtra(BROADCAST_PURCHASE_BOOK_DOWN_SUCCESS_BOOK, bookInfo.uniqueId);
			_broadcastContext.sendBroadcast(pIntent);
		}

	}

    private static void failAlert( final String uniqueId, final String errorCode,  final String Message )
    {
        // The codes "-100" and "-101" become localized messages; any other code is shown with the
        // server message, so "-5" and "denied" give "-5, denied". The listener always gets code 0.
        String isSuccess = errorCode;
        if (isSuccess.equals("-100"))
        {
            isSuccess = _context.getString(R.string.error_License_Issue_Fail);
        }
        else if (isSuccess.equals("-101"))
        {
            isSuccess = _context.getString(R.string.error_License_Issue_Data_InVaild);
        }
        else
        {
            isSuccess += ", "+Message;
        }
        Toast.makeText(_context, isSuccess, Toast.LENGTH_SHORT).show();
        _listener.addBookFailed(uniqueId, 0);
    }

	static void notification(  final String title )
	{
		// When the Utils device check is true only a short toast is shown; otherwise a system
		// notification is posted.
		if( Utils.isCremaShine(_context) )
	    {
			Toast.makeText(_context, title + _context.getString(R.string.book_down_end_noti), Toast.LENGTH_SHORT).show();
	    }
		else
		{
	        NotificationManager notificationmanager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
	        //이 notification이 처음부터 실행되어 있는 activity에 대한 인식, 즉 첫page로 가게됨.
	        String packageName = _context.getPackageName();
	        // The notification opens the app's own launch activity with the task cleared, so a tap
	        // returns the user to the first screen.
	        Intent launchIntent = _context.getPackageManager().getLaunchIntentForPackage(packageName);
	        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        launchIntent.addCategory(Intent.CATEGORY_HOME);
	        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // Request code 0 with FLAG_UPDATE_CURRENT makes every completion reuse one
	        // PendingIntent and update it in place.
	        PendingIntent pintent = PendingIntent.getActivity(_context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context);
	        builder.setSmallIcon(R.drawable.crema_icon);
	        builder.setTicker(title+_context.getString(R.string.book_down_end_noti));
	        builder.setWhen(System.currentTimeMillis());
	        builder.setNumber(10);
	        builder.setContentTitle(_context.getString(R.string.book_down_end_noti_title));
	        builder.setContentText( title+_context.getString(R.string.book_down_end_noti));

	        // 사운드 넣을려면 builder.setSound(알림음 uri);
            builder.setDefaults(Notification.DEFAULT_SOUND |  Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(pintent);
            builder.setAutoCancel(true);

	        Notification notification = builder.build();
	        // Because the id is constant, each finished book replaces the previous notification
	        // instead of adding a new one.
	        notificationmanager.notify(222, notification);
		}

	}
}
