/*
 * Collects app-wide constants: server path fragments, payment type codes, key strings, search and
 * map codes, stored key names, timeouts and download states. Endpoint paths are relative and only
 * form an address once joined onto BASEURL; for instance, BASEURL + CONTENT + LOGIN would give the
 * base followed by /app/users/login/. A few NET_ entries hold the full address already. Only
 * GOODSDETAIL and ioc_instal_pkg can be reassigned at run time.
 */
package com.dorvitra.yuewangmusic.constant;

public class Constant {
    public static final String KEFU_ID = "YOUR_KEFU_ID";
    public static final String DATA_SEARCH_PRODUCT = "data_search_product";
    /**
     * The four payment codes are single letters, and each must stay distinct from the others so
     * that a code maps back to one payment kind.
     */
    public static final String PAY_DIRECT = "D";///直接支付
    public static final String PAY_SCAN = "S";///扫码支付
    public static final String PAY_RECHARGE = "R";///余额充值
    public static final String PAY_GIFT = "G";///打赏礼物
    /**
     * A String.format template with one %s slot: String.format(GOODSDETAIL, "42") gives
     * "/product/42/details". It is not final, so any code can replace the template.
     */
    public static String GOODSDETAIL = "/product/%s/details";
    /**
     * Starts null and is not final, so readers must handle null until some code assigns an array.
     */
    public static String[] ioc_instal_pkg = null;
    public static final long TIME_DELAY_GUIDE = 1000;  //引导启动等待时间(ms)
    /**
     * The endpoint fragments below are meant to be joined onto this value. A trailing slash here
     * would produce a doubled slash, since every fragment starts with one.
     */
    public static final String BASEURL = "http://203.0.113.10/music";

    public static final String OPERATION_FROM = "userDynamic";


    public static final String HOME = "/ads";
    public static final String HOMEAD = "/index/list";
    public static final String CONTENT = "/app";
    public static final String PRODUCT = "/product";
    public static final String CATEGORYS = "/categorys";
    public static final String CART = "/cart";
    public static final String DELCART = "/del/cart";
    public static final String ORDERS = "/orders";
    public static final String ORDER = "/order/from/cart";
    public static final String NOWBUYORDER =  "/order";
    /**
     * These four NET_ strings spell out what joining BASEURL, CONTENT and a path would build;
     * NET_FILTER equals BASEURL + CONTENT + PRODUCT + "/find". Because they are written literally,
     * editing BASEURL leaves them unchanged, and they must be edited by hand.
     */
    public static final String NET_FILTER = "http://203.0.113.10/music/app/product/find";
    public static final String NET_SHOPCARTEDIT = "http://203.0.113.10/music/app/cart/product/";  /// 购物车编辑数量
    public static final String NET_FINDWORD = "http://203.0.113.10/music/app/findpassword";  /// 忘记密码
    /**
     * Ends with "?phoneNumber=", so an appended number such as 12345 becomes the query value
     * directly; nothing here encodes it.
     */
    public static final String NET_FINDWORD_CODE = "http://203.0.113.10/music/app/findpasswodCaptcha?phoneNumber=";  /// 忘记密码的验证码
    public static final String UPLOAD_FILES = "/uploadFiles/images";  ////文件上传
    public static final String UPLOAD_AVATAR = "/users/avatar/save";  ////头像上传
    /**
     * Many fragments end in a slash, so plain concatenation places an appended value in its own
     * segment: USER_INFO + "7" gives "/users/view/7". HOME has no trailing slash, so HOME + "7"
     * would give "/ads7".
     */
    public static final String LOGIN = "/users/login/";
    public static final String REG = "/users/reg/";
    public static final String REG2 = "/users/reg2/";
    public static final String REG_OTHER = "/users/reg_other/";
    public static final String IS_REG_OTHER = "/users/isReg_other/";
    public static final String GETCAPTCHA = "/users/getCode/";
    public static final String GETCAPTCHA2 = "/users/getCode2/";
    public static final String EDIT_PAY_PASS = "/password/pay/edit/";    /// 支付密码的修改
    public static final String EDIT_LOGIN_PASS = "/password/login/edit/";  /// 登录密码的修改
    public static final String LOGIN_FIND_PASS = "/password/login/find/";     /// 忘记登录密码
    public static final String PAY_FIND_PASS = "/password/pay/find/";    /// 忘记支付密码

    public static final String ALL_STYLE = "/works/style/view/";
    public static final String LOVE = "/love/view/";

    public static final String DORVITRA_SPACE_INFO = "/space/view/";
    public static final String DORVITRA_SPACE_WORKS = "/space/works/view/";
    public static final String DORVITRA_SPACE_ACTIVITY = "/space/activity/";
    public static final String WORKS_INDEX="/works/index";    /// 首页音乐作品
    public static final String USER_ATTENTION="/attention/view/";    /// 关注
    public static final String INDEX_WORKS="/works/all";    /// 首页音乐作品2
    public static final String NEAR_BY_LIKE="/nearby/like/";  // 周边喜欢的


    public static final String USER_INFO = "/users/view/";
    public static final String UPLOAD_LOCATION = "/users/location/upload/";
    public static final String UPLOAD_NEAR_BY_SEARCH = "/nearby/find/upload/";
    public static final String HOT_DYNAMIC = "/users/hot_dynamic/";
    public static final String USER_DYNAMIC = "/users/dynamic/";
    public static final String EDIT_BG = "/users/bg/edit/";
    public static final String EDIT_AVATAR = "/users/avatar/edit/";
    public static final String EDIT_USER = "/users/edit/";
    public static final String USER_PHOTOS = "/users/photo/";
    public static final String ADD_PHOTOS = "/users/photo/add/";

    public static final String DELETE_PHOTOS = "/users/photo/delete/";
    public static final String WORKS="/works/";    /// 首页最新推荐
    public static final String USER_MESSAGE="/message/get/";    /// 用户消息
    /**
     * Equals 12000, which is 2000 more than timeOut.
     */
    public static final int connectOut = 12 * 1000;
    public static final String CLASSIFY_WORKS="/works/classify";    /// 乐曲分類
    public static final String ATTENTION = "/users/attentions/save/";
    public static final String IS_ATTENTION = "/users/attentions/isAttention/";
    public static final String WORKSPLAY = "/works/view/";
    public static final String COMMENTS = "/works/comments/";
    public static final String BEST_COMMENTS = "/works/best_comments/";
    public static final String SEND_COMMENTS = "/works/comments/save/";
    public static final String COMMENT_PRAISE = "/comments/save";
    public static final String PLAY_LIST = "/play_list/view/";
    public static final String UPDATE_HITS = "/works/hits/edit/";
    public static final String PREVIOUS = "/works/previous/";
    public static final String NEXT = "/works/next/";
    public static final String ACCOUNT = "/account/view/";
    public static final String PAY_BI_SCAN = "/pay/bi_scan/";
    public static final String PAY_BI_GIFT = "/pay/bi_product/";
    public static final String USER_PAY_LIST = "/account/pay/";
    public static final String FAVORITE_LIST = "/favorite/view/";
    public static final String FAVORITE = "/favorite/save/";
    public static final String SHARE_WORKS = "/share/work_share/";
    public static final String ACTIVITY_LIST = "/activity/view/";

    public static final String GET_MESSAGE = "/message/view/";
    public static final String SEND_MESSAGE = "/message/save/";
    public static final String MESSAGE_COUNT = "/message/count/";    //  未读消息数
    public static final String ATTENTION_DYNAMIC = "/attention/dynamic/";
    public static final String USER_FANS = "/attention/fans/";
    public static final String GIFT = "/gift/list/";
    public static final String USER_GIFTS = "/gift/view/";
    public static final String SPECIALTY = "/specialty/view/";
    public static final String SEND_FLOWER = "/works/flowers/save/";
    public static final String NEAR_BY_INFO = "/nearby/view/";
    public static final String NEAR_BY_IMAGE = "/nearby/image/";
    public static final String NEARBY = "/nearby/";


    public static final String BASEURL1 = "http://downloads.example/";

//---------------------------------------------------------
    public static final String INT_SEARCH_TO = "int_search_to";
    /**
     * 4101 and 4102 sit beside INT_SEARCH_TO and differ by one, so a new search kind needs an
     * unused value to stay distinct.
     */
    public static final int INT_SEARCH_SHOP = 4101;//搜索商铺
    public static final int INT_SEARCH_GOODS = 4102;//搜索商品
    public static final String INT_SAFE_PAY_NEW = "new_safe_paye";
    //--------------------------------------------------------
    public static final String INT_LOC_TOTYPE = "int_loc_totype";
    /**
     * The three location codes run from 4096 to 4098, just below the search codes at 4101; keeping
     * the two ranges apart stops one value from meaning two things.
     */
    public static final int MAP_SHOPS_2_LOC = 4096;
    public static final int MAP_NEARLY_LOC = 4097;
    public static final int MAP_REGIST_LOC = 4098;
    public static final String PAY_PRODUCT = "乐王空间消费";
    public static final String INT_SHOPS_2_LOC = "int_shops_2_loc";
    public static final String INT_SHOPID = "shopId";
    /**
     * The PRE_ strings are key names. Changing the text of one means anything saved under the old
     * text is no longer found by that key.
     */
    public static final String PRE_USER_LOGINTYPE = "user_loginType";
    public static final String PRE_LOGIN_LASTTIME = "pre_lasttime";
    public static final String PRE_LOGIN_PASSWORD = "pre_password";
    public static final String PRE_LOGIN_USERNAME = "pre_username";
    public static final String PRE_LOGIN_STATE = "pre_isLogin";
    public static final String PRE_PAYED = "payed";
    public static final String PRE_USER_ID = "user_id";
    public static final String PRE_USER_PHONENUMBER = "user_phoneNumber";
    public static final String PRE_USER_NICKNAME = "user_nickName";
    public static final String PRE_USER_AVATAR = "user_avatar";
    public static final String PRE_WORKS_ID = "pre_worksId";

    /**
     * 下载文件
     */
    public static final int timeOut = 10000;
    /**
     * 60000, six times timeOut.
     */
    public static final int getOut = 60000;

    /**
     * Download states run from 0 to 3. Each must stay unique, since equal values could not be told
     * apart.
     */
    public static final int undownLoad = 0;
    public static final int downloadComplete = 1;
    public static final int downInProgress = 2;
    public static final int downLoadPause = 3;
}
