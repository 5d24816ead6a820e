/*
 * Downloads five offline resources one after another, then builds local data from them and opens
 * AssLevelActivity. onCreate reads ticketid from shared preferences, builds the ordered URL list
 * and starts PostTask. PostTask fetches process info, stores it and clears the download root, then
 * starts the first download. Each download reports back through the handler. A success advances
 * currentDownloadNum and starts the next URL; after the last one, InitSysTask runs initSysData off
 * the main thread. initSysData evaluates the formulas in formula.xml with Rhino against
 * KindergartenInfo fields, then writes level rows and attachment text to the database. Each
 * failing stage opens DialogActivity with type 1, 2 or 3, and onActivityResult uses that type to
 * retry only that stage.
 */
package com.zendetro.kindergarten;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendetro.kindergarten.data.AssLevel;
import com.zendetro.kindergarten.data.AssLevelRow;
import com.zendetro.kindergarten.data.KindergartenInfo;
import com.zendetro.kindergarten.data.ReturnProcessInfo;
import com.zendetro.kindergarten.data.StateInfo;
import com.zendetro.kindergarten.download.DownLoadProgressbar;
import com.zendetro.utils.AssLevelQuestParseUtil;
import com.zendetro.utils.AssLevelUtil;
import com.zendetro.utils.Base64;
import com.zendetro.utils.Constant;
import com.zendetro.utils.DownloadUtil;
import com.zendetro.utils.FileUtils;
import com.zendetro.utils.Formula;
import com.zendetro.utils.FormulaUtils;
import com.zendetro.utils.LoginReturnInfo;
import com.zendetro.utils.OkHttpUtil;
import com.zendetro.utils.ParamUtils;
import com.zendetro.utils.SqliteDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class DownloadActivity extends BaseActivity {
    private DownLoadProgressbar mProgress;
    private TextView mSize;
    private TextView mStatus;
    private TextView mDownloadName;

    /**
     * Request code used both to open DialogActivity and to recognise its result in
     * onActivityResult.
     */
    private int REQUESTCODE = 1;
    /**
     * Percent progress shown in mSize and mProgress; refreshView puts it back to 0 of 100 before
     * each file.
     */
    private int max = 100;
    private int current = 0;
    private String status = "未开始";
    private String ticketid;
    /**
     * Order matters: currentDownloadNum indexes this list, so the order of the adds in onCreate is
     * the download order.
     */
    private List<String> resourceAddress = new ArrayList<String>();


    /**
     * Set once from the list size (five) and used only in the "(n/total)" label.
     */
    private int downLoadTotal = 0;

    /**
     * Index of the URL being downloaded. It only increases on a successful download, so a type 2
     * retry resumes at the file that failed.
     */
    private int currentDownloadNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        mProgress = (DownLoadProgressbar) findViewById(R.id.dp_game_progress);
        mSize = (TextView) findViewById(R.id.tv_size);
        mStatus = (TextView) findViewById(R.id.tv_status);
        mDownloadName = (TextView) findViewById(R.id.tv_download_name);

        SharedPreferences sp = this.getApplicationContext().getSharedPreferences(Constant.APP_STORAGE_INFO, MODE_PRIVATE);
        ticketid = sp.getString(Constant.TICKETID, "");

        // Each URL carries ticketid as a query parameter; an empty stored value still gives
        // "?ticketid=".
        resourceAddress.add(Constant.DOWNLOAD_HELPDOC + "?ticketid=" + ticketid);
        resourceAddress.add(Constant.DOWNLOAD_LEVELCONTENT + "?ticketid=" + ticketid);
        resourceAddress.add(Constant.DOWNLOAD_PAPERCONTENT + "?ticketid=" + ticketid);
        resourceAddress.add(Constant.DOWNLOAD_ACHMENTCONTENT + "?ticketid=" + ticketid);
        resourceAddress.add(Constant.DOWNLOAD_FORMULACONTENT + "?ticketid=" + ticketid);

        downLoadTotal = resourceAddress.size();
        // PostTask starts the first download itself, so nothing is downloaded until process info
        // has been fetched and stored.
        new PostTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 失败
                    mStatus.setText("下载失败，请稍后重试!");
                    openDialog(2);
                    break;
                case 1:
                    // obj is the Integer boxed in onDownloading; a negative value is shown as 0.
                    current = Integer.parseInt(msg.obj.toString());
                    if (current < 0) {
                        current = 0;
                    }
                    // For example, progress 42 shows "42/100%".
                    mSize.setText(current + "/" + max + "%");
                    mStatus.setText("下载中,请耐心等待!");
                    mProgress.setMaxValue(max);
                    mProgress.setCurrentValue(current);
                    break;
                case 2:// 下载成功
                    currentDownloadNum++;
                    mSize.setText(current + "/" + max + "%");
                    mStatus.setText("下载成功");
                    // With five URLs, the fifth success makes currentDownloadNum 5, which is
                    // greater than 4, so initialization starts; otherwise the URL at the new index
                    // is fetched.
                    if (currentDownloadNum > resourceAddress.size() - 1) {// 全部文件下载完毕
                        // 弹出asyncTask 加载的Dialog 初始化本地数据
                        new InitSysTask().execute();
                    } else {
                        String url = resourceAddress.get(currentDownloadNum);
                        refreshView();
                        downloadResource(url);
                    }
                    break;
            }

        }
    };

    /**
     * downloadtype tells the dialog which stage failed (1 process info, 2 a file download, 3 data
     * initialization). The dialog hands it back so onActivityResult can pick the retry.
     */
    public void openDialog(int downloadtype) {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("downloadtype", downloadtype);
        startActivityForResult(intent, REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 for this request is handled; other codes leave the activity as it is.
        if (resultCode == 2 && requestCode == REQUESTCODE) {
            int resultType = data.getIntExtra("downloadtype", 0);
            boolean cancel = data.getBooleanExtra("cancel", false);
            if (cancel) {// true 表示点击取消按钮 直接返回到mainactivity
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("downloadFail", true);// 标识从下载页面返回
                startActivity(intent);
            } else {
                if (resultType == 1) {// 重新获取流程信息并开始下载
                    new PostTask().execute();
                } else if (resultType == 2) {// 从当前的下载失败下载开始
                    // Resumes with the same URL, because currentDownloadNum was not advanced by
                    // the failure.
                    refreshView();
                    downloadResource(resourceAddress.get(currentDownloadNum));
                } else if (resultType == 3) {// 重新进行数据初始化
                    // 弹出asyncTask 加载的Dialog 初始化本地数据
                    new InitSysTask().execute();
                }
            }
        }
    }

    private void refreshView() {
        max = 100;
        current = 0;
        status = "未开始";
        mStatus.setText(status);
        mSize.setText(current + "/" + max + "%");
        mProgress.setMaxValue(max);
        mProgress.setCurrentValue(current);
        // The label is 1-based: index 0 of five shows "(1/5)".
        mDownloadName.setText("离线评估资源下载进度(" + (currentDownloadNum + 1) + "/" + downLoadTotal + ")");
    }

    /**
     * 使用rhino执行js脚本语言代码，自动创建上下文
     */
    public String runScript(String js, String functionName, Object[] functionParams) {
        // 1. 创建Context对象
        Context rhino = Context.enter();
        // 2.使用解释模式执行脚本
        rhino.setOptimizationLevel(-1);
        // Context.enter binds a Rhino context to this thread in interpreted mode, and the finally
        // block's exit must pair with it. The scope exposes this activity as javaContext and the
        // class loader as javaLoader to the script. The script is evaluated first so that its
        // function is defined, then functionName is looked up and called with functionParams.
        try {
            // 3. 初始化Scope
            Scriptable scope = rhino.initStandardObjects();
            // 添加java上下文对象
            ScriptableObject.putProperty(scope, "javaContext",
                    Context.javaToJS(this, scope));
            // 添加java类加载器对象
            ScriptableObject.putProperty(
                    scope,
                    "javaLoader",
                    Context.javaToJS(DownloadActivity.class.getClassLoader(), scope));

            // 4. 运行脚本
            rhino.evaluateString(scope, js, "DownloadActivity", 1, null);
            // 5. 找到function对象
            Function function = (Function) scope.get(functionName, scope);
            // 6. 执行function方法，返回值
            Object result = function.call(rhino, scope, scope, functionParams);

            // Conversion of the result: a String is returned as is, a wrapped Java object or a JS
            // object via its String default value, and anything else via toString.
            if (result instanceof String) {
                return (String) result;
            } else if (result instanceof NativeJavaObject) {
                NativeJavaObject nativeJavaObject = (NativeJavaObject) result;
                return (String) nativeJavaObject.getDefaultValue(String.class);
            } else if (result instanceof NativeObject) {
                NativeObject nativeObject = (NativeObject) result;
                return (String) nativeObject.getDefaultValue(String.class);
            } else {
                return result.toString();
            }
        } finally {
            // 7. 关闭上下文对象
            Context.exit();
        }
    }

    // 计算公式的值
    public String runJavaScript(KindergartenInfo kInfo, String js, String name) {

        // Takes one of two forms. If js looks like a function definition, the parameter names
        // between the first "(" and the first ")" are matched to KindergartenInfo fields and the
        // function called name is invoked. Otherwise js is treated as a body whose placeholders
        // ParamUtils fills from every field, and it is wrapped as jscomputer. Any exception gives
        // "".
        try {// 按照函数参数的顺序获取参数值
            Class kInfoClass = kInfo.getClass();
            // getDeclaredFields covers only fields declared on the runtime class itself, not
            // inherited ones.
            Field[] fs = kInfoClass.getDeclaredFields();
            Map<String, Field> fieldMap = new HashMap<String, Field>();
            for (Field f : fs) {
                fieldMap.put(f.getName(), f);
            }
            String jsParams = null;
            String[] paramArray = new String[0];
            List<String> paramList = new ArrayList<String>();
            if (js.contains("function") && js.contains("(") && js.contains(")")) {
                // For "function f()" the parentheses are adjacent, so jsParams stays null and the
                // function is called with no arguments.
                if (js.indexOf("(") + 1 != js.indexOf(")")) {
                    jsParams = js.substring(js.indexOf("(") + 1,
                            js.indexOf(")"));
                }
                if (jsParams != null && !"".equals(jsParams)) {
                    // trim removes outer spaces and the regex removes spaces around commas: "a ,
                    // b" becomes ["a", "b"].
                    String[] pArray = jsParams.trim().split("\\s*,\\s*");

                    for (String field : pArray) {
                        Field f;
                        if (fieldMap.containsKey(field)) {
                            f = fieldMap.get(field);
                            f.setAccessible(true);
                            Object val = f.get(kInfo);
                            // Values are passed as strings; a null field becomes the text "null".
                            paramList.add(String.valueOf(val));
                        } else {
                            // A parameter name with no matching field is passed as a null
                            // argument, which keeps the positions of later arguments.
                            paramList.add(null);
                        }
                    }
                    paramArray = new String[paramList.size()];
                    paramArray = paramList.toArray(paramArray);
                }
                return runScript(js, name, paramArray);
            } else {
                Map<String, String> map = getMapParams(kInfo);
                // The map links each field name to its string value, which setParam uses on the
                // body text before the body is wrapped.
                String jsStr = "function jscomputer(){" + ParamUtils.setParam(js, map) + "}";
                return runScript(jsStr, "jscomputer", paramArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception above.
        return "";
    }
    /**
     * Maps each declared field name to String.valueOf of its value, so null fields become "null".
     * If reading a field fails, the fields read so far are still returned.
     */
    public Map<String,String> getMapParams(KindergartenInfo kInfo){
        Class<? extends KindergartenInfo> clazz = kInfo.getClass();
        Field[] fields = clazz.getDeclaredFields();
        Map<String,String> params = new HashMap<>();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                params.put(field.getName(),String.valueOf(field.get(kInfo)));
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return params;
    }

    // 读取公式xml 将公式赋值到 大对象
    private void getFormulas(Map<String, String> nameMap, Map<String, String> idMap) {
        // The field values come from the login JSON stored in preferences.
        KindergartenInfo kInfo = getKindergartenInfo();
        InputStream fis = null;
        try {
            // 公式xml
            String formulaPath = DownloadUtil.getFormulaPath();
            File formulasXML = new File(formulaPath + File.separator
                    + "formula.xml");
            // With no formula.xml, both maps stay empty and no formula is run.
            if (formulasXML.exists()) {
                fis = new FileInputStream(formulasXML);
                List<Formula> formulas = FormulaUtils.readXML(fis);
                // 进行计算
                if (formulas != null && !formulas.isEmpty()) {
                    for (Formula formula : formulas) {
                        try {
                            String functions = formula.getExpression();
                            // Expressions are stored as Base64 and decoded to script source with
                            // the platform default charset.
                            functions = new String(Base64.decode(functions
                                    .toCharArray()));
                            // The formula name is both the function to call and the key in
                            // nameMap; pkId is the key in idMap. Both maps feed paper generation
                            // in initSysData.
                            String value = runJavaScript(kInfo, functions,
                                    formula.getName());
                            formula.setValue(value);
                            nameMap.put(formula.getName(), value);
                            idMap.put(formula.getPkId(), value);
                        } catch (Exception e) {
                            Log.e("DownloadAcitvity", "公式："
                                    + formula.getName() + "计算出错");
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Read or parse errors are rethrown so that initSysData, and with it InitSysTask,
            // report failure.
            throw new RuntimeException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The formula directory is removed after every attempt, whether it succeeded or
                // not.
                FileUtils.deleteFile(DownloadUtil.getFormulaPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private KindergartenInfo getKindergartenInfo() {
        SharedPreferences sp = this.getApplicationContext().getSharedPreferences(Constant.APP_STORAGE_INFO, MODE_PRIVATE);
        String returnMsg = sp.getString(Constant.LOGIN_STORAGE_INFO, "");
        Gson gson = new Gson();
        // Requires the login response to have been stored as JSON under LOGIN_STORAGE_INFO.
        LoginReturnInfo loginReturnInfo = gson.fromJson(returnMsg, LoginReturnInfo.class);
        KindergartenInfo kInfo = loginReturnInfo.getKindergarteninfo();
        return kInfo;
    }

    /**
     * 初始化系统本地数据
     */

    private void initSysData() {

        // Formulas run first because paper generation below reads the computed values from nameMap
        // and idMap.
        FileInputStream fis = null;
        try {
            Map<String, String> nameMap = new HashMap<String, String>();
            Map<String, String> idMap = new HashMap<String, String>();
            // 1.计算公式
            getFormulas(nameMap, idMap);
            // 2.录入评估等级结构信息
            String assLevelPath = DownloadUtil.getAssLevelPath();
            AssLevelUtil assLevelUtil = new AssLevelUtil();
            fis = new FileInputStream(assLevelPath + File.separator
                    + "level.xml");
            List<AssLevel> assLevelList = assLevelUtil.readXML(fis);
            Map<String, AssLevel> assLevelMap = new HashMap<String, AssLevel>();

            if (assLevelList != null && !assLevelList.isEmpty()) {
                AssLevelQuestParseUtil assLevelQuestParseUtil = new AssLevelQuestParseUtil();
                // 初始化map
                for (AssLevel assLevel : assLevelList) {
                    // Levels are indexed by pkId so that the ancestors of each leaf can be found
                    // by prefix.
                    assLevelMap.put(assLevel.getPkId(), assLevel);
                }
                // 3.循环录入数据
                List<AssLevelRow> assLevelRows = new ArrayList<AssLevelRow>();
                // Only pkIds of nine characters become rows. Their first 3 and first 6 characters
                // name the grandparent and parent levels: "001002003" looks up "001" and "001002".
                for (AssLevel assLevel : assLevelList) {
                    // 评估等级的长度
                    if (assLevel.getPkId().length() == 9) {
                        // 装配评估表的父节点，祖父节点
                        AssLevelRow target = new AssLevelRow();
                        AssLevel fAssLevel = assLevelMap.get(assLevel.getPkId().substring(0, 3));
                        AssLevel sAssLevel = assLevelMap.get(assLevel.getPkId().substring(0, 6));
                        // A missing ancestor is stored as an empty id and name, not skipped.
                        if (fAssLevel == null) {
                            target.setFid("");
                            target.setFname("");
                        } else {
                            target.setFid(fAssLevel.getPkId());
                            target.setFname(fAssLevel.getName());
                        }
                        if (sAssLevel == null) {
                            target.setSid("");
                            target.setSname("");
                        } else {
                            target.setSid(sAssLevel.getPkId());
                            target.setSname(sAssLevel.getName());
                        }
                        target.setTid(assLevel.getPkId());
                        target.setTname(assLevel.getName());
                        // 4.录入试题数据,录入完成后，返回试题的个数
                        InputStream paperxls = getAssets().open("paperxsl.xsl");
                        // Questions for this level are parsed from paper.xml using the computed
                        // formula values and the bundled paperxsl.xsl, and the question count is
                        // returned.
                        int totalNum = assLevelQuestParseUtil.generatorPapers(nameMap, idMap, DownloadUtil.getPapercontentPath() + File.separator
                                + "paper.xml", assLevel.getPkId(), paperxls, this);
                        target.setTotalQuestNum(totalNum);
                        //根据已完成个数设置完成状态
                        int finishNum = this.finishNum(assLevel.getPkId());
                        if (target.getTotalQuestNum() <= finishNum) {
                            target.setStatus("1");
                        } else {
                            target.setStatus("0");
                        }
                        assLevelRows.add(target);
                    }
                }
                // 5.录入评估等级 以及完成状态
                SqliteDao dao = new SqliteDao(this);
                // All rows are inserted in one call after every level has been processed.
                dao.insertLevelInfo(assLevelRows);
            }
            // 6.录入附件信息，将附件目录下txt文件的内容录入数据库中
            File fileOc = new File(DownloadUtil.getAttachmentPath(this));
            // 文件名和文件内容以键值对更新到数据库
            File[] fileArr = fileOc.listFiles();
            // listFiles returns null when the attachment path is missing or is not a directory;
            // attachments are then skipped.
            if (fileArr != null) {
                SqliteDao dao = new SqliteDao(this);
                for (File file : fileArr) {
                    if (file.getName().endsWith(".txt")) {
                        // The file name without its extension is the key: "abc.txt" updates "abc".
                        String name = file.getName().substring(0, file.getName().lastIndexOf("."));
                        String value = new String(FileUtils.readFile(file.getAbsolutePath()));
                        dao.updateProcess(name, value);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that InitSysTask maps any failure here to "0" and offers a type 3 retry.
            throw new RuntimeException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The level directory and paper.xml are removed in every outcome, along with the
                // formula files removed in getFormulas.
                FileUtils.deleteFile(DownloadUtil.getAssLevelPath());
                FileUtils.deleteFile(DownloadUtil.getPapercontentPath()
                        + File.separator + "paper.xml");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取评估等级下已完成的个数
     *
     * @param levelid 评估等级编码
     */

    public int finishNum(String levelid) {
        // Counts the stored process records for this level id; used as the finished count in
        // initSysData.
        SqliteDao sqliteDao = new SqliteDao(this);
        return sqliteDao.getProcessInfoCountByLevel(levelid);
    }

    /**
     * 下载资源
     */
    public void downloadResource(String url) {
        // Files are saved under Constant.ROOT_PATH. The callbacks only post messages, so all view
        // updates and the choice of the next step happen in the handler.
        DownloadUtil.get().download(url, Constant.ROOT_PATH,
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onDownloading(int progress, int total) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        // Only progress is forwarded; the handler reads it as the percent value.
                        msg.obj = progress;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onDownloadFailed() {
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 获取流程信息
     */
    private final class PostTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread because it is a network call.
            String returnMsg = OkHttpUtil.getProcessInfo(ticketid);
            return returnMsg;
        }

        @Override
        protected void onPostExecute(String returnMsg) {
            super.onPostExecute(returnMsg);
            // A null or empty response opens the type 1 dialog, which retries this whole task.
            if (returnMsg != null && !returnMsg.equals("")) {
                SqliteDao sqliteDao = new SqliteDao(DownloadActivity.this);
                // If storing the process info fails, no download starts and the type 1 dialog is
                // shown.
                if (!sqliteDao.insertProcessInfo(returnMsg)) {
                    openDialog(1);
                    return;
                }
                Gson gson = new Gson();
                ReturnProcessInfo returnProcessInfo = gson.fromJson(returnMsg, ReturnProcessInfo.class);
                SharedPreferences sp = DownloadActivity.this.getApplicationContext().getSharedPreferences(Constant.APP_STORAGE_INFO, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The status id is saved only when the response contains status info; commit
                // writes synchronously.
                StateInfo stateInfo = returnProcessInfo.getStatusInfo();
                if (stateInfo != null) {
                    editor.putString(Constant.ASS_STATUS_ID, stateInfo.getPkId());
                }
                editor.commit();
                refreshView();
                try {
                    // Clears earlier downloads before starting. A delete error is only logged and
                    // the download still begins.
                    org.apache.commons.io.FileUtils.deleteDirectory(new File(DownloadUtil.getRootPath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Starts at currentDownloadNum; later files are chained from the handler.
                String url = resourceAddress.get(currentDownloadNum);
                downloadResource(url);
            } else {
                openDialog(1);
            }
        }
    }

    /**
     * 初始化系统数据 异步获取
     */
    private final class InitSysTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A failure to show the loading dialog is logged so initialization still runs.
                loadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            try {
                // Any exception from initSysData becomes "0"; "1" means every step finished.
                initSysData();
                s = "1";
            } catch (Exception e) {
                e.printStackTrace();
                s = "0";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String returnMsg) {
            super.onPostExecute(returnMsg);
            try {
                hideDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On success, the INI_SUCCESS flag is stored, AssLevelActivity is opened and this
            // activity is finished; otherwise the type 3 dialog retries initialization only.
            if (returnMsg.equals("1")) {
                SharedPreferences sp = DownloadActivity.this.getApplicationContext().getSharedPreferences(Constant.APP_STORAGE_INFO, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(Constant.INI_SUCCESS, "1");//加载成功
                editor.commit();
                Intent intent = new Intent(DownloadActivity.this, AssLevelActivity.class);
                startActivity(intent);
                DownloadActivity.this.finish();
            } else {
                openDialog(3);
            }
        }
    }

}
