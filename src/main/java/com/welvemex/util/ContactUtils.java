/*
 * Keeps process-wide caches of the device's phone contacts and recent call logs, loaded on a
 * background thread from the contacts and call-log content providers and announced by broadcasts.
 * init registers one observer on both providers. On any change it clears both caches and calls
 * query again. query loads whichever cache is empty, fills contact locations through
 * LocationUtils, then matches each log to a contact by filtered number to set its name and
 * location. Favourite contacts are stored by contact id in a SharedPreferences file through SP,
 * and marking or unmarking one re-sorts the cached list. The remaining methods insert or delete
 * call-log rows and start system activities for contact editing and SMS.
 */
package com.welvemex.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvemex.activity.MainActivity;
import com.welvemex.data.CallLog;
import com.welvemex.data.Contact;
import com.welvemex.view.SideBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ContactUtils {
	
	/**
	 * Callback for queryCallLogsByContact, invoked through a Handler created on the calling
	 * thread, so a call made on the main thread gets its result on the main thread.
	 */
	public static interface CallLogQueryListener{
		void onQuerySuccess(List<CallLog> logs);
	}
	
	public static String minute;
	public static boolean isWork = false;
	public static boolean isScan = false;
	
	/**
	 * Action names are prefixed with the package name read from MainActivity.AppCtx when the class
	 * loads, so that context must be set before this class is first used.
	 */
	public static final String ACTION_MINUTE = MainActivity.AppCtx.getPackageName()+".minutes";
	public static final String ACTION_CONTACTS_COMPLETE = MainActivity.AppCtx.getPackageName()+".ContactsComplete";
	public static final String ACTION_LOGS_COMPLETE = MainActivity.AppCtx.getPackageName()+".LogsComplete";
	
	/**
	 * Both caches are replaced wholesale by queryContacts and queryCallLogs and cleared in place
	 * by the observer; loadContacts and loadCallLogs hand out these same list objects.
	 */
	private static List<Contact> CONTACTS = new ArrayList<Contact>();
	private static List<CallLog> CALL_LOGS = new ArrayList<CallLog>();
	
	/**
	 * querying is true while a load thread runs; isInit makes init register its observer only
	 * once.
	 */
	private static boolean querying = false;
	private static boolean isInit = false;
	
	public static String curPhone;
	public static String clientNumber;
	public static int typeKdg;
	
	/**
	 * Contacts whose sort key is the first SideBar key always come first and those with the last
	 * key always last; all others sort by character.
	 */
	private static Comparator<Contact> ContactComparator = new Comparator<Contact>() {

		private char start = SideBar.KEYS[0];
		private char end = SideBar.KEYS[SideBar.KEYS.length-1];
		
		@Override
		public int compare(Contact lhs, Contact rhs) {
			char lhsc = lhs.getSort();
			char rhsc = rhs.getSort();
			if(lhsc == rhsc) return 0;
			// The pinned-key checks come before the difference, so a pinned key wins even when its
			// char value would sort elsewhere.
			if(lhsc == start || rhsc == end){
				return -1;
			}
			if(lhsc == end || rhsc == start){
				return 1;
			}
			// For two ordinary keys the char difference decides, e.g. 'B' against 'D' gives -2, so
			// B sorts first.
			return lhsc - rhsc;
		}
	};
	
	/**
	 * 收藏的联系人ID
	 */
	private static final SP SP = new SP("Contact");
	
	/**
	 * The Handler binds to the calling thread's Looper, so init must run on a thread that has one,
	 * and onChange is delivered there.
	 */
	public static void init(){
		if(!isInit){
			
			querying = false;
			
			ContentResolver cr = MainActivity.AppCtx.getContentResolver();
			ContentObserver co = new ContentObserver(new Handler()){
				@Override
				public void onChange(boolean selfChange) {
					// Emptying both lists and resetting querying makes the following query call
					// reload both, even if a load was already running.
					CALL_LOGS.clear();
					CONTACTS.clear();
					querying = false;
					query();
					super.onChange(selfChange);
				}
			};
			// notifyForDescendants is true, so a change to any row under the phone or call URIs
			// triggers a reload.
			cr.registerContentObserver(Phone.CONTENT_URI, true,co);
			cr.registerContentObserver(Calls.CONTENT_URI, true, co);
			
			isInit = true;
		}
	}
	
	/**
	 * Starts a load only when a cache is empty and no load is running; the querying flag is a plain
	 * static field, so it does not fully keep two threads from starting at once.
	 */
	public static void query(){
		//如果有一项为空并且没有其他线程在查询
		if((CALL_LOGS.isEmpty() || CONTACTS.isEmpty()) && !querying){
			
			// Set before the thread starts, so another call on this thread sees a load in progress
			// and returns.
			querying = true;
			
			new Thread(){
				
				@Override
				@SuppressLint("SimpleDateFormat")
				public void run() {
					try {
						// Recorded before loading because queryContacts replaces CONTACTS; only a
						// contact reload runs the location pass and its broadcast.
						boolean isContacts = CONTACTS.isEmpty();
						if(isContacts){
							queryContacts();
						}
						// Contacts load first so queryCallLogs can fill names from the fresh
						// CONTACTS list.
						if(CALL_LOGS.isEmpty()){
							queryCallLogs();
						}
						if(isContacts){
							try {
								// The lookup tables are loaded before per-contact locations are
								// set; any exception here is swallowed and skips this second
								// contacts broadcast.
								LocationUtils.init();
								for(Contact contact:CONTACTS){
									contact.initLocation();
								}
								MainActivity.AppCtx.sendBroadcast(new Intent(ACTION_CONTACTS_COMPLETE));
							} catch (Exception e) {
							}
						}
						// Each log takes the name and location of the first contact listing its
						// number; a log left with no name falls back to a direct location lookup.
						for(CallLog log:CALL_LOGS){
							String phone = log.getPhone();
							for(Contact contact:CONTACTS){
								List<String> phones = contact.getPhones();
								if(phones.contains(phone)){
									log.setName(contact.getName());
									// Phones and locations are parallel lists kept in step by
									// queryContacts, so the number's index picks its location.
									log.setLocation(contact.getLocations().get(phones.indexOf(phone)));
									break;
								}
							}
							if(TextUtils.isEmpty(log.getName())){
								log.setLocation(LocationUtils.query(phone));
							}
						}
						MainActivity.AppCtx.sendBroadcast(new Intent(ACTION_LOGS_COMPLETE));
					} catch (Exception e) {
					}
					// Cleared before the retry so the recursive query call can start a new thread.
					querying = false;
					// If either list is still empty, another load starts after one second, and
					// this repeats every second while a provider returns nothing, e.g. on a device
					// with no call history.
					if(CALL_LOGS.isEmpty() || CONTACTS.isEmpty()){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						query();
					}
					super.run();
				}
			}.start();
		}
	}
	
	/**
	 * Builds one CallLog per distinct filtered number from at most 300 rows in the provider's
	 * default order (newest first), skipping numbers stored as "-1" or empty, so each entry
	 * reflects the latest call with that number.
	 */
	@SuppressLint("SimpleDateFormat")
	private static void queryCallLogs() {
		Cursor cursor = MainActivity.AppCtx.getContentResolver().query(Calls.CONTENT_URI, 
				new String[]{Calls.NUMBER,Calls.TYPE,Calls.DATE,Calls.DURATION},
				Calls.NUMBER+"!='-1' AND "+Calls.NUMBER+"!=''", null, 
				Calls.DEFAULT_SORT_ORDER+" LIMIT 300");
		
		List<CallLog> logs = new ArrayList<CallLog>();
		
		if(cursor!=null){
			while(cursor.moveToNext()){
				String phone = filterPhone(cursor.getString(cursor.getColumnIndex(Calls.NUMBER)));
				boolean isHaveLog = false;
				for(CallLog listed:logs){
					// Compares filtered numbers, so "138 0000" and "1380000" count as one entry.
					if(listed.getPhone().equals(phone)){
						isHaveLog = true;
						break;
					}
				}
				if(!isHaveLog){
					int type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
					long timeMS = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
					int duration = cursor.getInt(cursor.getColumnIndex(Calls.DURATION));
					
					
					// Calls from today show only the time, e.g. "09:05"; calls from earlier days
					// get the full "yyyy-MM-dd HH:mm" form.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					String last = sdf.format(new Date(timeMS));
					String cur = sdf.format(new Date());
					String time = null;
					
					if(last.equals(cur)){
						time = new SimpleDateFormat("HH:mm").format(new Date(timeMS));
					}
					else{
						time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMS));
					}
					
					phone = filterPhone(phone);
					
					// The name stays empty when no cached contact lists the number, and query
					// relies on that empty name to choose a direct location lookup.
					String name = "";
					for(Contact contact:CONTACTS){
						if(contact.getPhones().contains(phone)){
							name = contact.getName();
							break;
						}
					}
					logs.add(new CallLog(name, phone, time, type, duration));
				}
			}
			cursor.close();
		}
		// The list is built locally and swapped in only when complete, so readers never see it
		// partly filled.
		CALL_LOGS = logs;
		MainActivity.AppCtx.sendBroadcast(new Intent(ACTION_LOGS_COMPLETE));
	}
	
	/**
	 * Groups phone rows by contact id into one Contact each, with a phones list and a parallel
	 * locations list of empty placeholders, marks favourites from SP, then sorts with
	 * ContactComparator.
	 */
	private static void queryContacts() {
		Cursor cursor = MainActivity.AppCtx.getContentResolver().query(
				Phone.CONTENT_URI, 
				new String[]{Phone.CONTACT_ID,Phone.NUMBER,Phone.DISPLAY_NAME}, 
				null, null, null);
		List<Contact> contacts = new ArrayList<Contact>();
		if(cursor!=null){
			while(cursor.moveToNext()){
				
				
				String display = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				String contactId = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
				String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				phone = filterPhone(phone);
				
				boolean have = false;
				for(Contact listed:contacts){
					if(listed.getId().equals(contactId)){
						listed.getPhones().add(phone);
						// One empty location per phone keeps both lists the same length so indexes
						// line up.
						listed.getLocations().add("");
						have = true;
						break;
					}
				}
				if(!have){
					List<String> phones = new ArrayList<String>();
					phones.add(phone);
					List<String> locations = new ArrayList<String>();
					locations.add("");
					Contact contact = new Contact(contactId, display, phones, locations, isCollection(contactId));
					contacts.add(contact);
				}
			}
			cursor.close();
		}
		Collections.sort(contacts, ContactComparator);
		CONTACTS = contacts;
		MainActivity.AppCtx.sendBroadcast(new Intent(ACTION_CONTACTS_COMPLETE));
	}

	/**
	 * Removes spaces, dashes and every "+86" occurrence, e.g. "+86 138-0000" becomes "1380000";
	 * null passes through unchanged.
	 */
	static String filterPhone(String phone){
		if(phone!=null){
			phone = phone.replaceAll(" ", "");
			phone = phone.replaceAll("-", "");
			phone = phone.replace("+86", "");
		}
		return phone;
	}
	
	/**
	 * Loads on a new thread every call-log row whose stored number equals one of the contact's
	 * phones, then posts the list to the listener through a Handler made on the calling thread;
	 * each row's location comes from the contact's parallel locations list.
	 */
	public static void queryCallLogsByContact(final Contact contact,final CallLogQueryListener l){
		final Handler handler = new Handler();
		new Thread(){
			@Override
			@SuppressLint("SimpleDateFormat")
			public void run() {
				
				// Appends " AND (number=? OR number=?)" with one placeholder per phone, e.g. two
				// phones give two ORed terms and a two-element args array.
				StringBuffer sb = new StringBuffer(" AND (");
				List<String> phones = contact.getPhones();
				String[] args = new String[phones.size()];
				for(int i=0; i<phones.size(); i++){
					if(i != 0){
						sb.append(" OR ");
					}
					sb.append(Calls.NUMBER + "=?");
					args[i] = String.valueOf(phones.get(i));
				}
				sb.append(")");
				
				Cursor cursor = MainActivity.AppCtx.getContentResolver().query(Calls.CONTENT_URI, 
						new String[]{Calls.NUMBER,Calls.TYPE,Calls.DATE,Calls.DURATION},
						Calls.NUMBER+"!='-1' AND "+Calls.NUMBER+"!=''"+sb.toString(), args, 
						Calls.DEFAULT_SORT_ORDER);
				
				final List<CallLog> logs = new ArrayList<CallLog>();
				
				if(cursor!=null){
					while(cursor.moveToNext()){
						String phone = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
						
						int type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
						long timeMS = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
						int duration = cursor.getInt(cursor.getColumnIndex(Calls.DURATION));
						// Unlike the recent list, every row here shows the full date and time.
						String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMS));
						
						phone = filterPhone(phone);
						
						int pos = contact.getPhones().indexOf(phone);
						String location = contact.getLocations().get(pos);
						
						logs.add(new CallLog(contact.getName(), phone, time, type, duration,location));
					}
					cursor.close();
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						l.onQuerySuccess(logs);
					}
				});
				super.run();
			}
		}.start();
	}
	
	/**
	 * Returns the live cache itself, empty until the first load finishes and replaced by each
	 * reload.
	 */
	public static List<Contact> loadContacts(){
		return CONTACTS;
	}
	
	public static List<CallLog> loadCallLogs(){
		return CALL_LOGS;
	}

	/**
	 * Marks a favourite by storing the contact id as a key; only the key's presence matters, since
	 * isCollection checks contains. Then it calls initSort(true) on the cached contact with that
	 * id, re-sorts the list and broadcasts.
	 */
	public static void collection(Contact contact){
		SP.save(contact.getId(), 0);
		for(Contact cached:CONTACTS){
			if(cached.getId().equals(contact.getId())){
				cached.initSort(true);;
				break;
			}
		}
		Collections.sort(CONTACTS, ContactComparator);
		MainActivity.AppCtx.sendBroadcast(new Intent(ACTION_CONTACTS_COMPLETE));
	}
	
	/**
	 * Reverse of collection: removes the id key, calls initSort(false) on the cached match,
	 * re-sorts and broadcasts.
	 */
	public static void cancelCollection(Contact contact){
		SP.remove(contact.getId());
		for(Contact cached:CONTACTS){
			if(cached.getId().equals(contact.getId())){
				cached.initSort(false);;
				break;
			}
		}
		Collections.sort(CONTACTS, ContactComparator);
		MainActivity.AppCtx.sendBroadcast(new Intent(ACTION_CONTACTS_COMPLETE));
	}
	
	private static boolean isCollection(String contactId){
		return SP.contains(contactId);
	}
	
	/**
	 * Adds a call-log row stamped with the current time and NEW set to 0, returning the Uri the
	 * provider gives for the insert.
	 */
	public static Uri insertCallLog(String phone, int duration,int type) {
		
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, phone);
		values.put(Calls.DATE, System.currentTimeMillis());
		values.put(Calls.DURATION, duration);
		values.put(Calls.TYPE, type);
		values.put(Calls.NEW, 0);
		
		return MainActivity.AppCtx.getContentResolver().insert(
				Calls.CONTENT_URI, values);
	}

	/**
	 * Deletes rows whose stored number equals the argument exactly; a number stored with spaces or
	 * a prefix does not match.
	 */
	public static void deleteCallLog(String number){
		MainActivity.AppCtx.getContentResolver().delete(Calls.CONTENT_URI, Calls.NUMBER+"=?", new String[]{String.valueOf(number)});
	}
	
	/**
	 * Builds an ORed number=? clause, one per phone, and deletes every matching row.
	 */
	public static void deleteCallLog(Contact contact){
		List<String> phones = contact.getPhones();
		StringBuffer sb = new StringBuffer();
		String[] args = new String[phones.size()];
		for(int i=0; i<phones.size(); i++){
			if(i != 0){
				sb.append(" OR ");
			}
			sb.append(Calls.NUMBER + "=?");
			args[i] = String.valueOf(phones.get(i));
		}
		MainActivity.AppCtx.getContentResolver().delete(Calls.CONTENT_URI, sb.toString(), args);
	}
	
	/**
	 * Deletes the contact addressed by its id appended to the Contacts URI and returns the
	 * provider's deleted-row count.
	 */
	public static int deleteContact(Context ctx,Contact contact) {
		
		return ctx.getContentResolver().delete(Uri.withAppendedPath(Contacts.CONTENT_URI, contact.getId()), null, null);
	}

	/**
	 * Opens the system insert screen; a value that parses as a long prefills the phone field,
	 * while anything else, such as a name, prefills the name.
	 */
	public static void newContact(Context ctx,String value) {
		try {
			Intent intent = new Intent(Intent.ACTION_INSERT,Contacts.CONTENT_URI);

			try {
				Long.parseLong(value);
				intent.putExtra(Insert.PHONE, value);
			} catch (NumberFormatException e) {
				intent.putExtra(Insert.NAME, value);
			}
			ctx.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(ctx, UIUtils.getString("qmy_contact_util_error_new"),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void editContact(Context ctx, String id) {
		try {
			Intent intent = new Intent(Intent.ACTION_EDIT,Uri.withAppendedPath(Contacts.CONTENT_URI, id));
			ctx.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(ctx, UIUtils.getString("qmy_contact_util_error_edit"),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void addContact(Context ctx, String phone){

		try {
			// Each setType call replaces the previous type, so the intent carries only the
			// raw_contact type.
			Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.setType("vnd.android.cursor.item/person");
			intent.setType("vnd.android.cursor.item/contact");
			intent.setType("vnd.android.cursor.item/raw_contact");
			intent.putExtra(Insert.PHONE, phone);
			// Prefills the number as a work phone.
			intent.putExtra(Insert.PHONE_TYPE, Phone.TYPE_WORK);
			ctx.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(ctx, UIUtils.getString("qmy_contact_util_error_add"),
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Opens an SMS compose screen for the number with an empty body; unlike the launchers above it
	 * does not catch a missing activity.
	 */
	public static void sendSMS(Context ctx, String number){
		Uri smsToUri = Uri.parse("smsto:" + number);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", "");
		ctx.startActivity(sendIntent);
	}

}
