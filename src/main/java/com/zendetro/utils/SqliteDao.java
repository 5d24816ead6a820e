/*
 * Wraps the app's SQLite database, reached through a DBOpenHelper, with reads and writes on the
 * level table, the process table, the status table and the formula table. The methods take a
 * handle from the helper, run one query or a batch of writes, and close the handle when done, so
 * no connection is meant to stay open between calls. Reads map cursor rows column by column into
 * ProcessInfo, AssLevelRow and StateInfo objects. Inserts use replace, and
 * insertProcessInfo(String) first parses a JSON reply and sorts each attachment list into image
 * and other paths by file suffix. Attachment paths are stored comma-joined and split back on read,
 * and neighbouring level rows are found by comparing tid values as numbers.
 */
package com.zendetro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendetro.kindergarten.data.AssLevelRow;
import com.zendetro.kindergarten.data.ProcessInfo;
import com.zendetro.kindergarten.data.ReturnProcessInfo;
import com.zendetro.kindergarten.data.StateInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SqliteDao {
	/**
	 * Holds the handle of the most recent call; every method that uses it assigns it from the
	 * helper first, so it carries no data from one call to the next.
	 */
	private SQLiteDatabase db;
	private Context mContext;
	/**
	 * Static, so one helper is shared by all instances; each constructor call replaces it with a
	 * new helper built on that call's context, and every instance then uses the latest one.
	 */
	private static DBOpenHelper helper;
	
	
	public SqliteDao(Context context){
		mContext = context;
		helper = new DBOpenHelper(mContext);
	}
	
	/**
	 * 获取所有的附件
	 * @return
	 */
	public List<String> getAllAttachmentPath(){
		List<String> pathList = new LinkedList<String>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select attachmentpath from tbl_ass_process ", new String[]{});
		while(cursor.moveToNext()){
			String attachmentpath = cursor.getString(cursor.getColumnIndex("attachmentpath"));
			// Rows whose column is null or empty add nothing to the list.
			if(attachmentpath!=null&&!attachmentpath.equals("")){
				// Stored values are comma-joined, as insertProcessInfo(String) writes them, so
				// "a.jpg,b.jpg" adds two entries; split drops trailing empty pieces but keeps
				// inner ones, so "a.jpg,,b.jpg" also adds an empty string.
				String [] arr = attachmentpath.split(",");
				pathList.addAll(Arrays.asList(arr));
			}
		}
		cursor.close();
		db.close();
		return pathList;
		
	}
	/**
	 * 插入一条数据
	 * @param table
	 * @param values
	 * @return
	 */
	public long insertValue(String table, ContentValues values){
		db = helper.getWritableDatabase();
		// Stays 0 only if insert throws; SQLiteDatabase.insert itself returns the new row id, or
		// -1 when it fails without throwing.
		long result = 0;
		try{
			result = db.insert(table, null, values);
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			// Closing in finally releases the handle whether or not insert threw.
			db.close();
		}
		return result;
	}
	
	/**
	 * 根据sql，查询value
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Cursor selectValueRaw(String sql, String[] selectionArgs){
		db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, selectionArgs);
		// fill the cursor's window now, as it can't be read once the database is closed
		c.getCount();
		db.close();
		return c;
	}
	
	public Cursor selectValueQuery(String table, String[] columns,
			String selection, String[] selectionArgs,
			String orderBy){
		
		db = helper.getReadableDatabase();
		// No group-by or having clause is passed; ? placeholders in selection are bound from
		// selectionArgs in order.
		Cursor c = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
		// Same reason as in selectValueRaw: counting loads the rows before the database is closed,
		// so the caller can still read the returned cursor.
		c.getCount();
		db.close();
		return c;
	}
	
	
	/**
	 * 更新value
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 */
	public int updateValue(String table, ContentValues values, String whereClause, String[] whereArgs){
		db = helper.getWritableDatabase();
		// Returns the number of rows changed; exceptions are not caught here and reach the caller,
		// which the updateProcess methods handle by catching them.
		int result = db.update(table, values, whereClause, whereArgs);
		db.close();
		return result;
	}
	
	/**
	 * 更新Data info
	 */
	public synchronized void updateProcess(String pkId, String calculated, String levelid,String seqLevel){
		// synchronized only orders calls made on the same SqliteDao instance; any failure is
		// logged and swallowed, so the caller gets no sign that nothing was saved.
		try {
			ContentValues values = new ContentValues();
			values.put("calculated", calculated);
			values.put("levelid",levelid);
			values.put("seqLevel", seqLevel);
			// Matches rows by fkQuestionid, so pkId must be a question id; every matching row gets
			// the same three values, and no match changes nothing.
			updateValue("tbl_ass_process", values, "fkQuestionid = ?", new String[] { pkId });
		} catch (Exception e) {
			Log.i("infd", "savederror");
			// e.getMessage() may be null, and Log.e with a null message throws.
			Log.e("db error", String.valueOf(e.getMessage()));
		}
	}
	
	/**
	 * 更新Data info
	 */
	public synchronized void updateProcess(String seqLevel,String content){
		try {
			ContentValues values = new ContentValues();
			values.put("txtContent", content);
			// Sets txtContent on every row whose seqLevel equals the given value, which may be
			// several rows or none.
			updateValue("tbl_ass_process", values, "seqLevel = ?", new String[] { seqLevel });
		} catch (Exception e) {
			Log.i("infd", "savederror");
			Log.e("db error", String.valueOf(e.getMessage()));
		}
	}
	
	/**
	 * 根据表、条件删除value
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 */
	public int deleteValue(String table, String whereClause, String[] whereArgs){
		db = helper.getWritableDatabase();
		// Returns the number of rows deleted; a null whereClause deletes every row in the table.
		int result = db.delete(table, whereClause, whereArgs);
		db.close();
		return result;
	}
	
	/**
	 * 判断id下面是否有三级分类
	 * 有就返回第一个，没有返回空
	 * @return
	 */
	public String getFirstLevel(String id){
		db = helper.getReadableDatabase();
		String levelId = "";
		// The id is a prefix: LIKE with a trailing % matches every tid starting with it, and a %
		// or _ inside id also acts as a wildcard.
		Cursor cursor = db.rawQuery("select * from tbl_ass_level where tid like ?", new String[]{id+"%"});
		while(cursor.moveToNext()){
			String tid =  cursor.getString(cursor.getColumnIndex("tid"));
			// The first matching tid of exactly nine characters wins, in whatever order the query
			// returns rows since none is given; if none has that length the empty string is
			// returned.
			if(tid.length()==9){
				levelId = tid;
				break;
			}
		}
		cursor.close();
		db.close();
		return levelId;
	}
	
	/**
	 * 根据Id获取名称
	 * @param id
	 */
	public String getLevelNameById(String id){
		String levelName = "";
		db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from tbl_ass_level where tid = ?", new String[]{id});
		if(cursor.moveToNext()){
			String tName =  cursor.getString(cursor.getColumnIndex("tname"));
			String fName =  cursor.getString(cursor.getColumnIndex("fname"));
			String sName =  cursor.getString(cursor.getColumnIndex("sname"));
			// Built from the first row with that tid as fname/sname/tname; a null column shows as
			// the text null, and no row leaves the empty string.
			levelName = fName+"/"+sName+"/"+tName;
		}
		cursor.close();
		db.close();
		return levelName;
	}
	
	/**
	 * 获取评估配置信息
	 * @return
	 */
	public StateInfo getStatusInfo(SQLiteDatabase db, String pkIdParam){
		// Opens its own local handle instead of the shared db field, so this call leaves that
		// field untouched.
		SQLiteDatabase dbLocal = helper.getReadableDatabase();
		StateInfo stateInfo = new StateInfo();
		Cursor cursor = dbLocal.rawQuery("select * from tbl_status_info where pkId = ?", 
				new String[]{pkIdParam});
		// Only the first row for pkIdParam is read; with no row the returned StateInfo keeps its
		// default fields rather than being null.
		if(cursor.moveToNext()){
			String pkId = cursor.getString(cursor.getColumnIndex("pkId"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
			String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
			String fkAccountWeb = cursor.getString(cursor.getColumnIndex("fkAccountWeb"));
			String fkPaperlib = cursor.getString(cursor.getColumnIndex("fkPaperlib"));
			String fkSchool = cursor.getString(cursor.getColumnIndex("fkSchool"));
			String status = cursor.getString(cursor.getColumnIndex("status"));
			stateInfo.setPkId(pkId);
			stateInfo.setBeginTime(beginTime);
			stateInfo.setEndTime(endTime);
			stateInfo.setFkAccountWeb(fkAccountWeb);
			stateInfo.setFkPaperlib(fkPaperlib);
			stateInfo.setFkSchool(fkSchool);
			stateInfo.setStatus(status);
			stateInfo.setType(type);
		}
		cursor.close();
		dbLocal.close();
		return stateInfo;
	}
	
	/**
	 * 根据levelid,查询评估信息
	 * @param levelidParam
	 * @return
	 */
	public List<ProcessInfo> getProcessInfoByLevelid(String levelidParam){
		List<ProcessInfo> list = new ArrayList<ProcessInfo>();
		db = helper.getWritableDatabase();
		// Each matching row becomes its own ProcessInfo in query order; no match gives an empty
		// list, never null.
		Cursor cursor = db.rawQuery("select * from tbl_ass_process where levelid = ?", new String[]{levelidParam});
		while(cursor.moveToNext()){
			ProcessInfo processInfo = new ProcessInfo();
			String fkQuestionid = cursor.getString(cursor.getColumnIndex("fkQuestionid"));
			String attachmentpath = cursor.getString(cursor.getColumnIndex("attachmentpath"));
			String calculated = cursor.getString(cursor.getColumnIndex("calculated"));
			String answer = cursor.getString(cursor.getColumnIndex("answer"));
			String levelid = cursor.getString(cursor.getColumnIndex("levelid"));
			String txtContent = cursor.getString(cursor.getColumnIndex("txtContent"));
			String seqLevel = cursor.getString(cursor.getColumnIndex("seqLevel"));
			String otherattachment = cursor.getString(cursor.getColumnIndex("otherattachment"));
			processInfo.setAnswer(answer);
			processInfo.setAttachmentpath(attachmentpath);
			processInfo.setFkQuestionid(fkQuestionid);
			processInfo.setTxtContent(txtContent);
			// The levelid column fills the fkLevelid property, the reverse of the mapping
			// insertProcessInfo(List) uses when writing.
			processInfo.setFkLevelid(levelid);
			processInfo.setCalculated(calculated);
			processInfo.setSeqLevel(seqLevel);
			processInfo.setOtherattachment(otherattachment);
			list.add(processInfo);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 根据id,查询评估信息,返回单个processingo
	 * @param questid
	 * @return
	 */
	public ProcessInfo getProcessInfoByQuestId(String questid){
		db = helper.getWritableDatabase();
		ProcessInfo processInfo = new ProcessInfo();
		Cursor cursor = db.rawQuery("select * from tbl_ass_process where fkQuestionid = ?", new String[]{questid});
		// Every matching row overwrites the same object, so with several rows the last one read
		// wins; with none, a fresh ProcessInfo with unset fields is returned.
		while(cursor.moveToNext()){
			String fkQuestionid = cursor.getString(cursor.getColumnIndex("fkQuestionid"));
			String attachmentpath = cursor.getString(cursor.getColumnIndex("attachmentpath"));
			String calculated = cursor.getString(cursor.getColumnIndex("calculated"));
			String answer = cursor.getString(cursor.getColumnIndex("answer"));
			String levelid = cursor.getString(cursor.getColumnIndex("levelid"));
			String txtContent = cursor.getString(cursor.getColumnIndex("txtContent"));
			String seqLevel = cursor.getString(cursor.getColumnIndex("seqLevel"));
			String otherattachment = cursor.getString(cursor.getColumnIndex("otherattachment"));
			processInfo.setAnswer(answer);
			processInfo.setAttachmentpath(attachmentpath);
			processInfo.setFkQuestionid(fkQuestionid);
			processInfo.setTxtContent(txtContent);
			processInfo.setFkLevelid(levelid);
			processInfo.setCalculated(calculated);
			processInfo.setSeqLevel(seqLevel);
			processInfo.setOtherattachment(otherattachment);
		}
		cursor.close();
		db.close();
		return processInfo;
	}
	
	/**
	 * 获取评估信息
	 * @return
	 */
	public List<ProcessInfo> getProcessInfo(){
		List<ProcessInfo> list = new ArrayList<ProcessInfo>();
		db = helper.getWritableDatabase();
		// Reads every row with no filter and no order, one ProcessInfo per row.
		Cursor cursor = db.rawQuery("select * from tbl_ass_process", new String[]{});
		while(cursor.moveToNext()){
			ProcessInfo processInfo = new ProcessInfo();
			String fkQuestionid = cursor.getString(cursor.getColumnIndex("fkQuestionid"));
			String attachmentpath = cursor.getString(cursor.getColumnIndex("attachmentpath"));
			String calculated = cursor.getString(cursor.getColumnIndex("calculated"));
			String answer = cursor.getString(cursor.getColumnIndex("answer"));
			String levelid = cursor.getString(cursor.getColumnIndex("levelid"));
			String txtContent = cursor.getString(cursor.getColumnIndex("txtContent"));
			String seqLevel = cursor.getString(cursor.getColumnIndex("seqLevel"));
			String otherattachment = cursor.getString(cursor.getColumnIndex("otherattachment"));
			processInfo.setAnswer(answer);
			processInfo.setAttachmentpath(attachmentpath);
			processInfo.setFkQuestionid(fkQuestionid);
			processInfo.setCalculated(calculated);
			processInfo.setFkLevelid(levelid);
			processInfo.setTxtContent(txtContent);
			processInfo.setSeqLevel(seqLevel);
			processInfo.setOtherattachment(otherattachment);
			list.add(processInfo);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 清空数据表
	 */
	public void clearData(){
		db = helper.getWritableDatabase();
		// A null where clause deletes every row; the four deletes are separate statements with no
		// transaction, so a failure partway leaves the tables before it already emptied.
		db.delete("tbl_ass_level", null, new String[]{});
		db.delete("tbl_ass_process", null, new String[]{});
		db.delete("tbl_status_info", null, new String[]{});
		db.delete("tbl_formula", null, new String[]{});
		db.close();
	}
	
	/**
	 * 获取所有级别表信息
	 * @return
	 */
	public List<AssLevelRow> getAssLevelRow(){
		db = helper.getReadableDatabase();
		List<AssLevelRow> list = new ArrayList<AssLevelRow>();
		Cursor cursor = db.rawQuery("select * from tbl_ass_level", new String[]{});
		while(cursor.moveToNext()){
			AssLevelRow rowInfo = new AssLevelRow();
			String fid = cursor.getString(cursor.getColumnIndex("fid"));
			rowInfo.setFid(fid);

			String fname = cursor.getString(cursor.getColumnIndex("fname"));
			rowInfo.setFname(fname);

			String sid = cursor.getString(cursor.getColumnIndex("sid"));
			rowInfo.setSid(sid);

			String sname = cursor.getString(cursor.getColumnIndex("sname"));
			rowInfo.setSname(sname);

			String tid = cursor.getString(cursor.getColumnIndex("tid"));
			rowInfo.setTid(tid);

			String tname = cursor.getString(cursor.getColumnIndex("tname"));
			rowInfo.setTname(tname);

			String totalQuestNum = cursor.getString(cursor.getColumnIndex("totalQuestNum"));
			// The count is read as text and parsed, matching insertLevelInfo, which stores the int
			// as a string; a null or non-numeric value throws NumberFormatException.
			rowInfo.setTotalQuestNum(Integer.parseInt(totalQuestNum));
			list.add(rowInfo);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 根据tid获取评估信息
	 * @param levelid
	 * @return
	 */
	public AssLevelRow getAssLevelRowByTid(String levelid){
		db = helper.getReadableDatabase();
		AssLevelRow rowInfo = new AssLevelRow();
		Cursor cursor = db.rawQuery("select * from tbl_ass_level where tid=?", new String[]{levelid});
		// As in getProcessInfoByQuestId, each matching row overwrites rowInfo, so the last one
		// wins and no match returns an AssLevelRow with unset fields.
		while(cursor.moveToNext()){
			
			String fid = cursor.getString(cursor.getColumnIndex("fid"));
			rowInfo.setFid(fid);

			String fname = cursor.getString(cursor.getColumnIndex("fname"));
			rowInfo.setFname(fname);

			String sid = cursor.getString(cursor.getColumnIndex("sid"));
			rowInfo.setSid(sid);

			String sname = cursor.getString(cursor.getColumnIndex("sname"));
			rowInfo.setSname(sname);

			String tid = cursor.getString(cursor.getColumnIndex("tid"));
			rowInfo.setTid(tid);

			String tname = cursor.getString(cursor.getColumnIndex("tname"));
			rowInfo.setTname(tname);

			String totalQuestNum = cursor.getString(cursor.getColumnIndex("totalQuestNum"));
			rowInfo.setTotalQuestNum(Integer.parseInt(totalQuestNum));
			
		}
		cursor.close();
		db.close();
		return rowInfo;
	}
	
	/**
	 * 获取后面一个记录
	 * @return
	 */
	public String getNextAssLevelRow(String curLevelId){
		db = helper.getReadableDatabase();
		String nextid = "";
		Cursor cursor = db.rawQuery("select * from tbl_ass_level order by tid", new String[]{});
		// curLevelId must be numeric text; parseLong throws NumberFormatException otherwise,
		// including for the empty string getFirstLevel returns when nothing matches.
		long curId = Long.parseLong(curLevelId);
		while(cursor.moveToNext()){
			String tid = cursor.getString(cursor.getColumnIndex("tid"));
			Long id = Long.parseLong(tid);
			// The scan stops at the first tid greater than the current one as numbers; e.g. with
			// tids 100, 200 and 300, current 200 gives 300 and current 300 gives the empty string.
			// The current id need not exist in the table.
			if(id>curId){
				nextid = tid;
				break;
			}
		}
		cursor.close();
		db.close();
		return nextid;
	}
	
	/**
	 * 获取前面一个记录
	 * @return
	 */
	public String getPreAssLevelRow(String curLevelId){
		db = helper.getReadableDatabase();
		String preId = "";
		// Parsed before the query runs, so a non-numeric id throws NumberFormatException before
		// any cursor is opened.
		Long curId = Long.parseLong(curLevelId);
		Cursor cursor = db.rawQuery("select * from tbl_ass_level order by tid desc", new String[]{});
		while(cursor.moveToNext()){
			String tid = cursor.getString(cursor.getColumnIndex("tid"));
			Long id = Long.parseLong(tid);
			// Mirror of getNextAssLevelRow: rows come in descending tid order and the first one
			// numerically smaller is returned; with tids 100, 200 and 300, current 200 gives 100
			// and current 100 gives the empty string.
			if(curId>id){
				preId = tid;
				break;
			}
		}
		cursor.close();
		db.close();
		return preId;
	}
	
	/**
	 * 根据级别查询process info
	 * @param levelid
	 * @return
	 */
	public int getProcessInfoCountByLevel(String levelid){
		db = helper.getReadableDatabase();
		int num = 0;
		// count(*) returns exactly one row, aliased as num so getColumnIndex can find it; no
		// matching rows give 0.
		Cursor cursor = db.rawQuery("select count(*) num from tbl_ass_process where levelid = ?", new String[]{levelid});
		while(cursor.moveToNext()){
			num = cursor.getInt(cursor.getColumnIndex("num"));
		}
		cursor.close();
		db.close();
		return num;
		
	}
	
	/**
	 * 插入Process Info
	 */
	public synchronized void insertProcessInfo(List<ProcessInfo> list){
		db = helper.getWritableDatabase();
		try{
			if(list!=null&&!list.isEmpty()){
				// No transaction wraps the loop, so an exception keeps the rows already written,
				// skips the rest and is only printed.
				for (ProcessInfo item : list){
					ContentValues processValue = new ContentValues();
					processValue.put("fkQuestionid", item.getFkQuestionid());
					processValue.put("attachmentpath", item.getAttachmentpath());
					processValue.put("calculated", item.getCalculated());
					processValue.put("answer", item.getAnswer());
					processValue.put("levelid", item.getFkLevelid());
					processValue.put("txtContent", item.getTxtContent());
					processValue.put("seqLevel", item.getSeqLevel());
					processValue.put("otherattachment", item.getOtherattachment());
					// replace rather than insert: a row clashing on a unique or primary key is
					// deleted and the new one inserted, so writing an item again overwrites it
					// instead of failing.
					db.replace(DBOpenHelper.assProcessTable, null, processValue);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * 插入公式
	 */
	public synchronized void insertFormula(List<Formula> list){
		db = helper.getWritableDatabase();
		try{
			if(list!=null&&!list.isEmpty()){
				for (Formula item : list){
					ContentValues processValue = new ContentValues();
					processValue.put("pkId", item.getPkId());
					processValue.put("name", item.getName());
					processValue.put("expression", item.getExpression());
					processValue.put("value", item.getValue());
					// Same replace pattern as insertProcessInfo(List), four formula fields per
					// item.
					db.replace(DBOpenHelper.formulaTable, null, processValue);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * 插入Process Info
	 */
	public synchronized boolean insertProcessInfo(String returnMsg){
		db = helper.getWritableDatabase();
		Gson gson = new Gson();
		try{
			// If parsing fails, or the result is null, the exception is caught and printed,
			// nothing after the failing step is written, and false is returned.
			ReturnProcessInfo returnProcessInfo = gson.fromJson(returnMsg, ReturnProcessInfo.class);
			
			//存储本次评估的stateinfo
			StateInfo stateInfo = returnProcessInfo.getStatusInfo();
			// A missing statusInfo skips only the status write; the process list below is still
			// stored.
			if(stateInfo!=null){
				ContentValues values = new ContentValues();
				values.put("pkId", stateInfo.getPkId());
				values.put("fkSchool", stateInfo.getFkSchool());
				values.put("fkPaperlib", stateInfo.getFkPaperlib());
				values.put("type", stateInfo.getType());
				values.put("status", stateInfo.getStatus());
				values.put("fkAccountWeb", stateInfo.getFkAccountWeb());
				values.put("beginTime", stateInfo.getBeginTime());
				values.put("endTime", stateInfo.getEndTime());
				db.replace(DBOpenHelper.assStatusInfo, null, values);
			}
			
			//存储评估结果
			List<ProcessInfo> list = returnProcessInfo.getProcessinfo();
			// A null or empty list writes no process rows, and the method still returns true.
			if(list!=null&&!list.isEmpty()){
				for (ProcessInfo processInfo : list){
					ContentValues processValue = new ContentValues();
					processValue.put("fkQuestionid", processInfo.getFkQuestionid());
					
					List<String> supportPicList = null;
					// Here attachmentpath holds a JSON array of names, not comma-joined text; it
					// is parsed and stored again, comma-joined, across two columns.
					String allAttachmentpath = processInfo.getAttachmentpath();//所有的附件
					String picAttachmentpath = "";
					String otherattachment = "";
					// Null or empty attachments leave both columns as empty strings rather than
					// null.
					if(allAttachmentpath!=null&&!allAttachmentpath.equals("")){
						//支持的图片范围
						supportPicList = Arrays.asList(Constant.SUPPORT_PIC.split(","));
						//所有的附件
						List<String> attachmentList = gson.fromJson(allAttachmentpath, new TypeToken<List<String>>(){}.getType());
						if(attachmentList!=null&&!attachmentList.isEmpty()){
							for(String item : attachmentList){
								// The suffix is the text after the last dot; a name with no dot
								// gives lastIndexOf -1, so the whole name becomes the suffix.
								String suffix  = item.substring(item.lastIndexOf(".")+1);
								// contains compares exactly, so the match against
								// Constant.SUPPORT_PIC's comma list is case-sensitive; e.g.
								// ["a.jpg","b.txt","c.png"] with jpg and png listed gives
								// "a.jpg,c.png," and "b.txt," before trimming.
								if(supportPicList.contains(suffix)){//图片
									picAttachmentpath = picAttachmentpath + item + ",";
								} else{
									otherattachment = otherattachment + item + ",";
								}
							}
							//去掉逗号
							if(picAttachmentpath!=null&&!picAttachmentpath.equals("")){
								// Drops the trailing comma added after each name, e.g.
								// "a.jpg,c.png," becomes "a.jpg,c.png".
								picAttachmentpath = picAttachmentpath.substring(0,picAttachmentpath.length()-1);
							}
							if(otherattachment!=null&&!otherattachment.equals("")){
								otherattachment = otherattachment.substring(0,otherattachment.length()-1);
							}
						}
					}
					
					// Only four columns are written; calculated, levelid, txtContent and seqLevel
					// are not set, so a row that replace deletes and re-inserts does not keep its
					// old values for them.
					processValue.put("attachmentpath", picAttachmentpath);
					processValue.put("otherattachment", otherattachment);
					processValue.put("answer", processInfo.getAnswer());
					db.replace(DBOpenHelper.assProcessTable, null, processValue);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
			return false;
		} finally{
			if(db!=null){
				db.close();
			}
		}
		// Reached only when nothing threw; the finally block has closed db in both outcomes.
		return true;
	}
	
	/**
	 * 插入级别Info
	 */
	public synchronized void insertLevelInfo(List<AssLevelRow> rowList){
		db = helper.getWritableDatabase();
		try{
			if(rowList!=null&&!rowList.isEmpty()){
				for (AssLevelRow row : rowList){
					ContentValues processValue = new ContentValues();
					processValue.put("fid", row.getFid());
					processValue.put("fname", row.getFname());
					processValue.put("sid", row.getSid());
					processValue.put("sname", row.getSname());
					processValue.put("tid", row.getTid());
					processValue.put("tname", row.getTname());
					// Stored as text via +"", which getAssLevelRow and getAssLevelRowByTid parse
					// back with Integer.parseInt.
					processValue.put("totalQuestNum", row.getTotalQuestNum()+"");
					
					db.replace(DBOpenHelper.assLevelTable, null, processValue);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
}
