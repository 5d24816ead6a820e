/*
 * Creates the local SQLite database with four tables: levels, per-question answering progress,
 * formulas and evaluation status. Table names are public so other classes can build queries with
 * them.
 */
package com.zendetro.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{
	
	/**
	 * SQLiteOpenHelper calls onUpgrade only when this number rises above the version stored in the
	 * database file.
	 */
	private static int VERSION = 1;
	private static String DbName = "kindergarten.db";
	public static String assStatusInfo = "tbl_status_info";
	public static String assLevelTable = "tbl_ass_level";
	public static String assProcessTable = "tbl_ass_process";
	public static String formulaTable = "tbl_formula";
	
	/**
	 * SQLite gives the VERCHAR type name TEXT affinity because it contains CHAR, so every column
	 * in these tables stores text.
	 */
	private String createAssLevelTable = "CREATE TABLE IF NOT EXISTS " + assLevelTable 
			+ "(tid VERCHAR PRIMARY KEY, fid VERCHAR, fname VERCHAR, sid VERCHAR," +
			"sname VERCHAR,tname VERCHAR,totalQuestNum VERCHAR)";
	
	/**
	 * fkQuestionid is the primary key, so each question has at most one process row.
	 */
	private String createAssProcessTable = "CREATE TABLE IF NOT EXISTS " + assProcessTable 
			+ "(fkQuestionid VERCHAR, attachmentpath VERCHAR, calculated VERCHAR, answer VERCHAR,levelid VERCHAR,txtContent VERCHAR,seqLevel VERCHAR," +
			"otherattachment VERCHAR, primary key(fkQuestionid))";
	private String createFormulaTable = "CREATE TABLE IF NOT EXISTS " + formulaTable
			+ "(pkId VERCHAR PRIMARY KEY, name VERCHAR, expression VERCHAR, value VERCHAR)";
	
	/**
	 * 评估状态表
	 */
	private String  assStatusInfoTable = "CREATE TABLE IF NOT EXISTS " + assStatusInfo
			+ "(pkId VERCHAR PRIMARY KEY, fkSchool VERCHAR, fkPaperlib VERCHAR, type VERCHAR," +
            "status VERCHAR,fkAccountWeb VERCHAR , beginTime VERCHAR,endTime VERCHAR)";
	
	public DBOpenHelper(Context context) {
		super(context, DbName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createAssLevelTable);
		db.execSQL(createAssProcessTable);
		db.execSQL(assStatusInfoTable);
		db.execSQL(createFormulaTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
