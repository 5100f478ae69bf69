/*
 * Robolectric tests of the card-recognition SDK's start-up against a local licence server. They
 * cover a refused key, an unreachable server, an authorisation already stored in shared
 * preferences, and recognising a card after start-up has failed. The SDK is one shared instance,
 * so setUp drops its authManager to make each init build a fresh one.
 */
package com.pelrofen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrofen.nativelib.BCREngine;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CardLicenceServer;

@RunWith(RobolectricTestRunner.class)
public class BCRSDKTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final BCRSDK sdk = BCRSDK.getInstance();
	private HttpServer licence;
	private File dir;

	@Before
	public void setUp() throws Exception {
		licence = CardLicenceServer.start(0);
		dir = app.getCacheDir();
		// Without this, an authManager left by an earlier test would carry over through the shared
		// instance.
		sdk.authManager = null;
	}

	@After
	public void tearDown() {
		licence.stop(0);
	}

	private int init(String key) {
		// The template path sits in the cache directory; the test never creates that file.
		return sdk.InitEngine(app, dir, dir + "/IS_BCRAllTemplete.dat", key, null);
	}

	@Test
	public void dialerKeyIsRefusedByLicenceServer() {
		assertEquals(BCRSDK.SDK_INIT_KEY_ERROR, init("YOUR_BCR_APP_KEY"));
		// A null key is refused with the same code.
		assertEquals(BCRSDK.SDK_INIT_KEY_ERROR, init(null));
		licence.stop(0);
		// Once the server is stopped the same key yields the initialise error, telling an
		// unreachable server apart from a refused key.
		assertEquals(BCRSDK.SDK_INIT_ERROR_INITIALIZE, init("YOUR_BCR_APP_KEY"));
	}

	@Test
	public void keptGrantIsRefusedByEngine() {
		String sig = AuthManager.getAppSignature(app, app.getPackageName());
		// Newline-separated record of package, signature, Long.MAX_VALUE and a key; commit writes
		// it before init runs.
		app.getSharedPreferences("pelrofen_sdk", Context.MODE_PRIVATE).edit().putString("AUTHINFO",
				app.getPackageName() + "\n" + sig + "\n" + Long.MAX_VALUE + "\nkey").commit();
		assertEquals(BCRSDK.SDK_INIT_KEY_ERROR, init("YOUR_BCR_APP_KEY"));
		// The stored key shows up as authResult, so the stored record was read, yet init still
		// reports a key error.
		assertEquals("key", sdk.authManager.authResult);
	}

	@Test
	public void recognitionAfterRefusalReportsEngineNotInitialised() throws Exception {
		init("YOUR_BCR_APP_KEY");
		// One-element arrays let the anonymous callback hand back its results.
		final int[] code = { 0 };
		final ContactInfo[] info = new ContactInfo[1];
		BCRSDK.ResultCallback callback = new BCRSDK.ResultCallback() {
			public boolean onRecognize(int result, ContactInfo contact) {
				code[0] = result;
				info[0] = contact;
				return true;
			}

			public boolean onImageProcessed(int result, String name) {
				// Any call to these two fails the test.
				throw new AssertionError("no image processing");
			}

			public boolean onReceivePrecisedResult(int result, ContactInfo contact) {
				throw new AssertionError("no precise recognition");
			}
		};
		int[] languages = { BCRSDK.ISLangOpt_English, BCRSDK.ISLangOpt_Chinese_Simp, BCRSDK.ISLangOpt_Chinese_Trad };
		File card = new File(dir, "card.jpg");
		// Four bytes that begin with the JPEG start-of-image marker.
		Files.write(card.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2 });

		assertEquals(BCREngine.OCR_ERROR_INITIALIZE, sdk.RecognizeCard(Files.readAllBytes(card.toPath()), languages, true, true, callback));
		assertEquals(BCREngine.OCR_ERROR_INITIALIZE, code[0]);
		// Even on failure the callback gets a ContactInfo, with no items and no feature.
		assertTrue(info[0].items.isEmpty());
		assertNull(info[0].getFeature());
		// Reset so the next check proves the callback ran again.
		code[0] = 0;
		assertEquals(BCREngine.OCR_ERROR_INITIALIZE, sdk.RecognizeCard(card.getPath(), languages, true, true, callback));
		assertEquals(BCREngine.OCR_ERROR_INITIALIZE, code[0]);
	}
}
