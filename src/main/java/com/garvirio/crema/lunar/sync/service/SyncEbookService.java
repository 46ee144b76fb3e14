/*
 * Sends one book's bookshelf state to the sync service and, when the reply arrives, writes the
 * server's values back into the matching local BookInfo rows before passing the callback on.
 * requestSyncEbook builds the request and registers this object as the HTTP listener, so all three
 * callbacks pass through here and then reach the listener set by setConnectionListener, if any.
 * requestSyncEbook saves mContext, and connectionSuccess uses it to open the database, so a
 * success callback depends on an earlier request.
 */
package com.garvirio.crema.lunar.sync.service;

import android.content.Context;
import android.text.TextUtils;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqBookshelfSync;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.DBHelperFactory;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.Log;

import java.util.ArrayList;

public class SyncEbookService implements JHHttpConnection.IConnListener {

    private static final String TAG = "SyncEbookService";
    private static final String IDENTIFIER = "SyncEbookService";


    private JHHttpConnection.IConnListener mListener;
    /**
     * Set by requestSyncEbook to the application context and read in connectionSuccess to obtain a
     * DBHelper.
     */
    private Context mContext;

    /**
     * 호출 한 곳에서 최종적으로 받을 Listener를 설정한다.
     */
    public void setConnectionListener(JHHttpConnection.IConnListener httpListener) {
        mListener = httpListener;
    }

    /**
     * eBook 동기화 정보를 서버로 전송하고, 결과는 설정된 Listener로 전달한다.
     */
    public void requestSyncEbook(Context context, BookInfo bookInfo, String identifier) {
        String requestIdentifier;
        // A null identifier falls back to IDENTIFIER; the same value is used for the early failure
        // callback and for the request.
        if (identifier == null) requestIdentifier = IDENTIFIER;
        else requestIdentifier = identifier;
        if (bookInfo == null) {
            // A null book is reported at once with reason -1, and no request is sent.
            if (mListener != null) mListener.connectionFailed(-1, "bookInfo is null", requestIdentifier);
            return;
        }

        // Only bookInfo is checked, so context must not be null at this point.
        this.mContext = context.getApplicationContext();

        // Sync Ebook Write JSON 만들기
        ReqBookshelfSync data = new ReqBookshelfSync();

        data.userNo = bookInfo.userNo;
        data.storeId = bookInfo.storeId;

        ReqBookshelfSync.SyncBookshelfEbookList syncEbook = new ReqBookshelfSync().new SyncBookshelfEbookList();
        syncEbook.seq = bookInfo.ebookSeq;                            // ebook java object seq 번호
        syncEbook.lastReadPercent = bookInfo.lastReadPercent;        // 읽는 페이지 퍼센트 추가
        syncEbook.lastUpdateDate = bookInfo.ebookSyncLastUpdateDate;    // 마지막 업데이트 시간
        syncEbook.ebookId = bookInfo.ebookId;						// id 번호
        syncEbook.favor = bookInfo.favor;                            // 즐겨찾기 설정
        syncEbook.statusCd = bookInfo.ebookSyncStatusCd;

        // 서버 seq 나 상태값이 없으면 새 항목(C)으로 요청한다.
        if (TextUtils.isEmpty(bookInfo.ebookSeq) || "0".equals(bookInfo.ebookSeq)
                || TextUtils.isEmpty(syncEbook.statusCd)) {
            syncEbook.seq = "0";
            syncEbook.statusCd = "C";
        }

        data.setSyncData(syncEbook);

        if (DEBUG) Log.d(TAG, "request : " + data.toJson());

        CremaRequest.send(mContext, this, Const.SYNC_SERVICE_URL,
                data, requestIdentifier, new CremaDataSet<ResBookSyncList>(ResBookSyncList.class));

    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet data, String identifier) {
        // The cast matches the CremaDataSet of ResBookSyncList passed to CremaRequest.send in
        // requestSyncEbook.
        ResBookSyncList dataSet = (ResBookSyncList) ((CremaDataSet) data).getData();

        // 결과 데이터
        if (DEBUG) Log.d(TAG, "response : " + dataSet.toJson());

        // The local database is touched only when the result reports success; the listener is
        // notified in either case.
        if (dataSet.isSuccess()) {

            DBHelperFactory factory = new DBHelperFactory();
            DBHelper helper = factory.getDBHelper(mContext);

            ArrayList<ResBookSyncList.EbookInfo.EbookList> dataList = new ArrayList<ResBookSyncList.EbookInfo.EbookList>();

            for (ResBookSyncList.EbookInfo.EbookList ebook : dataSet.syncEbookList) {

                dataList.add(ebook);

                //로컬디비 업데이트
                BookInfo bookInfo = helper.selectBookInfo(dataSet.storeId, dataSet.userNo, ebook.ebookId);
                if (bookInfo != null) {
                    helper.updateBookInfo(dataSet.storeId, dataSet.userNo, ebook.ebookId,
                            ebook.favor, ebook.lastReadPercent, ebook.lastUpdateDate, ebook.seq,
                            ebook.statusCd, ebook.regDt);
                }

            }

        }

        // The caller receives the original data and identifier, after the local update.
        if (mListener != null) mListener.connectionSuccess(data, identifier);
    }

    @Override
    public void connectionFailed(int reason, String error, String identifier) {
        if (mListener != null) mListener.connectionFailed(reason, error, identifier);
    }

    @Override
    public void connectionProgress(int down, int total) {
        if (mListener != null) mListener.connectionProgress(down, total);
    }

    private static final boolean DEBUG = true;

}
