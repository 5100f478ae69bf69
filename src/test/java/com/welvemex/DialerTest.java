/*
 * Drives the dialer end to end under Robolectric. Each test starts from a home screen whose grid
 * entry opens MainActivity, with a bound QMService, local courier and VoIP REST servers, and two
 * in-memory providers holding four call records and three phone rows. Setup waits until the dialer
 * has grouped the records into three numbers and two contacts and shows the remaining minutes, so
 * every test begins from the same list. Tests act through views, the keypad's grid and long-press
 * dialogs, then check started intents, toasts, row texts and provider rows. Started activities are
 * read in order with next(), so each one must be consumed before a later action starts another.
 */
package com.welvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.MediaStore;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.kdyg.R;
import com.alderia.kdyg.activity.MyMainActivity;
import com.alderia.kdyg.model.User;
import com.alderia.kdyg.utils.Contants;
import com.tordelin.lib.QMService;
import com.welvemex.activity.ContactDetailActivity;
import com.welvemex.activity.InCallActivity;
import com.welvemex.activity.MainActivity;
import com.welvemex.data.CallLog;
import com.welvemex.data.Contact;
import com.welvemex.util.ContactUtils;
import com.welvemex.view.Keypad;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.FarEnd;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CourierServer;
import server.VoipRestServer;

/** The dialer as the home opens it, on a call log and contacts that the platform's providers hold. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

	/**
	 * The platform's call log ("calls") and contacts ("phones") providers, on an in-memory database, and its media
	 * provider's scan of a new file.
	 */
	public static class Provider extends ContentProvider {
		/**
		 * Each provider instance has its own database, so the call log and contacts providers
		 * built in setup keep separate tables even though each creates both.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database that goes away with the provider, so no
			// records carry over between tests.
			db = SQLiteDatabase.create(null);
			// Columns without types accept whatever the ContentValues hold; the names match the
			// CallLog.Calls and Phone constants the test writes.
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number, type, date, duration, new)");
			db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id, data1, display_name)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The returned URI carries the new row id, or -1 if the insert failed.
			return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(uri.getLastPathSegment(), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates change nothing and report zero rows, so seeded rows stay as they were.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every method name is answered the same way: a bundle whose EXTRA_STREAM is a file
			// URI built from the path in arg.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/**
	 * The home, the dialer and the service share this Application, so bindings and started
	 * services are read from its shadow.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can add call records and query the calls table after the app deletes rows.
	 */
	Provider calls;
	MainActivity main;
	ServiceController<QMService> sip;

	@Before
	public void openDialer() throws Exception {
		// Registered under the call_log authority, so Calls.CONTENT_URI resolves to it.
		calls = Robolectric.buildContentProvider(Provider.class).create("call_log").get();
		Provider contacts = Robolectric.buildContentProvider(Provider.class).create("com.android.contacts").get();
		long now = System.currentTimeMillis();
		// The types follow the platform's constants: 1 incoming, 2 outgoing, 3 missed. 13900139000
		// gets two records, so four records group into three numbers, newest first: 13900139000
		// (now), 13700000031, then 15000001234.
		call("13900139000", 1, now - 60000, 30);
		call("13900139000", 2, now, 65);
		call("13700000031", 3, now - 120000, 0);
		call("15000001234", 1, now - 180000, 5);
		contact(contacts, "1", "王五", "13900139000");
		// Contact 2 gets two phone rows stored with spaces, a country code and dashes; the detail
		// page later shows the second one as 18600001111.
		contact(contacts, "2", "赵六", "150 0000 1234");
		contact(contacts, "2", "赵六", "+86 186-0000-1111");
		// the signed-in seed user (getUserDetails gave its VoIP client number and password), on its home
		CourierServer.start().user("13800138000").fluentPut("token", Contants.getRegId(app)).fluentPut("minutes",
				"120");
		FarEnd.calls().clear(); // the SIP server's records of earlier tests' calls
		VoipRestServer.start(); // the dialer refreshes its client through the VoIP REST API
		User user = new User();
		user.setUserId("1");
		// This phone is the one the dialer refuses to call in callToAnEmptyOrOwnNumberIsRefused.
		user.setPhone("13800138000");
		user.setClientNumber("60001");
		user.setClientPwd("a1b2c3d4");
		Contants.user = user;
		MyMainActivity home = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		// a new app each test, while the dialer's lists are static: let it load them again
		MainActivity.AppCtx = app;
		ContactUtils.loadCallLogs().clear();
		ContactUtils.loadContacts().clear();
		GridView entries = (GridView) home.findViewById(R.id.grid_entries);
		// Checking the label first makes the test fail plainly if the grid's order changes,
		// instead of clicking another entry.
		assertEquals("免费电话", entries.getItemAtPosition(10));
		entries.performItemClick(null, 10, 10);
		// the system's part: it runs the SIP service that the dialer starts and binds
		sip = Robolectric.buildService(QMService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QMService.class),
				sip.get().onBind(null));
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
		// Delivers the start intent the dialer sent, with flags 0 and start id 1, once the binding
		// has been seen.
		sip.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		// The list count of 4 is one more than the three grouped numbers; the tests read rows from
		// position 1.
		waitFor(() -> ContactUtils.loadCallLogs().size() == 3 && ContactUtils.loadContacts().size() == 2
				&& logs().getCount() == 4 && minutes().getText().length() > 0);
	}

	@After
	public void stopSip() {
		// Destroying the service releases its binding, so the next test starts a fresh one.
		sip.destroy();
	}

	void call(String number, int type, long date, int duration) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.TYPE, type);
		v.put(Calls.DATE, date);
		v.put(Calls.DURATION, duration);
		// The insert goes straight to the provider, and this provider sends no change
		// notification, so a test that adds records triggers the reload itself.
		calls.insert(Calls.CONTENT_URI, v);
	}

	static void contact(Provider contacts, String id, String name, String number) {
		ContentValues v = new ContentValues();
		v.put(Phone.CONTACT_ID, id);
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, number);
		contacts.insert(Phone.CONTENT_URI, v);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1200 rounds of 25 ms, about 30 seconds of real time. Each round also advances
		// the main looper's clock by 25 ms, so delayed work runs while background threads get wall
		// time.
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		// Fails the test if the condition still doesn't hold once the rounds run out.
		assertTrue(condition.getAsBoolean());
	}

	ListView logs() {
		return (ListView) main.findViewById(R.id.lv_logs);
	}

	TextView minutes() {
		return (TextView) main.findViewById(R.id.tv_minute);
	}

	Keypad keypad() {
		return (Keypad) main.findViewById(R.id.keypad);
	}

	void type(String digits) {
		AdapterView<?> keys = (AdapterView<?>) keypad().findViewById(R.id.gv_keypad);
		for (char c : digits.toCharArray()) {
			// Positions follow the keypad grid: '1' to '9' are 0 to 8, '*' is 9 and '0' is 10, so
			// "5" clicks position 4; other characters are not mapped.
			int position = c == '0' ? 10 : c == '*' ? 9 : c - '1';
			keys.performItemClick(null, position, position);
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper runs what the click posted before the test reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a row of a list, as its adapter shows it. */
	static String row(ListView list, int position) {
		// A null convert view builds a fresh row, so the result doesn't depend on which rows are
		// on screen.
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.tv_name, R.id.tv_phone, R.id.tv_location, R.id.tv_duration }) {
			// Views a row lacks are skipped, so a call log row yields "name|phone location|" and a
			// detail row yields "number|location|".
			if (row.findViewById(id) != null) {
				sb.append(((TextView) row.findViewById(id)).getText()).append('|');
			}
		}
		return sb.toString();
	}

	Intent next() {
		// Each call takes the oldest unread started activity, so one left unread shifts every
		// later read.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void dialPad() {
		type("1380");
		assertEquals("1380", keypad().getInput());
		// The delete key drops the last digit, turning "1380" into "138"; a long press clears the
		// whole input.
		click(main, R.id.v_delete);
		assertEquals("138", keypad().getInput());
		assertTrue(main.findViewById(R.id.v_delete).performLongClick());
		assertEquals("", keypad().getInput());

		// "*" toggles local calling. In local mode the call key starts the platform's ACTION_CALL
		// with a tel: URI instead of the in-app call screen.
		type("*");
		assertEquals("已切换为本机呼叫！", ShadowToast.getTextOfLatestToast());
		type("10086");
		click(main, R.id.v_call);
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		type("*");
		assertEquals("已切换为网络呼叫！", ShadowToast.getTextOfLatestToast());

		// Both contact actions carry the keypad's input, still 10086 after the call, in the
		// "phone" extra.
		click(main, R.id.v_new_contact);
		Intent insert = next();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("10086", insert.getStringExtra("phone"));
		click(main, R.id.v_add_contact);
		Intent add = next();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
		assertEquals("10086", add.getStringExtra("phone"));
	}

	@Test
	public void dialSearchListsMatchingContactsAndCallsOne() {
		type("9264"); // W-A-N-G on the keypad's letters
		// Two positions: the extra position 0 plus the one contact whose name matched.
		assertEquals(2, logs().getCount());
		assertEquals("王五|13900139000|", row(logs(), 1));
		type("5"); // no longer matches
		assertEquals(1, logs().getCount());
		assertTrue(main.findViewById(R.id.v_delete).performLongClick());
		// Clearing the input brings back the full list of 4.
		assertEquals(4, logs().getCount());
		type("186"); // a number of the second contact
		// The row shows the number from the call log, 15000001234, although the typed digits
		// matched the contact's other number.
		assertEquals("赵六|15000001234|", row(logs(), 1));

		// A search row starts InCallActivity with the matched Contact in "Data", while a call log
		// row passes a CallLog.
		logs().performItemClick(null, 1, logs().getItemIdAtPosition(1));
		Intent call = next();
		assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("赵六", ((Contact) call.getSerializableExtra("Data")).getName());
	}

	@Test
	public void callLogRowsFiltersTapAndLongPress() throws Exception {
		// 120 is the number of minutes the courier server holds for the seed user.
		assertEquals("剩余分钟:120", minutes().getText().toString());
		// Each row shows the phone followed by its location; a number without a contact shows the
		// number as its name.
		assertEquals("王五|13900139000 上海|", row(logs(), 1));
		assertEquals("13700000031|13700000031 广东 深圳|", row(logs(), 2));
		assertEquals("赵六|15000001234 江苏 南京|", row(logs(), 3));
		// Row 1's latest call is outgoing (type 2), and row 2's only call is missed (type 3).
		View out = logs().getAdapter().getView(1, null, logs()), missed = logs().getAdapter().getView(2, null, logs());
		assertEquals(R.drawable.qmy_callout_icon, shadowOf(((ImageView) out.findViewById(R.id.iv_type)).getDrawable())
				.getCreatedFromResId());
		assertEquals(0xFFE53935, ((TextView) missed.findViewById(R.id.tv_name)).getCurrentTextColor());
		// Only the trailing digits are checked, because the record dates depend on the current
		// time.
		assertTrue(((TextView) missed.findViewById(R.id.tv_time)).getText().toString().matches(".*\\d\\d:\\d\\d"));

		// Each count includes position 0, so 2 means that one number matched.
		click(main, R.id.vg_filter_no_answer);
		assertEquals(2, logs().getCount());
		assertEquals("未接来电", ((TextView) main.findViewById(R.id.tv_filter)).getText().toString());
		// Only 15000001234 is listed as incoming, although 13900139000 also has an earlier
		// incoming call; its latest call is outgoing.
		click(main, R.id.vg_filter_in);
		assertEquals(2, logs().getCount());
		assertEquals("赵六|15000001234 江苏 南京|", row(logs(), 1));
		click(main, R.id.vg_filter_all);
		assertEquals(4, logs().getCount());

		logs().performItemClick(null, 1, logs().getItemIdAtPosition(1));
		Intent call = next();
		assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13900139000", ((CallLog) call.getSerializableExtra("Data")).getPhone());

		// The long-press listener is called directly, and then a button of the dialog it showed is
		// clicked.
		logs().getOnItemLongClickListener().onItemLongClick(logs(), null, 2, logs().getItemIdAtPosition(2));
		ShadowDialog.getLatestDialog().findViewById(R.id.v_send_sms).performClick();
		assertEquals("smsto:13700000031", next().getDataString());
		logs().getOnItemLongClickListener().onItemLongClick(logs(), null, 2, logs().getItemIdAtPosition(2));
		ShadowDialog.getLatestDialog().findViewById(R.id.v_edit_before_call).performClick();
		assertEquals("13700000031", keypad().getInput());
		// Clears the input that "edit before call" put on the keypad.
		keypad().removeInput(true);
		logs().getOnItemLongClickListener().onItemLongClick(logs(), null, 1, logs().getItemIdAtPosition(1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("王五", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
		// Deleting row 1's logs removes both records of 13900139000 from the provider, which
		// leaves three list positions.
		dialog.findViewById(R.id.v_delete_logs).performClick();
		assertEquals(3, logs().getCount());
		Cursor left = calls.query(Calls.CONTENT_URI, null, "number=?", new String[] { "13900139000" }, null);
		assertEquals(0, left.getCount());
	}

	@Test
	public void numberDetailOfAContact() throws Exception {
		// Row 3's more button opens the detail of contact 2.
		View more = logs().getAdapter().getView(3, null, logs()).findViewById(R.id.v_more);
		more.performClick();
		Intent open = next();
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
		// Page 0 lists the number's call records with their durations, and page 1 lists the
		// contact's numbers.
		ListView[] pages = new ListView[2];
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) detail.findViewById(R.id.vp_content);
		for (int i = 0; i < 2; i++) {
			pages[i] = (ListView) pager.getChildAt(i).findViewById(R.id.lv_content);
		}
		waitFor(() -> pages[0].getCount() == 1);
		assertEquals("赵六", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		// The 5 seconds of the seeded incoming call show as 0 minutes and 5 seconds.
		assertEquals("15000001234|江苏 南京|0分5秒|", row(pages[0], 0));
		assertEquals("15000001234|江苏 南京|", row(pages[1], 0));
		// The stored "+86 186-0000-1111" appears without its country code, spaces or dashes, and
		// gets its own location.
		assertEquals("18600001111|浙江 杭州|", row(pages[1], 1));

		View favourite = detail.findViewById(R.id.v_collection);
		favourite.performClick();
		assertTrue(favourite.isSelected());
		assertTrue(ContactUtils.loadContacts().get(0).isCollection());
		favourite.performClick();
		assertFalse(favourite.isSelected());
		assertFalse(ContactUtils.loadContacts().get(1).isCollection());

		click(detail, R.id.v_edit_contact);
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The edit URI uses the contact id from the phones table, 2.
		assertEquals("content://com.android.contacts/contacts/2", edit.getDataString());
		pages[1].getAdapter().getView(1, null, pages[1]).findViewById(R.id.v_msg).performClick();
		assertEquals("smsto:18600001111", shadowOf(detail).getNextStartedActivity().getDataString());

		// Deleting the records empties page 0 and removes the number's rows from the calls table.
		click(detail, R.id.v_delete_calllog);
		assertEquals(0, pages[0].getCount());
		assertEquals(0, calls.query(Calls.CONTENT_URI, null, "number=?", new String[] { "15000001234" }, null).getCount());
	}

	@Test
	public void locationOfNumbersThatAreNoContacts() throws Exception {
		// Position 2 is 13700000031, which has no contact.
		ListView phones = detailPhones(2);
		assertEquals("13700000031|广东 深圳|", row(phones, 0));
		click((Activity) phones.getContext(), R.id.v_collection);
		assertEquals("该号码不是联系人", ShadowToast.getTextOfLatestToast());

		// landlines by their area code: 020 is in res/raw/areacode, 0571 is not
		call("02088886666", 1, System.currentTimeMillis() - 240000, 10);
		call("057188886666", 1, System.currentTimeMillis() - 300000, 10);
		call("020-8888-6666", 1, System.currentTimeMillis() - 360000, 10); // the same number, as a phone may store it
		// Clearing the static list before query() makes the dialer rebuild it from the provider.
		ContactUtils.loadCallLogs().clear();
		ContactUtils.query(); // as the call log's observer does on a change
		// Six positions: the former four plus two numbers, because the dashed record groups with
		// 02088886666.
		waitFor(() -> logs().getCount() == 6);
		assertEquals("02088886666|02088886666 广东 广州|", row(logs(), 4));
		// An unknown area code gives an empty location, which leaves only a space after the
		// number.
		assertEquals("057188886666|057188886666 |", row(logs(), 5));
		assertEquals("02088886666|广东 广州|", row(detailPhones(4), 0));
	}

	/** The phone numbers page of the detail that a call log row's "more" opens. */
	ListView detailPhones(int position) {
		// Each call builds a new ContactDetailActivity from the intent that the more button
		// started.
		logs().getAdapter().getView(position, null, logs()).findViewById(R.id.v_more).performClick();
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, next()).setup().get();
		// Child 1 of the pager is the numbers page.
		return (ListView) ((android.support.v4.view.ViewPager) detail.findViewById(R.id.vp_content)).getChildAt(1)
				.findViewById(R.id.lv_content);
	}

	@Test
	public void sipCallShowsStatesTimerAndOptionsThenMinutes() throws Exception {
		logs().performItemClick(null, 1, logs().getItemIdAtPosition(1));
		// The activity is only created, so the watcher is attached before any state text is set.
		ActivityController<InCallActivity> screen = Robolectric.buildActivity(InCallActivity.class, next()).create();
		InCallActivity call = screen.get();
		List<String> shown = new ArrayList<>();
		((TextView) call.findViewById(R.id.tv_state)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Every text the state view takes is recorded in order, including the running timer.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		screen.start().resume().visible();
		// Four state texts come first, then the first timer tick in mm:ss.
		waitFor(() -> shown.size() >= 5);
		assertEquals("[正在呼叫…, 对方振铃, 正在接通, 通话中]", shown.subList(0, 4).toString());
		assertTrue(shown.get(4).matches("\\d\\d:\\d\\d"));
		// The last call the SIP server recorded is the one this screen placed.
		FarEnd.Call far = FarEnd.calls().get(FarEnd.calls().size() - 1);
		assertTrue(far.uri.startsWith("sip:13900139000@"));
		assertEquals("王五", ((TextView) call.findViewById(R.id.et_phone)).getText().toString());

		click(call, R.id.v_mute);
		assertTrue(call.findViewById(R.id.v_mute).isSelected());
		// Mute sets the microphone level the SIP server sees to zero.
		assertEquals(0f, FarEnd.micLevel(), 0);
		click(call, R.id.v_speaker);
		assertTrue(call.findViewById(R.id.v_speaker).isSelected());
		click(call, R.id.v_dtmf);
		assertEquals(View.VISIBLE, call.findViewById(R.id.k_dtmf).getVisibility());
		AdapterView<?> keys = (AdapterView<?>) call.findViewById(R.id.k_dtmf).findViewById(R.id.gv_keypad);
		// Positions 4 and 11 are the '5' and '#' keys, which reach the far end as DTMF.
		keys.performItemClick(null, 4, 4);
		keys.performItemClick(null, 11, 11);
		assertEquals("5#", far.dtmf.toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65)); // connected 65 s: two started minutes
		click(call, R.id.v_over);
		// 120 minutes less two gives 118, which the dialer shows once the call screen finishes.
		waitFor(() -> call.isFinishing() && "剩余分钟:118".equals(minutes().getText().toString()));
	}

	@Test
	public void callToAnEmptyOrOwnNumberIsRefused() {
		// Each pair holds a number passed as "Data" and the toast expected for it; 13800138000 is
		// the signed-in user's phone.
		for (String[] c : new String[][] { { "", "号码有误" }, { "13800138000", "不能呼叫自己的号码" } }) {
			Intent intent = new Intent(main, InCallActivity.class).putExtra("Data", c[0]);
			InCallActivity call = Robolectric.buildActivity(InCallActivity.class, intent).setup().get();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// One second of looper time lets the screen finish after its toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(call.isFinishing());
		}
	}

	@Test
	public void scannedCardIsReadAlsoWhenTheDialerWasRecreatedMeanwhile() throws Exception {
		ContactUtils.isScan = true; // the host's switch for the card scan
		// Registers a provider under the media authority; its call() answers with a file URI.
		Robolectric.buildContentProvider(Provider.class).create(MediaStore.AUTHORITY);
		// A second dialer is built from the first one's intent, so the controller can recreate it.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		for (boolean recreated : new boolean[] { false, true }) {
			screen.get().findViewById(R.id.btn_scan).performClick();
			// The scan button starts the camera for a result, with an EXTRA_OUTPUT file URI where
			// the test writes the photo.
			ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
			File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			photo.getParentFile().mkdirs();
			Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8 }); // the camera's part
			if (recreated) {
				// The result then reaches the new activity instance, which must still locate the
				// photo.
				screen.recreate(); // while the camera is open
			}
			// Clears earlier toasts so the wait sees only this round's toast.
			ShadowToast.reset();
			shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
			// the engine never starts (the licence server refuses every key): its error is shown
			waitFor(() -> "解析失败 错误码code=-9".equals(ShadowToast.getTextOfLatestToast()));
			// The latest dialog is no longer showing once the error has been shown.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// Turns the static switch off again for later tests.
		ContactUtils.isScan = false;
	}
}
