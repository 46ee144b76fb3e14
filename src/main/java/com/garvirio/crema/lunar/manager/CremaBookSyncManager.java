/*
 * Keeps one book's last-read position and annotations in step with the sync server. syncLastPage
 * and syncAnnotatePage each build a request and send it through CremaRequest to the shared
 * syncConnListener, which branches on the identify string and reports to a single
 * CremaSyncListener, updating stored BookInfo rows through the DBHelper. The context, DB helper,
 * book and listener live in static fields shared by every instance, so setDBHelper, setContxt,
 * setsyncdBookInfo and setBookSyncListener must all be called before a sync starts. A successful
 * "lastpagesyncUp" upload chains a SyncEbookService request, and a "lastpagesyncFrist" sync may
 * show a yes/no dialog when the server position differs from the stored one.
 */
package com.garvirio.crema.lunar.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqAnnotationSyncUp;
import com.garvirio.crema.lunar.sync.connection.request.ReqLastReadPageUp;
import com.garvirio.crema.lunar.sync.connection.request.ReqLastReadPageUp.SyncEbook;
import com.garvirio.crema.lunar.sync.connection.request.ReqLastReadPageUp.SyncLastpage;
import com.garvirio.crema.lunar.sync.connection.request.ReqLastReadPageUp.SyncStatus;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync;
import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync.EbookInfo.LastPageEbookList;
import com.garvirio.crema.lunar.sync.service.SyncAnnotationHelper;
import com.garvirio.crema.lunar.sync.service.SyncEbookService;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.publicmodule.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * getInstance hands out one lazily created instance, but the constructor is public too; either way
 * the static fields below are shared, while _syncBookInfo and _lastPageUpload belong to each
 * instance.
 */
public class CremaBookSyncManager {
    private static CremaBookSyncManager _instance = null;
    
    /**
     * Static so the static syncConnListener can reach them; each setter overwrites the value for
     * every instance and every request still in flight.
     */
    static CremaSyncListener _listener;
    static Context          _context; 
    static BookInfo         _bookInfo;
    static DBHelper         _dbHelper;
    
    /**
     * Set together with _bookInfo by setsyncdBookInfo, but never replaced by a first sync;
     * syncLastPage reads its fields.
     */
    BookInfo                _syncBookInfo = null;
    /**
     * Rebuilt on each syncLastPage call and kept after sending.
     */
    ReqLastReadPageUp         _lastPageUpload = null;
    
    /**
     * One listener serves every request sent from this class; the identify string given to
     * CremaRequest.send selects the branch.
     */
    static JHHttpConnection.IConnListener syncConnListener = 
            new JHHttpConnection.IConnListener() {

        @Override
        public void connectionProgress(int progress, int max) {
        }

        @Override
        public void connectionFailed(int errorCode, String errorMsg, String identify) {
            // Only these four identifiers reach the listener, each with code and message
            // unchanged; a failure under any other identify is dropped.
            if (identify.equals("lastpagesyncDown")) {
                _listener.syncBookInfoFailed(errorCode, errorMsg, identify);
            }
            else if (identify.equals("lastpagesyncUp")) {
                _listener.syncBookInfoFailed(errorCode, errorMsg, identify);
            }
            else if (identify.equals("annotatesyncDown")) {
                _listener.syncBookInfoFailed(errorCode, errorMsg, identify);
            }
            else if (identify.equals("lastpagesyncFrist")) {
            	_listener.syncBookInfoFailed(errorCode, errorMsg, identify);
            }
        }

        @Override
        public void connectionSuccess(JHHttpConnection.IDataSet resultDataSet, String identify) {
            Log.i("park", "----------------connectionSuccess---------------------/" + identify);
            if (identify.equals("lastpagesyncFrist")) {

                CremaDataSet remoteDataSet = (CremaDataSet) resultDataSet;
                final ResLastReadPageSync response = (ResLastReadPageSync)remoteDataSet.getData();
                Log.d("redpig", "Book LastPage first Sync res : " + response.toJson());
                
                // When the response is not a success, or the current book has no matching entry
                // with a stored row, this branch makes no listener call at all.
                if(response.isSuccess()){
                    for(LastPageEbookList syncebook : response.syncEbookList ){

                        // Entries for books without a local row are skipped entirely.
                        BookInfo bookData = _dbHelper.selectBookInfoByebookId(syncebook.ebookId);
                        
                        // 서버 읽던 페이지와 현재 읽고 있는 페이지가 다르다면 다이얼로그를 띄워 물어본다.
                        if(bookData != null){
                            // The comparison and the callback apply only to the entry for the
                            // current book; other entries just get their sync fields stored below.
                            if (_bookInfo.ebookId.equals(syncebook.ebookId)) {
                                boolean isSync = true;

                            	// Comic and PDF books compare chapter numbers, and a mismatch
                            	// counts as out of sync only when the server syncType is "1";
                            	// stored chapter "3" against server "5" with syncType "1" gives
                            	// false, with syncType "2" it stays true.
                            	if(bookData.contentsType.equals("EPUB_COMIC") || bookData.contentsType.equals("PDF") )  {
                                    if (bookData.chapterNo.equals(syncebook.syncLastpage.chapterNo) == false) {
                                        Log.i("park", "lastReadFileIndex =" + bookData.chapterNo + "=chapterNo="
                                                + syncebook.syncLastpage.chapterNo);
                                        
                                        if(syncebook.syncLastpage.syncType != null && 
                                                syncebook.syncLastpage.syncType.trim().length() != 0 &&
                                                syncebook.syncLastpage.syncType.equals("1")){
                                            Log.i("park", "--------------------------------------/" + syncebook.syncLastpage.toJson());
                                            isSync = false;
                                        }else{
                                            isSync = true;
                                        }
                                    } 
                                } else {
                                    // Other formats compare startPath only when syncType is null,
                                    // empty or "1"; any other syncType leaves isSync true. Offsets
                                    // are not compared, so the same path with a different offset
                                    // counts as in sync.
                                    if(syncebook.syncLastpage.syncType == null || syncebook.syncLastpage.syncType.length() == 0
                                            || syncebook.syncLastpage.syncType.equals("1")){
                                        isSync = bookData.startPath.equals(syncebook.syncLastpage.startPath); 
                                        Log.i("park", "--------------------------------------/" + syncebook.syncLastpage.toJson());
                                    }
                                }
                                
                            	// The dialog returns at once; the choice arrives later through the
                            	// button callbacks, after the loop has finished and bookData has
                            	// been updated and saved.
                            	if(!isSync){                                    
                                    CremaAlertBuilder alertBuilder = new CremaAlertBuilder(_context);
                                    alertBuilder
                                    .setTitle(_context
                                            .getText(R.string.lastpage_sync_alert_title))
                                    .setMessage(
                                            _context.getText(R.string.lastpage_sync_alert_body))
                                    .setPositiveButton(
                                            _context.getText(R.string.yes),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    // Passes the stored row, which by the time of the
                                                    // click already carries the sync fields copied
                                                    // below.
                                                    _listener.syncBookInfoSuccess(identify, bookData);
                                                }
                                            })
                                    .setNegativeButton(
                                            _context.getText(R.string.no),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    // Error code 0 with "user cancel" marks a declined
                                                    // prompt.
                                                    _listener.syncBookInfoFailed(0, "user cancel", identify);
                                                }
                                            }).show();
                                }else{
                                    // Here _bookInfo is still the caller's object, since the
                                    // replacement below runs after this call.
                                    _listener.syncBookInfoSuccess(identify, _bookInfo);
                                }
                            }

                            
                            // Copies the server's sequence numbers, status codes and dates into
                            // the stored row for every matched book, so the database matches the
                            // server.
                            bookData.favor = syncebook.favor;
                            bookData.lastPageSyncSeq = syncebook.syncLastpage.seq;
                            bookData.lastPageSyncStatusCd = syncebook.syncLastpage.statusCd;                            	                            
                            bookData.lastPageSyncLastUpdateDate = syncebook.lastUpdateDate;
                            
                            bookData.ebookSyncLastUpdateDate = syncebook.lastUpdateDate;
                            bookData.ebookSeq = syncebook.seq;
                            bookData.ebookSyncStatusCd = syncebook.statusCd;
                            bookData.ebookSyncRegDt = syncebook.regDt;

                            // Only the current book's own entry replaces the shared _bookInfo, so
                            // other stored books never take its place.
                            if (_bookInfo.ebookId.equals(syncebook.ebookId)) {
                                _bookInfo = bookData;
                            }
                        	// Saved for every matched book, not only the current one.
                        	_dbHelper.updateBookInfo(bookData);
                        }
                    }
                }
            }
            else if (identify.equals("lastpagesyncUp")) {
                CremaDataSet remoteDataSet = (CremaDataSet) resultDataSet;
                ResLastReadPageSync response = (ResLastReadPageSync)remoteDataSet.getData();
                Log.d("redpig", "Book LastPage up res : " + response.toJson());
                
                // A successful position upload chains a SyncEbookService request for the same
                // book; that request's success is silent and only its failures reach the listener,
                // so "lastpagesyncUp" never produces a success callback.
                if(response.isSuccess()){

                    SyncEbookService service = new SyncEbookService();
                    service.setConnectionListener(new JHHttpConnection.IConnListener() {
                        
                        @Override
                        public void connectionSuccess(JHHttpConnection.IDataSet resultDataSet, String identify) {
                            
                            CremaDataSet remoteDataSet = (CremaDataSet) resultDataSet;
                            ResLastReadPageSync response = (ResLastReadPageSync)remoteDataSet.getData();
                            Log.d("redpig", "Book : " + response.toJson());
                            
                            if(!response.isSuccess()){
                                // resultCode goes through Integer.parseInt, so it must be a
                                // decimal string; the identify here is whatever SyncEbookService
                                // passes.
                                _listener.syncBookInfoFailed(Integer.parseInt(response.resultCode), response.resultMessage, identify);
                            }
                        }
                        
                        @Override
                        public void connectionProgress(int totalByte, int progress) {
                        }
                        
                        @Override
                        public void connectionFailed(int statusCode, String msg, String identify) {
                            _listener.syncBookInfoFailed(statusCode, msg, identify);
                        }
                    });
                    
                    
                    // Status "U" is set on the shared _bookInfo object itself, so the change is
                    // visible to anyone holding that object.
                    _bookInfo.ebookSyncStatusCd = "U";
                    service.requestSyncEbook(_context, _bookInfo, null);
                }
                else {
                    // As elsewhere, a non-numeric resultCode makes Integer.parseInt throw instead
                    // of reporting.
                    _listener.syncBookInfoFailed(Integer.parseInt(response.resultCode), response.resultMessage, identify);
                }
                
                
            }
            else if (identify.equals("annotatesyncDown")) {
                CremaDataSet remoteDataSet = (CremaDataSet) resultDataSet;
                ResAnnotatePageSync response = (ResAnnotatePageSync)remoteDataSet.getData();
                Log.longMessage("redpig", "Annotation Sync res : " + response.toJson());
                
                if(response.isSuccess()){

                    SyncAnnotationHelper helper = new SyncAnnotationHelper();
                    helper.setDBHelper(_dbHelper);
                    // Annotations are merged using the shared _bookInfo, which a first sync may
                    // already have replaced with the book's own stored row.
                    helper.processSyncResponse(_bookInfo.ebookId, _bookInfo.storeId, response);
                    
                    // Success is reported only after processSyncResponse returns.
                    _listener.syncBookInfoSuccess(identify, _bookInfo);
                }
                else {
                    _listener.syncBookInfoFailed(Integer.parseInt(response.resultCode), response.resultMessage, identify);
                }
            }
        }
    };
    
    /**
     * Lazy creation without locking: the first call creates the instance and later calls return
     * it.
     */
    public static CremaBookSyncManager getInstance() {
        if (_instance == null)
            _instance = new CremaBookSyncManager();
        
        return _instance;
    }
    
    public CremaBookSyncManager() {
    }
    
    public void setDBHelper(DBHelper helper){
        _dbHelper = helper;
    }
    
    public void setContxt(Context context){
        _context = context;
    }
    
    /**
     * Both fields point at the same object; only _bookInfo may later be swapped by a first sync,
     * and syncLastPage reads _syncBookInfo while syncAnnotatePage reads _bookInfo.
     */
    public void setsyncdBookInfo(BookInfo bookInfo){
        _bookInfo = bookInfo;
        _syncBookInfo = bookInfo;
    }
    
    /**
     * Returns the object last given to setsyncdBookInfo, not any row a first sync put in its
     * place.
     */
    public BookInfo getsyncdBookInfo(){
        return _syncBookInfo;
    }
    
    public void setBookSyncListener(CremaSyncListener listener) {
        _listener = listener; 
    }
    
    /**
     * Builds a one-book last-page request from _syncBookInfo, fills empty fields with defaults and
     * sends it; the answer arrives in syncConnListener under identify.
     */
    public void syncLastPage(String identify) {
    	Log.i("park", "syncLastPage ----- identify = " + identify);
        // The three inner objects below each need an outer ReqLastReadPageUp to be created, so
        // separate outers are made for them and only _lastPageUpload is sent.
        _lastPageUpload = new ReqLastReadPageUp();
        
        SyncLastpage lastpage = new ReqLastReadPageUp().new SyncLastpage();
        SyncStatus status = new ReqLastReadPageUp().new SyncStatus();
        SyncEbook ebook = new ReqLastReadPageUp().new SyncEbook();
        
        ebook.ebookId = _syncBookInfo.ebookId;
        ebook.seq = _syncBookInfo.ebookSeq;
        // With no ebook sequence (null, empty or "0") nothing is sent and the listener gets -1
        // with a null message.
        if(TextUtils.isEmpty(_syncBookInfo.ebookSeq) || "0".equals(_syncBookInfo.ebookSeq)){
            _listener.syncBookInfoFailed(-1, null, identify);
            return;
        }
        
        lastpage.ebookSeq = ebook.seq;
        lastpage.seq = _syncBookInfo.lastPageSyncSeq;
        // An empty seq becomes "0", which selects status "C" below.
        if(TextUtils.isEmpty(lastpage.seq)) lastpage.seq = "0";

        lastpage.statusCd = _syncBookInfo.lastPageSyncStatusCd;
        
        // The stored status read above is always replaced: seq "0" gives "C", otherwise
        // "lastpagesyncFrist" gives "S" and any other identify "U"; for example seq "12" under
        // "lastpagesyncUp" sends "U", and an empty seq under any identify sends "C".
        if("0".equals(lastpage.seq)){
            lastpage.statusCd = "C";
        }else if("lastpagesyncFrist".equals(identify)){
        	lastpage.statusCd = "S";
        }else{
            lastpage.statusCd = "U";
        }
        // Missing values default to syncType "1", chapter "0", an empty startPath and offset "0".
        lastpage.syncType = _syncBookInfo.syncType;
        if(TextUtils.isEmpty(lastpage.syncType)) lastpage.syncType = "1";
        
        lastpage.chapterNo = _syncBookInfo.chapterNo;
        if(TextUtils.isEmpty(lastpage.chapterNo)) lastpage.chapterNo = "0";
        
        lastpage.startPath = _syncBookInfo.startPath;
        if(TextUtils.isEmpty(lastpage.startPath)) lastpage.startPath = "";
        
        lastpage.startOffset = _syncBookInfo.startOffset;
        if(TextUtils.isEmpty(lastpage.startOffset)) lastpage.startOffset = "0";
        
        _lastPageUpload.storeId = _syncBookInfo.storeId;
        _lastPageUpload.userNo = _syncBookInfo.userNo;
        
        status.lastUpdateDate = _syncBookInfo.lastPageSyncLastUpdateDate;
        // Without a stored date the current time is sent, formatted in the device's default time
        // zone and locale.
        if(TextUtils.isEmpty(status.lastUpdateDate)) {
            status.lastUpdateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                    new Date(System.currentTimeMillis()));
        }
        
        // Mirrors the last-page seq, which is already at least "0".
        status.lastUpdateSeq = lastpage.seq;
        if(TextUtils.isEmpty(status.lastUpdateSeq)) status.lastUpdateSeq = "0";
        
        status.syncTypeCd = "0";
        
        ebook.syncLastpage = lastpage;
        // The book carries one status entry alongside its last page.
        ebook.syncStatusList.add(status);
        
        _lastPageUpload.setEbookList(ebook);
        
        Log.d("redpig", "===== lastPageUpload : " + _lastPageUpload.toJson());
        // The reply is parsed as ResLastReadPageSync and handled by the identify branch of
        // syncConnListener.
        CremaRequest.send(_context, syncConnListener, Const.SYNC_SERVICE_URL, _lastPageUpload, identify,
                new CremaDataSet<ResLastReadPageSync>(ResLastReadPageSync.class));
    }
    
    // Annotation Sync
    public void syncAnnotatePage(String identify) {
        
        // Annotation Data
        
        ReqAnnotationSyncUp annotateUpload = SyncAnnotationHelper.makeReqAnnotationSyncData(_dbHelper, _bookInfo);

        // The request is built from the database for _bookInfo, not _syncBookInfo, so after a
        // first sync it uses the stored row; the "annotatesyncDown" branch then merges the reply
        // and reports success.
        Log.longMessage("redpig", "===== annotateUpload : " + annotateUpload.toJson());
        CremaRequest.send(_context, syncConnListener, Const.SYNC_SERVICE_URL, annotateUpload, identify,
                new CremaDataSet<ResAnnotatePageSync>(ResAnnotatePageSync.class));
    }
    
    /**
     * Receives every outcome; a failure's identify may be one of this class's request identifiers
     * or one passed on by SyncEbookService.
     */
    public interface CremaSyncListener {
        public void syncBookInfoSuccess(String identify, BookInfo book);
        public void syncBookInfoFailed(int errorCode, String errorMsg, String identify);
    }
    
    /**
     * Sends a request off the main thread; args are the sync kind, the identify and the request.
     * Only kind "lastpagesync" gets the sync URL, and for any other kind both URL and request are
     * null.
     */
    class lastPageUploadSendAsyncTask extends AsyncTask<Object, Void, Long> {

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        protected Long doInBackground(Object... args) {
            String annotationType = (String) args[0];
            String identify = (String) args[1];
            ReqLastReadPageUp request = (ReqLastReadPageUp) args[2];
            String url = null;
            Log.d("redpig", "===== annotationType : " + annotationType);
            if (annotationType.equals("lastpagesync")) {
                url = Const.SYNC_SERVICE_URL;
            } else
                request = null;

            // Exceptions from sending are printed and swallowed, and the task always returns null.
            try {
                CremaRequest.send(_context, syncConnListener, url, request, identify,
                        new CremaDataSet<ResLastReadPageSync>(ResLastReadPageSync.class));
            } catch (Exception err) {
                 err.printStackTrace();
            }
            return null;
        }

    }
}
