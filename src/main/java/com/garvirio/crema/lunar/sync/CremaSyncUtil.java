/*
 * Builds and sends a single-book bookshelf sync request when a book's favorite flag changes.
 * requestFavoriteSync passes status "U" to requestEbookSync, which copies the book's seq, read
 * percent, id and favor into one request entry, stamps it with the time from getCurrentDateString,
 * and sends it to the sync service URL through CremaRequest. The reply is parsed as
 * ResBookSyncList and goes to the caller's listener together with the favorite-sync identifier.
 */
package com.garvirio.crema.lunar.sync;

import android.content.Context;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqBookshelfSync;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CremaSyncUtil {

    /**
     * Passed to CremaRequest.send as the request identifier; the listener's callbacks take an
     * identifier argument, which lets a shared listener tell this reply apart from other sync
     * replies.
     */
    final static String IDENTIFIER_FAVORITE_SYNC = "identifier_favorite_sync";    // 즐겨찾기 싱크

    public static void requestFavoriteSync(DBHelper helper, Context context, BookInfo bookInfo, JHHttpConnection.IConnListener listener) {
        // "U" is the one status code for which requestEbookSync stamps the entry with the current
        // time rather than the book's stored sync date.
        requestEbookSync(helper, context, bookInfo, "U", listener);
    }

    private static void requestEbookSync(DBHelper helper, Context context, BookInfo bookInfo, String statusCode, JHHttpConnection.IConnListener listener) {
        ReqBookshelfSync data = new ReqBookshelfSync();
        
        data.setData(bookInfo.storeId, bookInfo.userNo);
        
        // The entry is an inner-class instance, so it needs an enclosing ReqBookshelfSync; it
        // reaches the request only through setSyncData below.
        ReqBookshelfSync.SyncBookshelfEbookList sync = new ReqBookshelfSync().new SyncBookshelfEbookList();
        sync.seq = bookInfo.ebookSeq;
        sync.lastReadPercent = bookInfo.lastReadPercent;
        sync.ebookId = bookInfo.ebookId;
        sync.favor = bookInfo.favor;
        sync.statusCd = statusCode;

        if ("U".equals(statusCode)) {                               // 유저가 변경한 경우에는 시간과 함께 변경시켜야 한다.
            sync.lastUpdateDate = getCurrentDateString();
        } else {
            // Any status other than "U" keeps the stored sync date unchanged.
            sync.lastUpdateDate = bookInfo.ebookSyncLastUpdateDate;
        }
        data.setSyncData(sync);

        CremaRequest.send(context, listener, Const.SYNC_SERVICE_URL,
                data, IDENTIFIER_FAVORITE_SYNC, new CremaDataSet<ResBookSyncList>(ResBookSyncList.class));
    }

    /**
     * Uses the device's default time zone and the same "yyyy-MM-dd HH:mm:ss" pattern that the
     * annotation sync code parses, always in ASCII digits.
     */
    public static String getCurrentDateString() {
        long nowMilles = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(nowMilles));
    }
}
