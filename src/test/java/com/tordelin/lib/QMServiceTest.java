/*
 * Robolectric tests of QMService's SIP calling on top of pjsua, with FarEnd standing in for the
 * far side of the call. setUp plays the system: it binds the created service, delivers the start
 * intent that init sends, and registers a listener that records each event in heard. After that,
 * tests connect an account, dial, and compare the recorded event order. They also send call-back
 * requests to a local CallBackServer and check the codes the listener gets.
 */
package com.tordelin.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.tordelin.voip.api.SipProfile;
import com.tordelin.voip.db.DBProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.FarEnd;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_codec_info;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.CallBackServer;

@RunWith(RobolectricTestRunner.class)
public class QMServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener events in arrival order, as short strings such as state3 or hangUp200, compared as
     * one list.
     */
    private final List<String> heard = new ArrayList<>();
    private ServiceController<QMService> service;

    /** init as the dialer calls it; the test plays the system, which creates the service SipStartThread starts and binds. */
    @Before
    public void init() {
        // Only created here; the start command comes from the intent init sends.
        service = Robolectric.buildService(QMService.class).create();
        // Makes a bindService for QMService connect to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QMService.class), service.get().onBind(null));
        QMService.init(app);
        // init binds from another thread, so the test waits for the connection.
        waitFor(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.tordelin.voip.service.SipService", started.getAction());
        // Delivers that intent with flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);
        QMService.addCallStateListener(new CallStateListener() {
            public void onCallStateChanged(int state) { heard.add("state" + state); }
            public void onAlerting(String remote) { heard.add("alerting"); }
            public void onAnswer(String remote) { heard.add("answer"); }
            public void onHangUp(String message, int code) { heard.add("hangUp" + code); }
            public void onIncomingCall(String fromId, String fromUri, String callId) { }
            public void onMuteStateChanged(boolean on) { heard.add("mute" + on); }
            public void onSpeakerStateChanged(boolean on) { heard.add("speaker" + on); }
            public void onDialFailed(String message, int code) { heard.add("failed" + code); }
        });
        // Runs the work the registration posted.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void destroy() {
        service.destroy();
    }

    @Test
    public void connectStoresTheAccountAndPutsG729First() {
        connect("secret");
        // The first stored account row, with every column.
        SipProfile account = SipProfile.getProfileFromDbId(app, 1, DBProvider.ACCOUNT_FULL_PROJECTION);
        assertEquals("sip:203.0.113.10:5460 alice_1_app * Digest 1 false", account.regUri + " " + account.username + " "
                + account.realm + " " + account.scheme + " " + account.transport + " " + account.active);
        // Room for eight codecs; the one-element long array passes the count in.
        pjsua_codec_info[] codecs = new pjsua_codec_info[8];
        pjsua.enum_codecs(codecs, new long[] { 8 });
        // G729 is first with priority 100, and the next codec has priority 1.
        assertEquals("G729/8000/1 100 1", codecs[0].getCodec_id().getPtr() + " " + codecs[0].getPriority() + " " + codecs[1].getPriority());
    }

    @Test
    public void dialRegistersCallsWithHeadersAndHangsUp() {
        connect("secret");
        dial("13900000000");
        assertEquals("[state1, state3, alerting, state4, state5, answer]", heard.toString());
        // The registrar holds a registration for the user alice_1_app, built from the connect
        // arguments.
        assertEquals("sip:203.0.113.10:5460", FarEnd.registrar("alice_1_app"));
        FarEnd.Call call = lastCall();
        assertEquals("sip:13900000000@203.0.113.10:5460", call.uri);
        // X-PWD-ID carries the connect password, and X-DISPLAY-ID the number passed as dial's
        // third argument.
        assertEquals("secret 13800000000", call.headers.get("X-PWD-ID") + " " + call.headers.get("X-DISPLAY-ID"));
        // A call id of 32 lowercase hex digits.
        assertTrue(call.headers.get("X-CALL-ID").matches("[0-9a-f]{32}"));
        QMService.sendDTMF(app, KeyEvent.KEYCODE_5);
        QMService.sendDTMF(app, KeyEvent.KEYCODE_POUND);
        QMService.setMicMute(true);
        QMService.setSpeakerphone(true);
        QMService.hangUp();
        waitFor(() -> heard.contains("state6"));
        // Both tones reached the call, muting set the mic level to 0.0, and the speakerphone is
        // on.
        assertEquals("5# 0.0 true", call.dtmf + " " + FarEnd.micLevel() + " " + app.getSystemService(AudioManager.class).isSpeakerphoneOn());
        // Skips the six events of the dial itself.
        assertEquals("[mutetrue, speakertrue, state6, hangUp200]", heard.subList(6, heard.size()).toString());

        heard.clear();
        dial("13900000001");
        // The password is still sent on a second call after the hang-up.
        assertEquals("secret", lastCall().headers.get("X-PWD-ID"));
    }

    @Test
    public void failedDialsReachTheListener() {
        connect(null); // no password: no account is stored
        dial("13900000000");
        // With no account the dial fails without ever reaching state 1.
        assertEquals("[state6, failed70004]", heard.toString());
        connect(""); // an empty password: the registrar refuses the account, so the server refuses its calls
        heard.clear();
        dial("13900000000");
        assertEquals("[state1, state6, failed403]", heard.toString());
        connect("secret");
        heard.clear();
        dial("nobody");
        // An unknown number is rejected with 404.
        assertEquals("[state1, state6, failed404]", heard.toString());
    }

    @Test
    public void callBackIsSignedAndAccepted() throws Exception {
        CallBackServer server = CallBackServer.start(0);
        server.setClient("acct", "secret", 100);
        connect("secret");
        assertEquals("0", callBack("13900000000", "13900000000"));
        assertTrue(server.lastUrl.startsWith("/20141029/accounts/acct/call/callBack?sig="));
        // A TreeMap sorts the keys so the comparison does not depend on JSON order.
        assertEquals("{allowedCallTime=500000, appId=app, called=13900000000, caller=alice, fromSerNum=13900000000, "
                + "toSerNum=13800000000}", new TreeMap<>(server.lastBody.getJSONObject("callback")).toString());
        server.stop();
    }

    @Test
    public void callBackErrorsReachTheListener() throws Exception {
        CallBackServer server = CallBackServer.start(0);
        server.setClient("acct", "secret", 0);
        connect("secret");
        // Each refusal reaches onCallBackFailed with the server's code: here 21.
        assertEquals("21", callBack("13900000000", null));
        // A two-digit called number gives 25.
        assertEquals("25", callBack("12", null));
        // A non-numeric fromSerNum gives 53.
        assertEquals("53", callBack("13900000000", "x"));
        server.setClient("acct", "other", 100); // a wrong signature is answered without "result"
        // A reply with no result comes through as -1.
        assertEquals("-1", callBack("13900000000", null));
        server.stop();
    }

    private void connect(String password) {
        QMService.connect("alice", "token", "app", password, "acct", "1");
        shadowOf(getMainLooper()).idle();
    }

    private void dial(String number) {
        QMService.dial(app, number, "13800000000");
        // Moves the clock a second so delayed tasks run, then waits for an answer or state 6,
        // whichever ends the dial.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> heard.contains("answer") || heard.contains("state6"));
    }

    private static FarEnd.Call lastCall() {
        // The latest call FarEnd saw.
        return FarEnd.calls().get(FarEnd.calls().size() - 1);
    }

    private String callBack(String called, String fromSerNum) {
        // One-element array the listener writes into.
        final String[] result = { null };
        QMService.callBack(called, fromSerNum, "13800000000", new CallBackListener() {
            public void onCallBackSuccess() { result[0] = "0"; }
            public void onCallBackFailed(int code) { result[0] = String.valueOf(code); }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls up to 1000 times at 10 ms, about 10 seconds, idling the main looper before each
        // check.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
