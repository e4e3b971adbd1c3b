/*
 * Central compile-time settings: puzzle grid size, timing steps for the mining game, font and cell
 * sizes, dialog grid layouts, currency keys, a reference screen size, payment result flags and
 * advertising placement IDs. Every member is a public static final constant. Primitive and string
 * values are therefore inlined into the classes that read them, and those classes must be rebuilt
 * to see a change.
 */
package com.galvifen.reader;

public class Config {
    public static final int GRIDCOLUMN=18;  //格子列数

    public static final int GRIDROWS=18;    //格子行数

    public static final int GRIDBOTTOM=280; //高度偏差，弹框导致高度减少、要确保字符格子完整显示

    public static final int CHARTABLEROWS=2;  //字符选择表格行数

    public static final int CHARTABLECOLUMN=5;   //字符选择表格列数

    /**
     * Both mining steps are in seconds, and the scoring step of 5 divides the digging step of 20
     * exactly, which gives four scoring steps per dig step.
     */
    public static final int DIGSTEP=20;   //挖矿步长（秒）

    public static final int DIGSCORESTEP=5; //挖矿加分步长(秒)

    public static final int LEVELWORDCOUNT=5;   //每xxx分钟解锁1关单词

    /**
     * The normal, Chinese and English font sizes currently share the value 52.
     */
    public static final int NORMALFONTSIZE=52;  //普通字体的字号

    public static final int ZHFONTSIZE=52;  //中文字号

    public static final int ENFONTSIZE=52;  //英文字号

    public static final int ZHWIDTH=300;  //中文默认格子宽度

    public static final int ZHHEIGHT=240; //中文默认格子高度

    public static final int ENWIDTH=200;  //英文默认格子宽度

    public static final int ENHEIGHT=90;   //英文默认格子高度

    /**
     * Rows times columns give each dialog grid's cell count: mining 1 by 5 holds 5, the goods shop
     * 2 by 5 holds 10 and the wheel 3 by 5 holds 15.
     */
    public static final int DIGBOXROWS=1;  //挖矿弹框的行数

    public static final int DIGBOXCOLUMN=5; //挖矿弹框的列数

    public static final int GOODSBOXROWS=2;  //道具商店显示的行数

    public static final int SHOPGOODSBOXROWS = 1;   //购物弹框中的行数

    public static final int GOODSBOXCOLUMN=5; //道具每行的列数

    public static final int CHANGEBOXROWS=3;  //转盘中的行数

    public static final int CHANGEBOXCOLUMN=5;   //转盘每行的列数

    /**
     * Declared as a float so that division by it keeps fractions; for example, 90 divided by 60
     * gives 1.5 rather than 1.
     */
    public static final float RATIO=60;    //兑换比例

    public static final String GOLDCOIN="gold_coin"; //金币

    public static final String uCOIN="u_coin"; //积分

    public static final String THEMEROOTPATH="theme/";

    /**
     * Reference screen of 1080 by 1920 pixels, a 9:16 portrait shape.
     */
    public static final int WIDTH=1080;  //屏幕宽度（像素数）

    public static final int HEIGHT=1920; //高度（像素数）


    //SDK开通通道的信息
    // 合作身份者id
    public static final String PARTNER = "";
    // 商户收款账号
    public static final String SELLER = "";

    /**
     * Three distinct integer codes for payment SDK results, one each for paying, checking and the
     * QQ payment path.
     */
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CHECK_FLAG = 2;
    public static final int QQ_SDK_PAY_FLAG = 3;

    public static final String WXAPPID="YOUR_WX_APP_ID";  //微信应用id

    public static final String WXOPENID="";  //商家id

    //腾讯优量汇广告id
    public static final String TX_APPID="YOUR_TX_APP_ID";  //应用id
    public static final String TX_1_BannerPosID="YOUR_TX_1_BANNER_POS_ID";  //广告id 广告位id

    public static final String TX_1_NativePosID="";

    public static final String TX_2_BannerPosID="YOUR_TX_2_BANNER_POS_ID";  //广告id 广告位id
    /**
     * 聚合信息流广告
     */
    //书籍列表
    public static final String IN_GDT_advID_index_bookshelf ="YOUR_GDT_INDEX_BOOKSHELF_ID";
    //书籍目录
    public static final String IN_GDT_advID_novel ="YOUR_GDT_NOVEL_ID";
    //内容列表
    public static final String IN_GDT_advID_content_list ="YOUR_GDT_CONTENT_LIST_ID";

    //VIP
    public static final String IN_GDT_advID_vip ="YOUR_GDT_VIP_ID";

    //webView
    public static final String IN_GDT_advID_webView ="YOUR_GDT_WEBVIEW_ID";

    //短视频 native
    public static final String IN_GDT_advID_shortvideo_native ="YOUR_GDT_SHORTVIDEO_NATIVE_ID";

    //短视频 视频
    public static final String IN_GDT_advID_shortvideo_video ="YOUR_GDT_SHORTVIDEO_VIDEO_ID";

    //配音
    public static final String IN_GDT_advID_voice_book ="YOUR_GDT_VOICE_BOOK_ID";
    //跟读
    public static final String IN_GDT_advID_oral ="YOUR_GDT_ORAL_ID";
    //签到
    public static final String IN_GDT_advID_signin ="YOUR_GDT_ORAL_ID";

    //首页弹框广告  voice_book_video
    public static final String IN_GDT_advID_voice_book_video="YOUR_GDT_VOICE_BOOK_VIDEO_ID";
    //作文
    public static final String IN_GDT_advID_essay ="YOUR_GDT_ESSAY_ID";
    //听力
    public static final String IN_GDT_advID_ting="YOUR_GDT_TING_ID";
    //闪屏
    public static final String IN_GDT_advID_splashScreen="YOUR_GDT_SPLASH_SCREEN_ID";
    //分析插屏
    public static final String IN_GDT_advID_index_insertScreen="YOUR_GDT_INDEX_INSERT_SCREEN_ID";
}
