/*
 * Converts a book's annotations between the local database and the annotation sync protocol, in
 * both directions. The static makeReqAnnotationSyncData reads pending bookmarks ("1"), highlights
 * ("2") and memos ("3"), fills empty fields with defaults, attaches an XPath copy to each entry
 * and adds, for each type that has local rows, a status holding the newest update date and its
 * seq. processSyncResponse works the other way: it needs setDBHelper first, wipes the book's
 * annotations, rebuilds them from the server reply and updates the BookInfo row. copyValues moves
 * same-named public fields between request, response and database objects.
 */
package com.garvirio.crema.lunar.sync.service;

import android.text.TextUtils;

import com.garvirio.crema.lunar.sync.connection.request.ReqAnnotationSyncUp;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookAnnotation;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class SyncAnnotationHelper {

    private static final String TAG = "SyncAnnotationService";
    private static final boolean DEBUG = true;

    /**
     * Used only by processSyncResponse and insertOrUpadateAnnotation; it stays null until
     * setDBHelper, and in that case processSyncResponse returns false without touching the
     * database.
     */
    private DBHelper mDbHelper;

    /**
     * Incremented by insertOrUpadateAnnotation and only logged; nothing resets it, so the counts
     * add up over every processSyncResponse call on this instance.
     */
    private DebugInfo mDebugInfo = new DebugInfo();

    /**
     * 싱크를 위한 애노테이션 업로드 요청 데이터 생성<br />
     * 비어 있는 seq, 위치 정보 등은 "0"으로 채운다.
     *
     * @param bookInfo 대상 eBook
     */
    public static ReqAnnotationSyncUp makeReqAnnotationSyncData(DBHelper helper, BookInfo bookInfo) {

        //애노테이션 동기화 정보 구성
        ReqAnnotationSyncUp syncData = new ReqAnnotationSyncUp();

        // The type codes "1", "2" and "3" are the same ones written into syncTypeCd for the status
        // entries below and read back from the response in processSyncResponse.
        ArrayList<BookAnnotation> bookmarkList = helper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId,
                "1");
        ArrayList<BookAnnotation> hightlightList = helper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId,
                "2");
        ArrayList<BookAnnotation> memoList = helper.selectUpSyncAnnotations(bookInfo.ebookId, bookInfo.storeId,
                "3");

        /* bufferList
         *
         *  1. (bookmarkBufferList => syncEbook.syncBookmarkList)
         *	2. (hightlightBufferList => syncEbook.syncHighlightList)
         *	3. (memoBufferList => syncEbook.syncMemoList)
         *	4. (syncStatusBufferList => syncEbook.syncStatusList)
         */
        ArrayList<ReqAnnotationSyncUp.SyncBookmark> bookmarkBufferList = new ArrayList<ReqAnnotationSyncUp.SyncBookmark>();
        ArrayList<ReqAnnotationSyncUp.SyncHighlight> hightlightBufferList = new ArrayList<ReqAnnotationSyncUp.SyncHighlight>();
        ArrayList<ReqAnnotationSyncUp.SyncMemo> memoBufferList = new ArrayList<ReqAnnotationSyncUp.SyncMemo>();
        ArrayList<ReqAnnotationSyncUp.SyncStatus> syncStatusBufferList = new ArrayList<ReqAnnotationSyncUp.SyncStatus>();

        // Each request object is created with syncData.new because the request types are inner
        // classes bound to syncData.
        ReqAnnotationSyncUp.SyncEbook syncEbook = syncData.new SyncEbook();

        //북마크
        String lastUpdateSeq_bookmark = null;
        String lastUpdateDate_bookmark = null;
        // Each loop builds a request entry for one row, defaulting empty fields to "0" (syncType
        // to "1"), and tracks the newest lastUpdateDate for the type's status entry.
        for (int index = 0; index < bookmarkList.size(); index++) {
            BookAnnotation bookmark = bookmarkList.get(index);

            ReqAnnotationSyncUp.SyncBookmark syncBookmark = syncData.new SyncBookmark();

            // ------ syncBookmark
            syncBookmark.seq = bookmark.seq;
            syncBookmark.statusCd = bookmark.statusCd;

            // An empty seq means the server never assigned one, so it is sent as "0".
            if (TextUtils.isEmpty(syncBookmark.seq)) {    // Crema-Online 에 없는 북마크
                syncBookmark.seq = "0";
            }

            // A skipped row is not sent and does not affect the newest-date tracking, but it still
            // counts in bookmarkList.size(), so a bookmark status entry is added even when every
            // row was skipped.
            if ("0".equals(syncBookmark.seq) && "D".equals(syncBookmark.statusCd)) {    // Crema-Online 에 없는 애노테이션이 local 에서 지워졌으면 전송할 필요 없다.
                continue;
            }

            syncBookmark.ebookSeq = bookInfo.ebookSeq;
            if (TextUtils.isEmpty(syncBookmark.ebookSeq)) {
                syncBookmark.ebookSeq = "0";
            }

            syncBookmark.syncType = bookmark.syncType;
            if (TextUtils.isEmpty(bookmark.syncType)) {
                syncBookmark.syncType = "1";
            }
            syncBookmark.chapterNo = bookmark.chapterNo;
            if (TextUtils.isEmpty(syncBookmark.chapterNo)) {
                syncBookmark.chapterNo = "0";
            }
            syncBookmark.startPath = bookmark.startPath;
            if (TextUtils.isEmpty(syncBookmark.startPath)) {
                syncBookmark.startPath = "0";
            }
            syncBookmark.startOffset = bookmark.startOffset;
            if (TextUtils.isEmpty(syncBookmark.startOffset)) {
                syncBookmark.startOffset = "0";
            }
            syncBookmark.pagePercent = bookmark.pagePercent;
            if (TextUtils.isEmpty(syncBookmark.pagePercent)) {
                syncBookmark.pagePercent = "0";
            }
            syncBookmark.regDt = bookmark.regDt;
            // The bookmark's selectedText travels in the memo field; processSyncResponse copies
            // bookmark.memo back into selectedText.
            syncBookmark.memo = bookmark.selectedText;
            // ------

            if (isRecentDate1(bookmark.lastUpdateDate, lastUpdateDate_bookmark)) {
                lastUpdateSeq_bookmark = bookmark.seq;
                lastUpdateDate_bookmark = bookmark.lastUpdateDate;
            }

            // copyValues runs before the entry's own syncBookmarkXPath is assigned. It fills the
            // XPath object from the finished entry, then the seq link, syncType "0" and the raw
            // temp_startPath replace the copied values; temp_startPath gets no "0" default.
            ReqAnnotationSyncUp.SyncBookmarkXPath syncBookmarkXPath = syncData.new SyncBookmarkXPath();
            copyValues(syncBookmark, syncBookmarkXPath);
            syncBookmarkXPath.syncBookmarkSeq = syncBookmark.seq;
            syncBookmarkXPath.syncType = "0";
            syncBookmarkXPath.startPath = bookmark.temp_startPath;
            syncBookmark.syncBookmarkXPath = syncBookmarkXPath;

            bookmarkBufferList.add(syncBookmark);


        }

        // This test uses the raw list, not the buffer, so the status entry depends on whether
        // local rows exist.
        if (bookmarkList.size() > 0) {
            // getAnnotationSyncStatus turns a missing date into the current time and a missing seq
            // into "0"; the type code is set here afterwards.
            ReqAnnotationSyncUp.SyncStatus syncStatus_bookmark = getAnnotationSyncStatus(lastUpdateSeq_bookmark, lastUpdateDate_bookmark);
            syncStatus_bookmark.syncTypeCd = "1";
            syncStatusBufferList.add(syncStatus_bookmark);
        }

        //하이라이트
        String lastUpdateSeq_hightlight = null;
        String lastUpdateDate_hightlight = null;
        for (int index = 0; index < hightlightList.size(); index++) {
            BookAnnotation hightlight = hightlightList.get(index);

            ReqAnnotationSyncUp.SyncHighlight syncHightlight = syncData.new SyncHighlight();

            // ------ syncHightlight
            syncHightlight.seq = hightlight.seq;
            syncHightlight.statusCd = hightlight.statusCd;

            // Same rules as for bookmarks: an empty seq is sent as "0", and a row that is both
            // unsent and deleted is skipped.
            if (TextUtils.isEmpty(syncHightlight.seq)) {    // Crema-Online 에 없는 하이라이트
                syncHightlight.seq = "0";
            }

            if ("0".equals(syncHightlight.seq) && "D".equals(syncHightlight.statusCd)) {    // Crema-Online 에 없는 애노테이션이 local 에서 지워졌으면 전송할 필요 없다.
                continue;
            }

            syncHightlight.ebookSeq = bookInfo.ebookSeq;
            if (TextUtils.isEmpty(syncHightlight.ebookSeq)) {
                syncHightlight.ebookSeq = "0";
            }

            syncHightlight.syncType = hightlight.syncType;
            if (TextUtils.isEmpty(hightlight.syncType)) {
                syncHightlight.syncType = "1";
            }
            syncHightlight.chapterNo = hightlight.chapterNo;
            if (TextUtils.isEmpty(syncHightlight.chapterNo)) {
                syncHightlight.chapterNo = "0";
            }
            // backColor is passed through as stored, with no default, unlike the position fields.
            syncHightlight.backColor = hightlight.backColor;
            syncHightlight.startPath = hightlight.startPath;
            if (TextUtils.isEmpty(syncHightlight.startPath)) {
                syncHightlight.startPath = "0";
            }
            syncHightlight.endPath = hightlight.endPath;
            if (TextUtils.isEmpty(syncHightlight.endPath)) {
                syncHightlight.endPath = "0";
            }
            syncHightlight.startOffset = hightlight.startOffset;
            if (TextUtils.isEmpty(syncHightlight.startOffset)) {
                syncHightlight.startOffset = "0";
            }
            syncHightlight.endOffset = hightlight.endOffset;
            if (TextUtils.isEmpty(syncHightlight.endOffset)) {
                syncHightlight.endOffset = "0";
            }
            syncHightlight.pagePercent = hightlight.pagePercent;
            if (TextUtils.isEmpty(syncHightlight.pagePercent)) {
                syncHightlight.pagePercent = "0";
            }
            syncHightlight.regDt = hightlight.regDt;
            syncHightlight.selectedText = hightlight.selectedText;
            // ------

            if (isRecentDate1(hightlight.lastUpdateDate, lastUpdateDate_hightlight)) {
                lastUpdateSeq_hightlight = hightlight.seq;
                lastUpdateDate_hightlight = hightlight.lastUpdateDate;
            }

            // The highlight XPath takes both temp_startPath and temp_endPath, after the reflective
            // copy from the entry.
            ReqAnnotationSyncUp.SyncHighlightXPath syncHightlightXPath = syncData.new SyncHighlightXPath();
            copyValues(syncHightlight, syncHightlightXPath);
            syncHightlightXPath.syncHighlightSeq = syncHightlight.seq;
            syncHightlightXPath.syncType = "0";
            syncHightlightXPath.startPath = hightlight.temp_startPath;
            syncHightlightXPath.endPath = hightlight.temp_endPath;
            syncHightlight.syncHighlightXPath = syncHightlightXPath;

            hightlightBufferList.add(syncHightlight);

        }

        if (hightlightList.size() > 0) {
            ReqAnnotationSyncUp.SyncStatus syncStatus_hightlight = getAnnotationSyncStatus(lastUpdateSeq_hightlight, lastUpdateDate_hightlight);
            syncStatus_hightlight.syncTypeCd = "2";
            syncStatusBufferList.add(syncStatus_hightlight);
        }

        //메모
        String lastUpdateSeq_memo = null;
        String lastUpdateDate_memo = null;
        for (int index = 0; index < memoList.size(); index++) {
            BookAnnotation memo = memoList.get(index);

            ReqAnnotationSyncUp.SyncMemo syncMemo = syncData.new SyncMemo();

            // ------ syncMemo
            syncMemo.seq = memo.seq;
            syncMemo.statusCd = memo.statusCd;

            // Memos follow the same seq defaulting and skip rule as bookmarks and highlights.
            if (TextUtils.isEmpty(syncMemo.seq)) {    // Crema-Online 에 없는 메모
                syncMemo.seq = "0";
            }

            if ("0".equals(syncMemo.seq) && "D".equals(syncMemo.statusCd)) {    // Crema-Online 에 없는 애노테이션이 local 에서 지워졌으면 전송할 필요 없다.
                continue;
            }

            syncMemo.ebookSeq = bookInfo.ebookSeq;
            if (TextUtils.isEmpty(syncMemo.ebookSeq)) {
                syncMemo.ebookSeq = "0";
            }
            syncMemo.syncType = memo.syncType;
            if (TextUtils.isEmpty(memo.syncType)) {
                syncMemo.syncType = "1";
            }
            syncMemo.chapterNo = memo.chapterNo;
            if (TextUtils.isEmpty(syncMemo.chapterNo)) {
                syncMemo.chapterNo = "0";
            }

            // backColor has no default here either.
            syncMemo.backColor = memo.backColor;

            syncMemo.startPath = memo.startPath;
            if (TextUtils.isEmpty(syncMemo.startPath)) {
                syncMemo.startPath = "0";
            }

            syncMemo.endPath = memo.endPath;
            if (TextUtils.isEmpty(syncMemo.endPath)) {
                syncMemo.endPath = "0";
            }

            syncMemo.startOffset = memo.startOffset;
            if (TextUtils.isEmpty(syncMemo.startOffset)) {
                syncMemo.startOffset = "0";
            }

            syncMemo.endOffset = memo.endOffset;
            if (TextUtils.isEmpty(syncMemo.endOffset)) {
                syncMemo.endOffset = "0";
            }

            syncMemo.pagePercent = memo.pagePercent;
            if (TextUtils.isEmpty(syncMemo.pagePercent)) {
                syncMemo.pagePercent = "0";
            }

            syncMemo.regDt = memo.regDt;

            syncMemo.selectedText = memo.selectedText;
            // Memos carry both the selected text and the memo body; bookmarks carry only the text,
            // in memo.
            syncMemo.memo = memo.memo;
            if (isRecentDate1(memo.lastUpdateDate, lastUpdateDate_memo)) {
                lastUpdateSeq_memo = memo.seq;
                lastUpdateDate_memo = memo.lastUpdateDate;
            }

            // The memo XPath is filled the same way as the highlight XPath, linked through
            // syncMemoSeq.
            ReqAnnotationSyncUp.SyncMemoXPath syncMemoXPath = syncData.new SyncMemoXPath();
            copyValues(syncMemo, syncMemoXPath);
            syncMemoXPath.syncMemoSeq = syncMemo.seq;
            syncMemoXPath.syncType = "0";
            syncMemoXPath.startPath = memo.temp_startPath;
            syncMemoXPath.endPath = memo.temp_endPath;
            syncMemo.syncMemoXPath = syncMemoXPath;

            memoBufferList.add(syncMemo);
        }

        if (memoList.size() > 0) {
            ReqAnnotationSyncUp.SyncStatus syncStatus_memo = getAnnotationSyncStatus(lastUpdateSeq_memo, lastUpdateDate_memo);
            syncStatus_memo.syncTypeCd = "3";
            syncStatusBufferList.add(syncStatus_memo);
        }

        //북, 하이라이트, 메모 조합
        syncEbook.syncBookmarkList = bookmarkBufferList;
        syncEbook.syncHighlightList = hightlightBufferList;
        syncEbook.syncMemoList = memoBufferList;
        syncEbook.syncStatusList = syncStatusBufferList;
        syncEbook.favor = bookInfo.favor;
        syncEbook.lastReadPercent = bookInfo.lastReadPercent;
        // An empty read percent is sent as "0".
        if (TextUtils.isEmpty(bookInfo.lastReadPercent)) {
            syncEbook.lastReadPercent = "0";
        }

        // A book with no stored sync date is stamped with the current time, in the same pattern
        // isRecentDate1 parses.
        if (TextUtils.isEmpty(bookInfo.ebookSyncLastUpdateDate)) {
            syncEbook.lastUpdateDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis()));
        } else {
            syncEbook.lastUpdateDate = bookInfo.ebookSyncLastUpdateDate;
        }
        syncEbook.ebookId = bookInfo.ebookId;
        syncEbook.seq = bookInfo.ebookSeq;
        // The book's stored status code is sent as it is; no default is applied here.
        syncEbook.statusCd = bookInfo.ebookSyncStatusCd;

        syncData.setEbookList(syncEbook);
        syncData.storeId = bookInfo.storeId;
        syncData.userNo = bookInfo.userNo;

        return syncData;

    }

    /**
     * Replaces every local annotation of the book with the server's set, in one transaction and
     * only when the response carries the book; otherwise they are kept. Only entries whose
     * ebookId matches are applied, and storeId comes from the argument rather than the response.
     * Returns true even when no entry matched.
     */
    public boolean processSyncResponse(String ebookId, String storeId, ResAnnotatePageSync resultData) {

        // This is the only path that returns false.
        if (mDbHelper == null) {
            if (DEBUG) Log.d(TAG, "dbHelper is null.");
            return false;
        }

        mDbHelper.beginTransaction();

        // The transaction always ends: an exception inside rolls everything back, the deletion too.
        try {
            // Every entry in the reply is scanned; entries for other books are ignored.
            for (ResAnnotatePageSync.AnnotateEbookInfo.EbookList ebook : resultData.syncEbookList) {
                if (ebookId.equals(ebook.ebookId)) {
                    // Only a response that carries this book replaces its annotations.
                    mDbHelper.forceDeleteBookAnnotationAll(ebookId, storeId);    //  싱크를 위해 모든 어노테이션 삭제 (로컬 및 서버 것)
                    final String ebookId_ = ebook.ebookId;
                    String bookmarkSyncLastUpdateDate = null;
                    String highlightSyncLastUpdateDate = null;
                    String memoSyncLastUpdateDate = null;
                    // A type's date comes from the last status entry for that type code; unknown
                    // codes are ignored, and a type with no status leaves its date null. A status
                    // with a null syncTypeCd throws and rolls the transaction back.
                    for (ResAnnotatePageSync.AnnotateEbookInfo.StatusList status : ebook.syncStatusList) {
                        if (status.syncTypeCd.equals("1")) {
                            bookmarkSyncLastUpdateDate = status.lastUpdateDate;
                        } else if (status.syncTypeCd.equals("2")) {
                            highlightSyncLastUpdateDate = status.lastUpdateDate;
                        } else if (status.syncTypeCd.equals("3")) {
                            memoSyncLastUpdateDate = status.lastUpdateDate;
                        }
                    }
                    // Highlights, memos and bookmarks are rebuilt in that order. Each is converted
                    // with its type's status date and then inserted or updated.
                    for (ResAnnotatePageSync.AnnotateEbookInfo.SyncHighlightList highlight : ebook.syncHighlightList) {
                        BookAnnotation bookAnnotation = highlight2BookAnnotation(ebookId_, storeId, highlightSyncLastUpdateDate, highlight);
                        insertOrUpadateAnnotation(bookAnnotation);

                    }
                    for (ResAnnotatePageSync.AnnotateEbookInfo.SyncMemoList memo : ebook.syncMemoList) {
                        BookAnnotation bookAnnotation = memo2BookAnnotation(ebookId_, storeId, memoSyncLastUpdateDate, memo);
                        insertOrUpadateAnnotation(bookAnnotation);
                    }
                    for (ResAnnotatePageSync.AnnotateEbookInfo.SyncBookmarkList bookmark : ebook.syncBookmarkList) {
                        BookAnnotation bookAnnotation = bookmark2BookAnnotation(ebookId_, storeId, bookmarkSyncLastUpdateDate, bookmark);
                        // This mirrors the upload side, where a bookmark's selectedText is sent as
                        // memo.
                        bookAnnotation.selectedText = bookmark.memo;
                        insertOrUpadateAnnotation(bookAnnotation);

                    }

                    //즐겨찾기 업데이트.
                    BookInfo bookinfo = mDbHelper.selectBookInfoByebookId(ebookId);
                    bookinfo.favor = ebook.favor;
                    bookinfo.lastReadPercent = ebook.lastReadPercent;
                    bookinfo.ebookSyncLastUpdateDate = ebook.lastUpdateDate;
                    bookinfo.ebookSeq = ebook.seq;
                    bookinfo.ebookSyncStatusCd = ebook.statusCd;
                    bookinfo.ebookSyncRegDt = ebook.regDt;
                    mDbHelper.updateBookInfo(bookinfo);
                }
            }

            // Marking success only after the loop finishes is what lets the finally block commit
            // rather than roll back.
            mDbHelper.setTransactionSuccessful();
        } finally {
            mDbHelper.endTransaction();
        }

        // The counts are cumulative for this instance, not for this call alone.
        if (DEBUG) Log.d(TAG, "insert count : " + mDebugInfo.countInsert);
        if (DEBUG) Log.d(TAG, "update count : " + mDebugInfo.countUpdate);
        return true;
    }

    /**
     * Builds the status entry for one annotation type. For example, a type whose rows all had
     * empty dates gets the current time and seq "0".
     */
    private static ReqAnnotationSyncUp.SyncStatus getAnnotationSyncStatus(String lastUpdateSeq, String lastUpdateDate) {

        // A new outer ReqAnnotationSyncUp is created only to build the inner SyncStatus, because
        // this static method has no request at hand.
        ReqAnnotationSyncUp.SyncStatus syncStatus = new ReqAnnotationSyncUp().new SyncStatus();

        if (TextUtils.isEmpty(lastUpdateDate)) {
            syncStatus.lastUpdateDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis()));
        } else {
            syncStatus.lastUpdateDate = lastUpdateDate;
        }

        if (TextUtils.isEmpty(lastUpdateSeq)) {
            syncStatus.lastUpdateSeq = "0";
        } else {
            syncStatus.lastUpdateSeq = lastUpdateSeq;
        }
        return syncStatus;
    }

    /**
     * Returns true when lastUpdate is strictly later than lastReadTime. An empty lastUpdate always
     * gives false; an empty lastReadTime with a non-empty lastUpdate gives true. Equal dates give
     * false.
     */
    private static boolean isRecentDate1(String lastUpdate, String lastReadTime) {

        if (TextUtils.isEmpty(lastUpdate) && TextUtils.isEmpty(lastReadTime)) {
            return false;
        } else if (TextUtils.isEmpty(lastUpdate) && !TextUtils.isEmpty(lastReadTime)) {
            return false;
        } else if (!TextUtils.isEmpty(lastUpdate) && TextUtils.isEmpty(lastReadTime)) {
            return true;
        }

        // Both strings must match the "yyyy-MM-dd HH:mm:ss" pattern used by
        // CremaSyncUtil.getCurrentDateString.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date updateDate = simpleDateFormat.parse(lastUpdate);
            Date readDate = simpleDateFormat.parse(lastReadTime);

            int result = updateDate.compareTo(readDate);

            if (result > 0) {
                return true;
            } else {
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The response fields are copied by name. A fresh random annotationId is then set, the ids
     * come from the arguments, and the type's status date, type code "2" and status "S" are
     * written. insertOrUpadateAnnotation replaces lastUpdateDate with regDt on insert, so the
     * status date is kept only when an existing row is updated.
     */
    private BookAnnotation highlight2BookAnnotation(String ebookId, String storeId, String lastUpdateDate,
                                                    ResAnnotatePageSync.AnnotateEbookInfo.SyncHighlightList highlight) {
        BookAnnotation bookAnnotation = new BookAnnotation();
        copyValues(highlight, bookAnnotation);
        bookAnnotation.annotationId = UUID.randomUUID().toString();
        bookAnnotation.ebookId = ebookId;
        bookAnnotation.storeId = storeId;
        bookAnnotation.lastUpdateDate = lastUpdateDate;
        bookAnnotation.pagePercent = highlight.pagePercent;
        bookAnnotation.syncTypeCd = "2";
        bookAnnotation.statusCd = "S";
        return bookAnnotation;
    }

    /**
     * Same conversion as for highlights, with type code "3".
     */
    private BookAnnotation memo2BookAnnotation(String ebookId, String storeId, String lastUpdateDate,
                                               ResAnnotatePageSync.AnnotateEbookInfo.SyncMemoList memo) {
        BookAnnotation bookAnnotation = new BookAnnotation();
        copyValues(memo, bookAnnotation);
        bookAnnotation.annotationId = UUID.randomUUID().toString();
        bookAnnotation.ebookId = ebookId;
        bookAnnotation.lastUpdateDate = lastUpdateDate;
        bookAnnotation.storeId = storeId;
        bookAnnotation.syncTypeCd = "3";
        bookAnnotation.statusCd = "S";
        return bookAnnotation;
    }

    /**
     * Same conversion with type code "1"; the caller then sets selectedText from the bookmark's
     * memo.
     */
    private BookAnnotation bookmark2BookAnnotation(String ebookId, String storeId, String lastUpdateDate,
                                                   ResAnnotatePageSync.AnnotateEbookInfo.SyncBookmarkList bookmark) {
        BookAnnotation bookAnnotation = new BookAnnotation();
        copyValues(bookmark, bookAnnotation);
        bookAnnotation.annotationId = UUID.randomUUID().toString();
        bookAnnotation.ebookId = ebookId;
        bookAnnotation.storeId = storeId;
        bookAnnotation.lastUpdateDate = lastUpdateDate;
        bookAnnotation.syncTypeCd = "1";
        bookAnnotation.statusCd = "S";
        return bookAnnotation;
    }

    // 같은 이름의 public 필드 값을 src 에서 dest 로 복사한다.
    private static void copyValues(Object src, Object dest) {
        Field[] fields = src.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            String name = f.getName();
            try {
                Field destField = dest.getClass().getField(name);
                if (destField != null) {
                    destField.set(dest, f.get(src));
                }
            } catch (NoSuchFieldException ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Matches an existing row by seq, type code, store and ebook id. A new row takes regDt as its
     * lastUpdateDate; an existing row is updated with the full converted annotation.
     */
    private void insertOrUpadateAnnotation(BookAnnotation bookAnnotation) {
        BookAnnotation dbAnnotation = mDbHelper.selectBookAnnotationBySeq(bookAnnotation.seq,
                bookAnnotation.syncTypeCd, bookAnnotation.storeId, bookAnnotation.ebookId);

        if (dbAnnotation == null) {
            bookAnnotation.lastUpdateDate = bookAnnotation.regDt;
            mDbHelper.insertBookAnnotation(bookAnnotation);
            if (DEBUG) Log.d(TAG, "insert annotation : " + bookAnnotation.toJson());
            mDebugInfo.countInsert++;
        } else {
            mDbHelper.updateBookAnnotation(bookAnnotation);
            if (DEBUG) Log.d(TAG, "update annotation : " + bookAnnotation.toJson());
            mDebugInfo.countUpdate++;
        }
    }

    private void deleteLocalCreatedAnnotation() {
    }

    class DebugInfo {
        public int countUpdate;
        public int countInsert;
    }

    /**
     * Must be called before processSyncResponse.
     */
    public void setDBHelper(DBHelper dbHelper) {
        mDbHelper = dbHelper;
    }

}
