/*
 * Holds app-wide settings as mutable static strings and ints: server endpoints, bundled asset
 * pages, preference keys, local storage folder names and network timeouts.
 */
package com.zendetro.utils;

public class Constant {
    //正式环境
    public static String SERVER_PATH = System.getProperty("kindergarten.server", "https://www.eval-portal.example/kindergarten/");
    /**
     * LOGOUT and LOGOUT_ADDRESS are built on the same base but point to different endpoints.
     */
    public static String LOGOUT = SERVER_PATH+"evaluation/logout.do";//后台退出

//------------------本地文件--------------------------------
    public static String OFFLINE_PAGE = "file:///android_asset/offline.html";
    public static String ASSLEVEL = "file:///android_asset/asslevel.html";
    public static String EVALUATION = "file:///android_asset/evaluate.html";
    public static String DOWNLOAD = "file:///android_asset/download2.html";

    /**
     * 换行符标识
     */
    public static String BR = "NEW_LINE";

    /**
     * 登录请求地址
     */

    public static String LOGIN_ADDRESS = SERVER_PATH+"evaluation/app/login.do";

    /**
     * 登出请求地址
     */
    public static String LOGOUT_ADDRESS = SERVER_PATH+"evaluation/app/loginout.do";
    /**
     * 下载帮助文档地址
     */
    public static String DOWNLOAD_HELPDOC = SERVER_PATH+"evaluation/app/downloadhelpdoc.do";

    /**
     * 下载级别内容地址
     */
    public static String DOWNLOAD_LEVELCONTENT= SERVER_PATH+"evaluation/app/downloadlevelcontent.do";

    /**
     * 下载试卷内容地址
     */
    public static String DOWNLOAD_PAPERCONTENT= SERVER_PATH+"evaluation/app/downloadpapercontent.do";

    /**
     * 下载附件内容地址
     */
    public static String DOWNLOAD_ACHMENTCONTENT= SERVER_PATH+"evaluation/app/downloadattachmentcontent.do";
    /**
     * 下载公式内容地址
     */
    public static String DOWNLOAD_FORMULACONTENT= SERVER_PATH+"evaluation/app/downloadformulacontent.do";
    /**
     * 下载评估过程信息
     */
    public static String DOWNLOAD_PROCESSINFO= SERVER_PATH+"evaluation/app/getprocessinfo.do";

    /**
     * Unlike the other endpoints, this one sits directly under the server base rather than under
     * evaluation/app.
     */
    public static String VERSION_INFO= SERVER_PATH+"version.xml";
    /**
     * 上传地址评估过程信息
     */
    public static String UPLOAD_DATA= SERVER_PATH+"evaluation/app/uploadevaluatedata.do";

    public static String ERROR_NETWORK_TIP = "网络状态不佳，请在联网状态下重试。";
    /**
     * DownloadUtil reads CONNECT_TIMEOUT in seconds but WRITE_TIMEOUT and READ_TIMEOUT in minutes.
     * That gives 600 seconds to connect and 10 minutes each to write and read.
     */
    public static int CONNECT_TIMEOUT = 600;
    public static int WRITE_TIMEOUT = 10;
    public static int READ_TIMEOUT = 10;
    public static String TICKETID = "ticketid";
    public static String INI_SUCCESS = "initSuccess";
    /**
     * assitem参数
     */
    public static String HISTORY_ACCOUNT = "historyAccount";
    public static String TEMP_ADDRESS = "tempAddress";
    public static String LAST_ACCOUNT = "lastAccount";
    public static String MAX_ATTCHEMENT = "maxAttachment";
    public static String OUT_LINE = "outLine";

    public static String ASS_STATUS_ID = "statusid";


//    -----------------------多次评估选择的地址和账号信息-----------------------
    public static String APP_STORAGE_INFO = "appStorageInfo";
    public static String APP_ACCOUNT_INFO = "appAccountInfo";
    public static String LOGIN_STORAGE_INFO = "loginStorageInfo";

    public static String CLOSE_LEVELID = "close_levelid";
//    -----------------------------------------评估文件的路径-------------------------------------------
    public static String ROOT_PATH = "kindergarten";
    /**
     * DownloadUtil uses these folder names twice: as subfolders under ROOT_PATH on external
     * storage, and as substrings matched against a download URL to pick the saved zip's name. For
     * example, the level-content endpoint yields levelcontent.zip.
     */
    public static String HELPDOC_PATH = "helpdoc";
    public static String LEVELCONTENT_PATH = "levelcontent";
    public static String PAPERCONTENT_PATH = "papercontent";
    public static String ATTACHEMENTCONTENT_PATH = "attachmentcontent";
    public static String HTML_PATH = "html";
    public static String UPLOAD_TEMP_FILE = "uploadTmpFile";
    public static String FORMULACONTENT_PATH = "formulacontent";
    public static String UPLOAD_FILE_ZIP_PATH = "evaresultzip";
    public static String UPLOAD_FILE_PATH = "evaresult";
//---------------------------附件评估图片类型-------------------------------------------
    public static String SUPPORT_PIC = "png,jpg,jpeg,bmp";

    public static String ANSWER_NUM = "answer_num";
}
