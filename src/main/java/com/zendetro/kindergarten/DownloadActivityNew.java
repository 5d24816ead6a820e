/*
 * Downloads the offline assessment resources and builds the local data the assessment screens use.
 * onCreate builds five download URLs and starts PostTask, which fetches the user's process data,
 * stores it in SQLite, clears the download root and starts the first download. Download callbacks
 * post messages to the handler, which updates the progress views and, on success, moves
 * currentDownloadNum to the next URL or starts InitSysTask once all files are in. InitSysTask
 * evaluates the formulas, parses levels and papers, writes level rows and attachment process data
 * to SQLite, then opens AssLevelActivity. A failed step opens DialogActivity with a type from 1 to
 * 3, and onActivityResult retries that step or returns to MainActivity.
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
import com.zendetro.utils.AssLevelQuestParseUtil2;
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

import org.dom4j.Element;
import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * 资源下载页面
 */
public class DownloadActivityNew extends BaseActivity {
    /**
     * Drawn from the max and current fields, which the handler and refreshView push into it.
     */
    private DownLoadProgressbar mProgress;
    private TextView mSize;
    private TextView mStatus;
    
    /**
     * Used for every DialogActivity launch and checked again in onActivityResult.
     */
    private int REQUESTCODE = 1; //dialog请求码
    /**
     * Fixed at 100, so the download listener's progress is treated as a percentage.
     */
    private int max = 100;
    private int current = 0;
    /**
     * Only shown by refreshView; the handler writes its own status strings straight to mStatus.
     */
    private String status = "未开始";
    /**
     * Read once in onCreate and defaults to "" if nothing is stored; it goes into every download
     * URL and the process-data request.
     */
    private String ticketid;
    /**
     * Downloaded strictly in insertion order, indexed by currentDownloadNum.
     */
    private List<String> resourceAddress = new ArrayList<String>();
    private TextView mDownloadName;
    private int downLoadTotal = 0;
    /**
     * Zero-based index of the file now downloading; it only advances on success, so a failed file
     * can be fetched again at the same index.
     */
    private int currentDownloadNum = 0;
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0 :
                mStatus.setText("下载失败，请稍后重试!");
                openDialog(2);
                break;
            case 1 :
                // obj holds the boxed progress, so toString and parseInt give it back, and a
                // negative value is shown as 0, e.g. "0/100%".
                current = Integer.parseInt(msg.obj.toString());
                if(current < 0){
                    current = 0;
                }
                mSize.setText(current + "/" + max + "%");
                mStatus.setText("下载中,请耐心等待!");
                mProgress.setMaxValue(max);
                mProgress.setCurrentValue(current);
                break;
            case 2 :
                // With five URLs, the fifth success raises the count to 5, which is past the last
                // index 4, so InitSysTask runs instead of another download.
                currentDownloadNum++;
                mSize.setText(current + "/" + max + "%");
                mStatus.setText("下载成功");
                if(currentDownloadNum > resourceAddress.size() - 1){
                    new InitSysTask().execute();
                }else{
                    String url = resourceAddress.get(currentDownloadNum);
                    // Resets the bar to 0 and updates the file label before the next download
                    // starts, e.g. index 1 shows "(2/5)".
                    refreshView();
                    downloadResource(url);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        mProgress = (DownLoadProgressbar) findViewById(R.id.dp_game_progress);
        mSize = (TextView) findViewById(R.id.tv_size);
        mStatus = (TextView) findViewById(R.id.tv_status);
        mDownloadName = (TextView) findViewById(R.id.tv_download_name);
        SharedPreferences sp = getApplicationContext().getSharedPreferences(Constant.APP_STORAGE_INFO, MODE_PRIVATE);
        ticketid = sp.getString(Constant.TICKETID, "");
        // Each resource URL carries the stored ticket id as its only query parameter.
        resourceAddress.add(Constant.DOWNLOAD_HELPDOC + "?" + "ticketid=" + ticketid);
        resourceAddress.add(Constant.DOWNLOAD_LEVELCONTENT + "?" + "ticketid=" + ticketid);
        resourceAddress.add(Constant.DOWNLOAD_PAPERCONTENT + "?" + "ticketid=" + ticketid);
        resourceAddress.add(Constant.DOWNLOAD_ACHMENTCONTENT + "?" + "ticketid=" + ticketid);
        resourceAddress.add(Constant.DOWNLOAD_FORMULACONTENT + "?" + "ticketid=" + ticketid);
        downLoadTotal = resourceAddress.size();
        // No download starts until PostTask has stored the process data.
        new PostTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
  //打开dialog
    public void openDialog(int downloadtype){
        //将下载失败类型传到Dialog中
        Intent intent = new Intent(this, DialogActivity.class);
        // Tells DialogActivity which step failed (1 process data, 2 a download, 3 initialisation);
        // onActivityResult expects the same key in the reply.
        intent.putExtra("downloadtype", downloadtype);
        startActivityForResult(intent, REQUESTCODE);
    }
    
  //重写onActivityResult方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 2 for this request is acted on; any other result leaves this
        // screen as it is.
        if(resultCode == 2 && requestCode == REQUESTCODE){
          //获取返回此次操作类型
            int resultType = data.getIntExtra("downloadtype", 0);
          //获取返回是否取消  true 为取消
            boolean cancel = data.getBooleanExtra("cancel", false);
            if(cancel){
                // Cancelling sends the user to MainActivity with the downloadFail flag; this
                // activity is not finished here.
                Intent intent = new Intent(DownloadActivityNew.this,MainActivity.class);
                intent.putExtra("downloadFail", true);
                startActivity(intent);
            }else{
                if(resultType == 1){
                    //重新请求评估过程数据
                    new PostTask().execute();
                }else if(resultType == 2){
                    //重新下载
                    refreshView();
                    // Fetches the URL at the unchanged index, i.e. the file that failed.
                    downloadResource(resourceAddress.get(currentDownloadNum));
                }else if(resultType == 3){
                    //重新初始化数据
                    new InitSysTask().execute();
                }
            }
        }
    }
    
  //初始化值
    private void refreshView() {
        // Puts the bar back to 0/100 and shows a one-based file counter, e.g. index 0 of 5 gives
        // "(1/5)".
        max = 100;
        current = 0;
        status = "未开始";
        mStatus.setText(status);
        mSize.setText(current +"/"+ max + "%");
        mProgress.setMaxValue(max);
        mProgress.setCurrentValue(current);
        // currentDownloadNum is zero-based, hence the +1 in the label.
        mDownloadName.setText("离线评估资源下载进度(" + (currentDownloadNum+1) + "/" + downLoadTotal + ")");
    }
    /**
     * 执行Script 脚本
     * @param js
     * @param functionName
     * @param functionParams
     * @return
     */
    public String runScript(String js ,String functionName ,Object[] functionParams){
        // Binds a Rhino context to the current thread; the finally block exits it. Level -1 makes
        // Rhino interpret scripts rather than compile them to JVM classes.
        Context rhino = Context.enter();
        rhino.setOptimizationLevel(-1);
        try {
            // The shutter returns false for every class name, so scripts cannot reach any Java
            // class by name.
            rhino.setClassShutter(new ClassShutter() {
                @Override
                public boolean visibleToScripts(String fullClassName) {
                    return false;
                }
            });
            Scriptable scope = rhino.initStandardObjects();

            // Running the source defines its functions in scope, and the one named functionName is
            // then looked up. If that name is missing or not a function, the cast throws, and
            // runJavaScript turns that into "".
            rhino.evaluateString(scope, js, "DownloadActivity", 1, null);
            Function function = (Function) scope.get(functionName, scope);
            Object result = function.call(rhino, scope, scope, functionParams);
            String res;
            // Strings pass through, while wrapped Java objects and script objects are converted
            // with getDefaultValue(String.class). Any other value, such as a number, uses its Java
            // toString.
            if (result instanceof String) {
                res = (String) result;
            } else if(result instanceof NativeJavaObject){
                res = (String) ((NativeJavaObject)result).getDefaultValue(String.class);
            }else if(result instanceof NativeObject){
                res = (String) ((NativeObject)result).getDefaultValue(String.class);
            } else {
                res = result.toString();
            }
            return res;
        } finally {
            Context.exit();
        }
    }
    
    /**
     * 执行Javascript 脚本
     * @param kInfo
     * @param js
     * @param name
     * @return
     */
	public String runJavaScript(KindergartenInfo kInfo ,String js ,String name){
		// Handles two forms of script. Text that contains "function", "(" and ")" is run as a
		// function, and its declared parameter names are filled from same-named fields of the info
		// object. Any other text is wrapped into a function with field values substituted. Every
		// exception is printed and gives "".
		try {
			Class kInfoClass = kInfo.getClass();
			// Only fields declared on the info object's own class are seen, not inherited ones.
			Field[] fs = kInfoClass.getDeclaredFields();
			Map<String,Field> fieldMap = new HashMap<String,Field>();
			for(Field f : fs){
				fieldMap.put(f.getName(), f);
			}
			String[] paramArray = new String[0];
			List<String> paramList = new ArrayList<String>();
			String jsStr = null;
			//脚本本身是函数时,直接代参数进函数中运行js
			if(js.contains("function") && js.contains("(") && js.contains(")")){
				jsStr = js;
				String jsParams = null;
				// For "function f()" the brackets are adjacent, so there are no parameters and the
				// function is called with an empty array.
				if((js.indexOf("(") + 1) != js.indexOf(")")){
					jsParams = js.substring(js.indexOf("(") + 1, js.indexOf(")"));
				}
				if(jsParams != null && !"".equals(jsParams)){
					// Parameter names are split on "," and trimmed, so "a, b" looks up "b"; a name
					// matching no declared field of the info object is passed as null, so the
					// others keep the positions written.
					String[] pArray = jsParams.trim().split("\\s*,\\s*");
					for(String field : pArray){
						if(fieldMap.containsKey(field)){
							Field f = fieldMap.get(field);
							f.setAccessible(true);
							Object val = f.get(kInfo);
							// String.valueOf turns a null field into the text "null", which
							// differs from the null passed for an unknown name.
							paramList.add(String.valueOf(val));
						}else{
							paramList.add(null);
						}
					}
					paramArray = new String[paramList.size()];
					paramArray = paramList.toArray(paramArray);
				}
				// Calls the function by the name argument, not the name written in the script, so
				// a formula's name must match the function it declares.
				return runScript(js, name, paramArray);
			}else{
				Map<String,String> map = getMapParams(kInfo);
				// The expression body is passed through ParamUtils.setParam with the field map,
				// wrapped in a function called jscomputer, and called with no arguments.
				jsStr = "function jscomputer(){" + ParamUtils.setParam(js, map) + "}";
				return runScript(jsStr, "jscomputer", paramArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
    
    
    /**
     * Maps each declared field name of the info object to String.valueOf its value, so nulls
     * become "null". If a field can't be read, the fields gathered before it are returned.
     */
    public Map<String,String> getMapParams(KindergartenInfo kInfo){
		Class<?> clazz = kInfo.getClass();
        Field[] fields= clazz.getDeclaredFields();
        Map<String,String> params = new HashMap<String,String>();
		try {
			for(Field field:fields){
				field.setAccessible(true);
				params.put(field.getName(), String.valueOf(field.get(kInfo)));
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return params;
    }
    
    /**
     * 获取公式
     * @param nameMap 根据名字 获取公式，field为名字，value为计算后的值
     * @param idMap 根据id 获取公式，field为id，value为计算后的值
     */
	private void getFormulas(Map<String,String> nameMap,Map<String,String> idMap){
		// Reads formula.xml, Base64-decodes each expression and evaluates it against the logged-in
		// kindergarten's info. The result is stored in both maps, by name and by id. runJavaScript
		// already turns script errors into "", so such a formula is stored with an empty value. A
		// missing file leaves both maps empty.
		InputStream is = null;
		// Runs outside the try, so an exception here goes straight to initSysData's catch.
		KindergartenInfo kindergartenInfo = getKindergartenInfo();
		try{
			File file = new File(DownloadUtil.getFormulaPath() + File.separator + "formula.xml");
			if(file.exists() ){
				is = new FileInputStream(file);
				List<Formula> formulas = FormulaUtils.readXML(is);
				if(formulas != null && !formulas.isEmpty()){
					for(Formula formula : formulas){
						try{
							String expression = formula.getExpression();//获取计算公式
							// Decoded bytes are turned into text with the platform default
							// charset.
							expression = new String(Base64.decode(expression.toCharArray()));
							String value = runJavaScript(kindergartenInfo, expression, formula.getName());
							formula.setValue(value);
							nameMap.put(formula.getName(), value);
							idMap.put(formula.getPkId(), value);
						}catch(Exception e){
							Log.e("DownloadAcitvity", "公式：" + formula.getName() + "计算出错");
							e.printStackTrace();
						}
						
					}
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
			// Rethrown so initSysData, and then InitSysTask, reports the failure.
			throw new RuntimeException(e);
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// The formula folder is deleted whether or not evaluation worked, so an init retry
				// without a new download finds no formula.xml and works with empty maps.
				FileUtils.deleteFile(DownloadUtil.getFormulaPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private KindergartenInfo getKindergartenInfo(){
		SharedPreferences sp = getApplicationContext().getSharedPreferences(Constant.APP_STORAGE_INFO, MODE_PRIVATE);
        // If no login data is stored, Gson parses "" to null and the next line throws a
        // NullPointerException.
        String returnMsg = sp.getString(Constant.LOGIN_STORAGE_INFO, "");
        Gson gson = new Gson();
        LoginReturnInfo loginReturnInfo  = gson.fromJson(returnMsg, LoginReturnInfo.class);
        KindergartenInfo kindergartenInfo = loginReturnInfo.getKindergarteninfo(); 
		return kindergartenInfo;
	}
	
    /**
     * Shows a loading dialog, runs initSysData off the main thread, and maps its outcome to "1"
     * for success or "0" for failure.
     */
    private final class InitSysTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Dialog errors are only printed so they can't stop initialisation.
                loadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                initSysData();
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
            return "1";
        }
        
        @Override
        protected void onPostExecute(String returnMsg) {
            super.onPostExecute(returnMsg);
            try {
                hideDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "0" means initSysData failed, and the user is offered a retry of type 3.
            if(returnMsg.equals("1")){
                //设置缓存
                SharedPreferences sp = getApplicationContext().getSharedPreferences(Constant.APP_STORAGE_INFO, MODE_PRIVATE);
                @SuppressWarnings("static-access")
                SharedPreferences.Editor editor = sp.edit();
                // INI_SUCCESS marks that initialisation finished; this screen then hands over to
                // AssLevelActivity and closes.
                editor.putString(Constant.INI_SUCCESS, "1");
                editor.commit();
                Intent intent = new Intent(DownloadActivityNew.this, AssLevelActivity.class);
                startActivity(intent);
                finish();
            }else{
               openDialog(3);
            }
        }
    }
    
    /**
     * 初始化评估等级，评估内容，过程数据
     */
    @SuppressWarnings("resource")
    private void initSysData(){
        FileInputStream in = null;
        try {
            Map<String,String> nameMap = new HashMap<String,String>();
            Map<String,String> idMap = new HashMap<String,String>();
            // Formulas are evaluated first because paper parsing needs their values by id and by
            // name.
            getFormulas(nameMap, idMap);
            String assLevelPath = DownloadUtil.getAssLevelPath();
            AssLevelUtil assLevelUtil = new AssLevelUtil();
            in = new FileInputStream(assLevelPath + File.separator + "level.xml");
            List<AssLevel> assLevelList  = assLevelUtil.readXML(in);
            //key 等级id ， value 试题列表
            String paperPath = DownloadUtil.getPapercontentPath() + File.separator + "paper.xml";
            // Returns the question elements of paper.xml grouped by level id.
            Map<String,List<Element>> paperMap = AssLevelQuestParseUtil2.parsePaper(paperPath , idMap ,nameMap ,this);
            Map<String,AssLevel> assLevelMap = new HashMap<String,AssLevel>();
            if(assLevelList != null && !assLevelList.isEmpty()){
                AssLevelQuestParseUtil2 assLevelQuestParseUtil = new AssLevelQuestParseUtil2(); 
                for(AssLevel assLevel : assLevelList){
                    // Indexed by id first so each leaf can look up its ancestors.
                    assLevelMap.put(assLevel.getPkId(), assLevel);
                }
                List<AssLevelRow>  assLevelRowList = new ArrayList<AssLevelRow>();
                for(AssLevel assLevel : assLevelList){
                    // Only nine-character ids become rows; their first three and first six
                    // characters name the upper tiers, e.g. "001002003" has parents "001" and
                    // "001002".
                    if(assLevel.getPkId().length() == 9){
                        AssLevelRow assLevelRow = new AssLevelRow();
                        AssLevel fAssLevel = assLevelMap.get(assLevel.getPkId().substring(0, 3));
                        AssLevel sAssLevel = assLevelMap.get(assLevel.getPkId().substring(0, 6));
                        // A missing parent gives empty id and name fields instead of dropping the
                        // row.
                        if(fAssLevel == null){
                            assLevelRow.setFid("");
                            assLevelRow.setFname("");
                        }else{
                            assLevelRow.setFid(fAssLevel.getPkId());
                            assLevelRow.setFname(fAssLevel.getName());
                        }
                        if(sAssLevel == null){
                            assLevelRow.setSid("");
                            assLevelRow.setSname("");
                        }else{
                            assLevelRow.setSid(sAssLevel.getPkId());
                            assLevelRow.setSname(sAssLevel.getName());
                        }
                        assLevelRow.setTid(assLevel.getPkId());
                        assLevelRow.setTname(assLevel.getName());
                        List<Element> elements = paperMap.get(assLevel.getPkId());
                        int totalQuestNum = 0;
                        if(elements != null && !elements.isEmpty()){
                            // Opened for each leaf level with questions; generatorPapers closes it.
                            InputStream paperxsl = this.getAssets().open("paperxsl.xsl");
                            // Renders the level's questions through the bundled XSL under the
                            // level's id.
                            assLevelQuestParseUtil.generatorPapers(elements, paperxsl , assLevel.getPkId());
                            totalQuestNum =  elements.size();
                        }
                        assLevelRow.setTotalQuestNum(totalQuestNum);
                        int finishNum = finishNum(assLevel.getPkId());
                        // A level counts as finished once its stored process entries reach its
                        // question count; a level with no questions has a count of 0 and so always
                        // gets "1".
                        if(assLevelRow.getTotalQuestNum() <= finishNum){
                            assLevelRow.setStatus("1");
                        }else{
                            assLevelRow.setStatus("0");
                        }
                        assLevelRowList.add(assLevelRow);
                    }
                }
                SqliteDao sqliteDao = new SqliteDao(this);
                // All rows are written in one call after the loop.
                sqliteDao.insertLevelInfo(assLevelRowList);
            }
            File file = new File(DownloadUtil.getAttachmentPath(this));
            // listFiles returns null if the attachment folder doesn't exist, and then this step is
            // skipped.
            File[] files = file.listFiles();
            if(files != null){
                SqliteDao dao = new SqliteDao(this);
                for(File f : files){
                    if(f.getName().endsWith(".txt")){
                        // The name before the last dot is used as the key, e.g. "abc.txt" updates
                        // "abc" with that file's text.
                        String filename = f.getName().substring(0, f.getName().lastIndexOf("."));
                        String xml = new String(FileUtils.readFile(f.getAbsolutePath()));
                        dao.updateProcess(filename, xml);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapped so InitSysTask returns "0" and offers a type 3 retry.
            throw new RuntimeException(e);
        }finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
          //删除该文件
            try {
                // The level folder and paper.xml are removed whether or not the work above
                // succeeded.
                FileUtils.deleteFile(DownloadUtil.getAssLevelPath());
                FileUtils.deleteFile(DownloadUtil.getPapercontentPath() + File.separator + "paper.xml");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Counts the process entries stored for one level, using a new SqliteDao for each call.
     */
    public int finishNum(String levelid){
        SqliteDao sqliteDao = new SqliteDao(this);
        return sqliteDao.getProcessInfoCountByLevel(levelid);
    }
    
	/**
     * 异步请求任务（下载评估过程数据）
     */
    private final class PostTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Requests the process data for the stored ticket id off the main thread.
         */
        @Override
        protected String doInBackground(String... params) {
            String returnMsg = OkHttpUtil.getProcessInfo(ticketid);
            return returnMsg;
        }

        @Override
        protected void onPostExecute(String returnMsg) {
            super.onPostExecute(returnMsg);
            // An empty or null reply, or one that can't be stored, means no process data, and the
            // user is offered a retry of type 1.
            if(null != returnMsg && !returnMsg.equals("")){
                //保存评估过程数据到缓存
                SqliteDao sqliteDao = new SqliteDao(DownloadActivityNew.this);
                // A reply that can't be stored stops here with a type 1 retry, before any download
                // starts.
                if(!sqliteDao.insertProcessInfo(returnMsg)){
                    openDialog(1);
                    return;
                }
                
                Gson gson = new Gson();
                // The same JSON is parsed again, only to read the status info.
                ReturnProcessInfo returnProcessInfo  = gson.fromJson(returnMsg, ReturnProcessInfo.class);
                
                //设置缓存
                SharedPreferences sp = getApplicationContext().getSharedPreferences(Constant.APP_STORAGE_INFO, MODE_PRIVATE);
                @SuppressWarnings("static-access")
                SharedPreferences.Editor editor = sp.edit();
                StateInfo stateInfo = returnProcessInfo.getStatusInfo();
                // Without status info the stored status id keeps its previous value.
                if(stateInfo != null){
                    editor.putString(Constant.ASS_STATUS_ID, stateInfo.getPkId());
                }
                editor.commit();
               //初始化下载参数
                refreshView();
                //删除根目录
                try {
                    // Clears the whole download root so the downloads start from an empty folder;
                    // a delete failure is only printed.
                    org.apache.commons.io.FileUtils.deleteDirectory(new File(DownloadUtil.getRootPath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Starts the chain at the current index; later files are started by the handler.
                String url = resourceAddress.get(currentDownloadNum);
                downloadResource(url);
            }else{
                //downloadtype 1  代表用户过程数据接口返回空
                openDialog(1);
            }
        }
    }

    /**
     * 下载资源
     */
    public void downloadResource(String url){
        // Every file goes to the same root folder. The listener only posts messages, so the
        // handler makes all view changes on the thread that created it.
        DownloadUtil.get().download(url, Constant.ROOT_PATH, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
            @Override
            public void onDownloading(int progress , int total) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                // Only progress is passed on, boxed as an Integer; total is ignored and the bar
                // assumes 0 to 100.
                msg.obj = progress;
                handler.sendMessage(msg);
            }
            @Override
            public void onDownloadFailed() {
                Message msg = handler.obtainMessage();
                // Leaves currentDownloadNum unchanged so a type 2 retry fetches the same file.
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
    }
}
