/*
 * Resolves a phone number to a place name from bundled data: a read-only SQLite table keyed by
 * seven-character number prefixes, and in-memory maps read from two raw text resources. init must
 * run before query because it fills the maps and opens the database; until then query returns "".
 * query tries the prefix table first and falls back to the area-code map.
 */
package com.welvemex.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welvemex.activity.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class LocationUtils {

	public static void init(){
		initAreaCode(MainActivity.AppCtx);
		initInterCode(MainActivity.AppCtx);
		initLocation(MainActivity.AppCtx);
	}
	
	/**
	 * Returns "" for a null or empty number and whenever no lookup matches, never null.
	 */
	public static String query(String number) {
		String area = "";
		if(!TextUtils.isEmpty(number)){
			area = queryByPhone(number);
			if(TextUtils.isEmpty(area)){
				area = queryByTel(number);
			}
			if(area == null){
				area = "";
			}
		}
		return area;
	}
	
	private final static HashMap<String, String> AREA_MAP = new HashMap<String, String>();
	
	private final static HashMap<String, String> INTER_MAP = new HashMap<String, String>();
	
	/**
	 * Looks up a code by the joined province and city name, returning "" when absent.
	 */
	public static String queryCodeByArea(String area){
		String code = AREA_MAP.get(area);
		return code == null ? "" : code;
	}
	
	private static SQLiteDatabase DB;

	private static String queryByPhone(String phoneNumber) {
		String location = "";

		if (DB != null) {
			// Uses the last 11 characters so a number with a leading prefix still matches, then
			// keys on their first seven, e.g. "8613800001111" gives "13800001111" and key
			// "1380000"; shorter numbers return "" so query falls back.
			if (phoneNumber.length() >= 11) {
				String number = phoneNumber.substring(
						phoneNumber.length() - 11, phoneNumber.length());
				location = null;
				if (number != null) {
					String phone = number.substring(0, 7);
					Cursor cursor = DB.rawQuery("SELECT area FROM location WHERE phone=? LIMIT 1",
							new String[] { phone });
					if (cursor.moveToNext()) {
						location = cursor.getString(cursor.getColumnIndex("area"));
					}
					cursor.close();
				}
				if (location == null) {
					location = "";
				}
			}
		}

		return location;
	}
	
	/**
	 * Takes a three-character code when the second character is at most '2' and four otherwise,
	 * e.g. "0105551234" gives "010" and "07551234" gives "0755"; too-short input leaves code null
	 * and the lookup yields "".
	 */
	private static String queryByTel(String number){
		String code = null;
		if(number.length() > 2 && number.charAt(1) <= '2')
			code = number.substring(0, 3);
		else if(number.length() > 3)
			code = number.substring(0, 4);
		
		String location = AREA_MAP.get(code);
		return location == null ? "" : location;
	}

	/**
	 * An m.dat archive already on disk is unpacked and deleted; otherwise, if the Locations
	 * database is absent, the archive is first copied from the raw resource. Any exception is
	 * swallowed, so DB can stay null and prefix lookups return "".
	 */
	private static void initLocation(Context context) {
		try {
			String basePath = context.getFilesDir().getPath();
			String unFilePath = basePath + "/m.dat";
			String dbPath = basePath + "/Locations";
			
			File unFile = new File(unFilePath);
			File dbFile = new File(dbPath);
			if(unFile.exists()){
				Un7zUtils.un7z(unFilePath, basePath);
				unFile.delete();
			}
			else if(!dbFile.exists()){
				retrieveFileFromAssets(context, UIUtils.getRawRes("m"), unFilePath);
				Un7zUtils.un7z(unFilePath, basePath);
				unFile.delete();
			}
			openLocationDB(dbPath);
		} catch (Exception e) {
		}
	}

	private static void openLocationDB(String dbPath){
		DB = SQLiteDatabase.openDatabase(dbPath, null,SQLiteDatabase.OPEN_READONLY );
	}
	
	/**
	 * Runs only while AREA_MAP is empty; the text is copied from a raw resource into the cache
	 * directory on first use, then read as UTF-8.
	 */
	private static void initAreaCode(Context context) {
		try {
			if (AREA_MAP.isEmpty()) {
				File cacheDir = context.getCacheDir();
				String fileName = cacheDir.getAbsolutePath() + "/areacode";
				File file = new File(fileName);
				if (!file.exists()) {
					retrieveFileFromAssets(context,UIUtils.getRawRes("areacode"), fileName);
				}
				FileInputStream fis = new FileInputStream(fileName);
				InputStreamReader read = new InputStreamReader(fis, "UTF-8");
				BufferedReader reader = new BufferedReader(read);
				String line = "";
				String province = "";
				while ((line = reader.readLine()) != null) {
					// A line with one field names a province and resets the prefix; a line with
					// two fields maps that province plus the city to the code, for queryCodeByArea,
					// and the code to "province city", for queryByTel.
					String strarr[] = line.trim().split(" ");
					if (strarr.length == 1) {
						// A fixed suffix character is stripped from province names, and from city
						// names below, so the joined keys use the bare names.
						province = strarr[0].replace("省", "");
					} else if (strarr.length == 2) {
						String city = strarr[0].replace("市", "");
						AREA_MAP.put(province + city, strarr[1]);
						AREA_MAP.put(strarr[1], province + " " + city);
					}
				}
				reader.close();
			}
		} catch (Exception e) {
		}
	}
	
	private static void initInterCode(Context context) {
		try {
			if (INTER_MAP.isEmpty()) {
				File cacheDir = context.getCacheDir();
				String fileName = cacheDir.getAbsolutePath() + "/intercode";
				File file = new File(fileName);
				if (!file.exists()) {
					retrieveFileFromAssets(context,UIUtils.getRawRes("intercode"), fileName);
				}
				FileInputStream fis = new FileInputStream(fileName);
				InputStreamReader read = new InputStreamReader(fis, "UTF-8");
				BufferedReader reader = new BufferedReader(read);
				String line = "";
				while ((line = reader.readLine()) != null) {
					String strarr[] = line.trim().split(" ");
					// Two-field lines map the second field to the first; all other lines are
					// ignored.
					if (strarr.length == 2) {
						INTER_MAP.put(strarr[1], strarr[0]);
					}
				}
				reader.close();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Copies a raw resource to path in 1 KB chunks and returns true; on an IOException the partial
	 * file is deleted and false returned.
	 */
	private static boolean retrieveFileFromAssets(Context context,int rawId, String path) {
		boolean bRet = false;
		try {
			InputStream is = context.getResources().openRawResource(rawId);
			File file = new File(path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;

			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();

			bRet = true;
		} catch (IOException e) {
			new File(path).delete();
			return bRet;
		}
		return bRet;
	}
}
