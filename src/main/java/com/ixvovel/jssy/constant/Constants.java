/*
 * Holds the app's shared constants: layout sizes, paging and shelf values, server request URLs,
 * intent extra keys, broadcast actions, handler message codes, storage paths and a few mutable
 * flags. Many URL constants end in a parameter name followed by '=', so callers build a request by
 * appending a value, for example BOOK_DETAIL plus a book id. The shelf value 3 is written into
 * those strings directly rather than built from shelfId, so changing shelfId alone does not change
 * them. The two storage paths call Environment once, when the class is first loaded.
 */
package com.ixvovel.jssy.constant;

import android.os.Environment;

/**
 * 常量类
 */
public class Constants {
    // 尺寸常量
    /**
     * 标题栏高度
     */
    public final static int TITLE_HEIGHT = 90;
    /**
     * 标题栏字体
     */
    public final static int TITLE_SIZE = 34;
    /**
     * 右标题栏字体
     */
    public final static int RIGHT_TITLE_SIZE = 28;
    /**
     * 封面宽度
     */
    public final static int COVER_WIDTH = 121;
    /**
     * 封面高度
     */
    public final static int COVER_HEIGHT = 172;
    /**
     * 设计稿宽度
     */
    public final static int DESIGN_WIDTH = 640;
    /**
     * 列表条目高度
     */
    public final static int ITEM_HEIGHT = 226;
    /**
     * Width and height pairs for the back button and right button; like the other sizes here they
     * are bare ints, and this class applies no scaling to them.
     */
    public final static int BACKBTN_WIDTH = 49;
    public final static int BACKBTN_HEIGHT = 54;
    public final static int RIGHTBTN_WIDTH = 98;
    public final static int RIGHTBTN_HEIGHT = 52;

    /**
     * 每页条数
     */
    public static final int pageSize = 9;
    /**
     * 书架ID
     */
    public static final String shelfId = "3";

    /**
     * 接口根地址
     */
    public static final String BASEURL = "http://203.0.113.10:8080/bsdweb/front/";
    /**
     * 加入购物车
     */
    public static final String ADD_PURCHASE = "http://203.0.113.10:8080/bsdweb/front/userBook/addUserCart?userId=1&bookId=1&shelfId=3";
    /**
     * 购物车获取
     */
    public static final String BOOK_PURCHASE = "http://203.0.113.10:8080/bsdweb/front/userBook/getUserCartByUserId?shelfId=3&userId=";
    /**
     * 购买
     */
    public static final String PURCHASE = "http://203.0.113.10:8080/bsdweb/front/userBook/addUserBook?shelfId=3&userId=";
    /**
     * Ends at code=, so the caller appends the code to look up; the shelf is fixed at 3 inside the
     * string.
     */
    public static final String CHECK_BOOK = "http://203.0.113.10:8080/bsdweb/front/userBook/selectCardBookList?shelfId=3&code=";
    /**
     * 分类列表地址
     */
    public static final String CATEGORY_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getCatagoryList?bookShelfId=3&twoLevel=false";
    /**
     * Same request as CATEGORY_LIST except that it sets twoLevel=true.
     */
    public static final String CATEGORY_MAIN_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getCatagoryList?bookShelfId=3&twoLevel=true";
    /**
     * Both category book-list URLs end at cataId=, so a category id is appended; this one calls
     * the flip-page variant and the next one the second-level-category variant.
     */
    public static final String SUB_CATEGORY_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBookListByCatagoryCodeForFlipPage?bookShelfId=3&cataId=";
    public static final String SUB_CHILD_CATEGORY_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBookListBySeCatagoryCode?bookShelfId=3&cataId=";
    /**
     * 推荐列表地址
     */
    public static final String RECOMMEND_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=&columnId=62&start=0&pageSize=";
    /**
     * 有声书列表地址
     */
    public static final String AUDIOBOOKS__LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=&columnId=110&start=0&pageSize=";
    /**
     * Column-based lists like RECOMMEND_LIST that differ in columnId; NEWEST_LIST and SPECIAL_LIST
     * end at pageSize=, so appending pageSize asks for 9 items from start 0. SPECIAL_LIST filters
     * with pronullprice=promotionPrice instead of a column id.
     */
    public static final String NEWEST_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=&columnId=64&start=0&pageSize=";
    public static final String SPECIAL_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=promotionPrice&start=0&pageSize=";
    /**
     * FREE_LIST and SUBJECT_SUB_LIST end after a complete parameter, so anything appended must
     * begin with '&'; FREE_LIST filters with pronullprice=nullPrice and sets no start or page
     * size.
     */
    public static final String FREE_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=nullPrice";
    public static final String SUBJECT_SUB_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3";
    /**
     * Requests the column list for colId 61 and takes no appended value.
     */
    public static final String BOOKSTORE_SUBJECT = "http://203.0.113.10:8080/bsdweb/front/book/getColumnList?colId=61";
    /**
     * 排行榜
     */
    public static final String RANKING_BESTSELLER_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=1";
    /**
     * The four ranking URLs differ only in rankType, which runs from 1 to 4.
     */
    public static final String RANKING_PRAISED_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=2";
    public static final String RANKING_LATEST_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=3";
    public static final String RANKING_FREE_LIST = "http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=4";
    /**
     * 图书详情
     */
    public static final String BOOK_DETAIL = "http://203.0.113.10:8080/bsdweb/front/book/getBookInforByBookIdAndUserId?bookShelfId=3&special=true&bookId=";
    /**
     * Ends at bookId=, so the book id is appended.
     */
    public static final String BOOK_DETAIL_REL = "http://203.0.113.10:8080/bsdweb/front/book/getRelBooks?bookShelfId=3&bookId=";
    /**
     * Fixes start=0 and pageSize=3, so it requests the first three comments for the appended book
     * id.
     */
    public static final String BOOK_DETAIL_COMMENT = "http://203.0.113.10:8080/bsdweb/front/comments/getCommentsBySIdAndBId?shelfId=3&start=0&pageSize=3&bookId=";
    /**
     * Carries no paging or book parameters, so the caller appends them, each starting with '&'.
     */
    public static final String BOOK_DETAIL_ALLCOMMENTS = "http://203.0.113.10:8080/bsdweb/front/comments/getCommentsBySIdAndBId?shelfId=3";
    /**
     * 热词地址
     */
    public static final String HOT_WORD = "http://203.0.113.10:8080/bsdweb/front/hotword/getHotWordList?shelfId=3";
    /**
     * 广告列表
     */
    public static final String AD_LIST = "http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?adCode=1121";
    /**
     * The four ad-list URLs differ only in adCode, 1121 to 1124.
     */
    public static final String MIDDLE_AD_LIST = "http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?adCode=1122";
    public static final String BOOTTOM_AD_LIST = "http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?adCode=1123";
    public static final String CATAGORY_AD_LIST = "http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?adCode=1124";
    /**
     * 支付结果通知地址
     */
    public static final String notify_url = "http://203.0.113.10:8080/bsdweb/front/pay/android/NotifyReceiver";

    /**
     * Action names; the sender and the receiver must use the identical string for the action to
     * match.
     */
    public static final String ACTION_PROGRESS = "action_progress";
    public static final String ACTION_PURCHASE = "action_purchase";

    /**
     * 跳转标示
     */
    public static final String EXTRA_TYPE = "type";
    /**
     * 书籍ID
     */
    public static final String EXTRA_BOOK_ID = "bookID";

    /**
     * LOCAL_PATH 文件路径
     */
    public static final String LOCAL_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/bsdlocalbook";
    /**
     * TF卡文件路径
     */
    public static final String TF_PATH = "/bsdtfsj/";

    // 广播 action
    public static final String book_download_progress_filter = "com.ndajia.app.action.downloadprogress";
    /**
     * Broadcast action strings; a receiver's IntentFilter must use exactly the same string to get
     * these broadcasts.
     */
    public static final String book_filter = "com.ndajia.app.action.info";
    public static final String wifi_receiver = "com.ndajia.app.action.filereceiver";
    public static final String CHANGE = "com.ixvovel.change";
    public static final String COLLECTION = "com.ixvovel.collection";

    // 端口号
    public static final int PORT = 2014;

    // 更新状态
    public static final int MSG_PROGRESS = 100001;
    /**
     * Message codes run consecutively from 100001, so a new code must not reuse one of these
     * values in the same handler.
     */
    public static final int MSG_DOWN_OVER = 100002;
    public static final int MSG_BOOK_PAUSE = 100003;
    public static final int MSG_BOOK_START = 100004;

    /**
     * Static and not final, so one value is shared by all code in the process and stays until
     * something assigns it again.
     */
    public static boolean isRunning = true;

    /**
     * 保存电子书的路径
     */
    public static String localbookbasepath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/dajia/book/";

    /**
     * 资源下载地址
     */
    public static final String DOWNURL = "http://203.0.113.10/hornerstore/bsdsc/";

    /**
     * Request and result codes kept as non-final statics, so a change made anywhere affects every
     * later user.
     */
    public static int PAY_CODE = 300;
    public static int PAY_RESULT_CODE = 400;

    /**
     * Non-final static flag shared across the process; nothing in this class sets or clears it.
     */
    public static boolean MSG_DOWN_STATE_CHANGE = false;

    /**
     * 注册
     */
    public static final String regeistKingPean = "30";
    /**
     * 登陆
     */
    public static final String loginKingPean = "1";
    /**
     * 评论
     */
    public static final String commentKingPean = "5";
    /**
     * 购买
     */
    public static final String KINGPEANBUY = "http://203.0.113.10:8080/bsdweb/front/KingPean/KingPeanBuyBook?shelfId=3&bookId=";
    /**
     * 得到充值码金豆数接口
     */
    public static final String ADD_KINGPEANBYCODE = "http://203.0.113.10:8080/bsdweb/front/KingPean/chargeCode?userId=%1s&code=%2s";

    /**
     * 查询用户金豆数目
     */
    public static final String GET_KINGPEAN_NUM = "http://203.0.113.10:8080/bsdweb/front/KingPean/getValue?userId=";

    /**
     * 收到金豆
     */
    public static final String ADD_KINGPEAN = "http://203.0.113.10:8080/bsdweb/front/KingPean/add?userId=";

}
