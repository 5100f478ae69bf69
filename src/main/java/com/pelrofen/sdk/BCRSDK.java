/*
 * Wraps the native engine as a singleton client that licenses it, runs recognition, and starts
 * background update checks and server-side precise recognition. InitEngine must run first: it
 * stores cacheDir and the update callback, resolves clientId, checks the key, initializes the
 * engine, and may start update threads and pick a server region. The RecognizeCard overloads then
 * recognize locally and report through ResultCallback. They can also write a scaled copy to
 * cacheDir/scaled.jpg for image processing and a PreciseRecognizeTask thread, wait for that
 * thread, and delete the temporary files. HTTP requests go through the base client's operation,
 * and response handlers write their results into arrays the caller owns.
 */
package com.pelrofen.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.pelrofen.nativelib.BCREngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class BCRSDK extends BaseHttpClient{

	/**
	 * Same values as the OCR_ codes in BCREngine, so native result codes can be compared against
	 * these directly.
	 */
	public static final int BCR_ERROR_MEMORY_POINTER = -1;
	public static final int BCR_ERROR_MEMORY_ALIGHMENT = -2;
	public static final int BCR_ERROR_MEMORY_ALLOCATION = -3;
	public static final int BCR_LOSE_FOCUS = -4;
	public static final int BCR_LIGHT_TOO_WEAK = -5;
	public static final int BCR_ERROR_ILLEGAL_POINT_OR_RECT = -6;
	public static final int BCR_NOT_RECOGNIZABLE = -7;
	public static final int BCR_NO_TEXT_LINE_IN_PAGE = -8;

	public final static int BCR_ERROR_BADINPUTDATA = -10;

	public final static int BCR_CANCELED_BY_USER = -11;

	public final static int BCR_LANGUAGE_CONFICT = -90;

	public final static int BCR_LANGUAGE_NOT_SUPPORTED = -100;

	/**
	 * Codes from InitEngine; they overlap numerically with the BCR_ codes, so their meaning
	 * depends on which call returned them.
	 */
	public final static int SDK_INIT_OK = 0;
	
	public final static int SDK_INIT_KEY_ERROR = -1;
	public final static int SDK_INIT_APP_ERROR = -2;
	public final static int SDK_INIT_EXPIRE_ERROR = -3;
	public final static int SDK_INIT_APP_PKG_ERROR = -4;
	public final static int SDK_INIT_APP_SIG_ERROR = -5;
	public final static int SDK_INIT_APP_CATCH_MAX = -6;
	public final static int SDK_INIT_ERROR_INITIALIZE = -9;

	public static final int ISLangOpt_English = 0x00000b;
	public static final int ISLangOpt_Japanese = 0x000016;

	public static final int ISLangOpt_Korean = 0x000017;
	public static final int ISLangOpt_Chinese_Simp = 0x000005;
	public static final int ISLangOpt_Chinese_Trad = 0x000006;
	public static final int ISLangOpt_Danish     =0x00002e;
	public static final int ISLangOpt_Dutch      =0x00002f;
	public static final int ISLangOpt_Finnish    =0x000030;
	public static final int ISLangOpt_French     =0x000031;
	public static final int ISLangOpt_German     =0x000032;
	public static final int ISLangOpt_Italian    =0x000034;
	public static final int ISLangOpt_Norwegian  =0x000035;
	public static final int ISLangOpt_Portuguese =0x000036;
	public static final int ISLangOpt_Spanish    =0x000037;
	public static final int ISLangOpt_Swedish    =0x000038;
	public static final int ISLangOpt_Russia = 0x00003b;
	public static final int ISLangOpt_Hungarian = 0x00003d;

	/**
	 * onRecognize and onImageProcessed run on the thread that called RecognizeCard, and
	 * onReceivePrecisedResult runs on the precise-recognition worker thread. The boolean returns
	 * are not read here.
	 */
	public interface ResultCallback {
		boolean onRecognize(int result, ContactInfo info);

		boolean onImageProcessed(int result, String processedImageName);

		boolean onReceivePrecisedResult(int result, ContactInfo info);
	}

	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static BCRSDK instance = new BCRSDK();

	/**
	 * Used in request URLs and in the update product name; a full key can replace it in
	 * InitEngine.
	 */
	String vendorId = "Acme";
	String clientId = null;
	AuthManager authManager;
	File cacheDir;
	OnUpdateCallback updateCallback;
	
	/**
	 * Parsed from the full key: 1 checks for updates on every init, 2 checks only after a fixed
	 * period from the first recorded init, and any other value never checks.
	 */
	private int updateMode = 0;
	
	/**
	 * Indexed by regionIndex: getRegionIndex yields 1 for JP, 2 for US and 3 for the listed
	 * European countries, and the default region is 0.
	 */
	private String[] apiUrls = new String[] {
			"https://bcrs-cn.acme.example/bcr",
			"https://bcrs-jp.acme.example/bcr", 
			"https://bcrs-us.acme.example/bcr",
			"https://bcrs-eu.acme.example/bcr",};
	
	/**
	 * -1 means no regional override, so getAPI falls back to the base client.
	 */
	private int regionIndex = -1;
	
	private BCRSDK() {
		super();
	}

	@Override
	public String getAPI(int method) {
		// Only method 1, which fetchPreciseVcf uses, is sent to the regional URL, and only once a
		// region has been chosen.
		if (regionIndex == -1 || method != 1) {
			return super.getAPI(method);
		} else {
			return apiUrls[regionIndex];
		}
	}
	
	/**
	 * Falls back to the raw text if UTF-8 encoding is reported unsupported.
	 */
	private static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Only makes the update query; the returned URLs are not used, and the method returns null.
	 */
	static String checkUpdates(BCRSDK sdk) throws BaseException {
		sdk.queryUpdateUrls();
		return null;
	}

	/**
	 * Requests the server-side recognition of the given image.
	 * 
	 * @return the vCard text, or null
	 */
	static String fetchPreciseVcf(BCRSDK sdk, String imagePath) throws BaseException {
		// Timestamp in whole seconds. The key is that timestamp, a dash, and the toMD516 digest of
		// timestamp plus suffix, so at 1700000000 seconds it starts with "1700000000-".
		final String timeStamp = "" + System.currentTimeMillis() / 1000L;
		final String authKey = timeStamp + "-" + toMD516(timeStamp + "-KEY_SALT_PLACEHOLDER");
		
		final String clientId = sdk.clientId;
		final String vendorId = sdk.vendorId;
		
		final String url = "/BCR_VCF3?account=acme&key="
				+ urlEncode(authKey)
				+ "&client_id="
				+ urlEncode(clientId)
				+ "&client_app="
				+ urlEncode("CamCardSDK@1.0.1.20151103")
				+ "&vendor_id=" + urlEncode(vendorId) + "&dps=1";
		
		// A one-element array lets the response handler pass the vCard back out; it stays null if
		// the handler never sets it.
		final String[] vcfBuffer = new String[1];
		sdk.operation(url, new VcfResponseHandler(sdk, vcfBuffer, imagePath), 1, 3000);
		return vcfBuffer[0];
	}

	/**
	 * Method -1 uses the base endpoint; the handler copies the body into stream and always closes
	 * it.
	 */
	static void downloadTo(BCRSDK sdk, String url, OutputStream stream) throws BaseException {
		sdk.operation(url, new StreamCopyHandler(sdk, stream), -1);
	}

	public String DecodeQRYUV(byte[] data, int width, int height){
		return BCREngine.DecodeQRYUV(data, width, height);
	}

	public static BCRSDK getInstance() {
		return instance;
	}

	/**
	 * Uses the default region.
	 */
	public int InitEngine(Context context, File cacheDir, String dataPath,
			String user, OnUpdateCallback updateCallback) {
			return InitEngine(context, cacheDir, dataPath, user, updateCallback, true);
	}

	/**
	 * Returns SDK_INIT_KEY_ERROR for a null key, the nonzero auth status for a short key that
	 * fails its check, and otherwise the native init status. The update and region steps run
	 * whatever that native status is.
	 */
	public int InitEngine(Context context, File cacheDir, String dataPath,
			String user, OnUpdateCallback updateCallback, boolean useDefaultRegion) {
		
		this.cacheDir = cacheDir;
		this.updateCallback = updateCallback;
		
		String tempVendorId = null;
		// Created once and reused, so a vendorId changed later does not reach an existing
		// AuthManager.
		if (authManager == null) {
			authManager = new AuthManager(context, vendorId);
		}
		// Resolved before the null-key check, so clientId is set even when init fails.
		clientId = authManager.getClientId(context);
		
		if (user == null) {
			return SDK_INIT_KEY_ERROR;
		}

		int result;
		
		// Keys shorter than 26 characters go through the AuthManager check, and the engine then
		// receives authManager.authResult. Longer keys go straight to the engine and carry extra
		// fields from index 25 on.
		if (user.length() < 26) {
			// short key: check the stored authorization, otherwise ask the server
			String packageName = authManager.context.getPackageName();
			String signature = AuthManager.getAppSignature(authManager.context, packageName);
			String authInfo = authManager.prefs.getString("AUTHINFO", null);
			if (authInfo != null) {
				result = authManager.verifyAuthInfo(authInfo, signature);
			} else {
				// -14 marks the absence of stored authorization and forces the synchronous server
				// check.
				result = -14;
			}

			// With valid stored authorization the server check still runs, but on a background
			// thread, so init doesn't wait for it. Otherwise init blocks on the server and its
			// result decides the outcome.
			if (result == 0) {
				new Thread(new ServerAuthTask(authManager, authManager.context,
						packageName, user, signature)).start();
			} else {
				Log.d("BCREngine", "server check");
				result = authManager.checkAuthOnServer(authManager.context,
						packageName, user, signature);
			}
			if (result != 0) {
				return result;
			}

			result = BCREngine.InitEngine(context, dataPath,
					vendorId, clientId, authManager.authResult);
		} else {
			// full key
			result = BCREngine.InitEngine(context, dataPath,
					vendorId, clientId, user);
			if (result == 0) {
				// The character at index 25 sets updateMode; a non-digit there throws
				// NumberFormatException.
				updateMode = Integer.valueOf(user.substring(25, 26));
				if (user.length() > 26) {
					// Index 26 is skipped, and the encoded vendor id starts at index 27.
					String encrypt = user.substring(27);
					// ROT13-decode the vendor id
					char[] vendor = new char[encrypt.length()];

					// Letters rotate by 13 within their case, and other characters pass through.
					// For example, 'a' (97) becomes 110 'n', while 'x' (120) becomes 133, which
					// exceeds 'z' and wraps down by 26 to 107 'k'.
					for (int i = 0; i < vendor.length; i++) {
						int v = encrypt.charAt(i);
						if (v >= 'a' && v <= 'z') {
							v += 13;
							if (v > 'z') {
								v -= 'z' - 'a' + 1;
							}
						}
						else if (v >= 'A' && v <= 'Z') {
							v += 13;
							if (v > 'Z') {
								v -= 'Z' - 'A' + 1;
							}
						}
						
						vendor[i] = (char)v;
					}
					
					tempVendorId = new String(vendor);
				}

				if (tempVendorId != null) {
					vendorId = tempVendorId;
				}
				
				System.out.println("vendor " + vendorId);
			}
		}

		// Checks at most once per 604800000 ms, one week. On the first run the stored time is -1,
		// so a check always starts, and UpdateDownloadTask saves the new time only after its query
		// succeeds.
		if(this.updateCallback != null) {
			long lastCheckTime = authManager.getLongPref("KEY_LAST_CHECK_UPDATE_TIME", -1L);
			long now = System.currentTimeMillis();
			if (now - lastCheckTime >= 1000L * 60 * 60 * 24 * 7) {
				new Thread(new UpdateDownloadTask(this, now)).start();
			}
		}
		
		switch (updateMode) {
		case 1:
			scheduleUpdateCheck();
			break;
		case 2:
			// The first init records its own time, so mode 2 never checks on that run. Later inits
			// check and count themselves once the current time passes the stored time plus the
			// fixed millisecond offset.
			long installTime = authManager.getLongPref("PELROFEN-SDK-INSTALL-TIME", -1L);
			if (installTime == -1) {
				installTime = System.currentTimeMillis();
				authManager.putLongPref("PELROFEN-SDK-INSTALL-TIME", installTime);
			}
			
			if (System.currentTimeMillis() > installTime + 1471228928L) {
				int initTimes = authManager.prefs.getInt("InitTimes", 0) + 1;
				authManager.prefs.edit().putInt("InitTimes", initTimes).commit();
				
				scheduleUpdateCheck();
			}
			break;
			
		default:
			break;
		}
		
		// A region is chosen only for one specific engine vendor string: useDefaultRegion forces
		// index 0, otherwise the locale decides and may leave -1.
		if ("HuaWei".equals(BCREngine.GetVendor())) {
			if (useDefaultRegion) {
				regionIndex = 0;
			} else {
				regionIndex = getRegionIndex();
			}
		}
		
		return result;
	}

	private void scheduleUpdateCheck() {
		new Thread(new UpdateCheckTask(this)).start();
	}
	
	/**
	 * Matches the default locale's country code without regard to case. For example, "de" gives 3,
	 * "JP" gives 1, and an unlisted code gives -1.
	 */
	private static int getRegionIndex() {
		int tmpRegionIndex = -1;
		String localeCountry = Locale.getDefault().getCountry();
		if ("US".equalsIgnoreCase(localeCountry)) { 
			tmpRegionIndex = 2; 
		} else if ("JP".equalsIgnoreCase(localeCountry)) { 
			tmpRegionIndex = 1; 
		} else {
			String[] euCountries = new String[]{
					"AT", // Austria
		            "BE", // Belgium
		            "BG", // Bulgaria
		            "CY", // Cyprus
		            "CZ", // Czech Republic
		            "DK", // Denmark
		            "EE", // Estonia
		            "FI", // Finland
		            "FR", // France
		            "DE", // Germany
		            "GR", // Greece
		            "HU", // Hungary
		            "IE", // Ireland
		            "IT", // Italy
		            "LV", // Latvia
		            "LT", // Lithuania
		            "LU", // Luxembourg
		            "MT", // Malta
		            "NL", // Netherlands
		            "PL", // Poland
		            "PT", // Portugal
		            "RO", // Romania
		            "SK", // Slovakia
		            "SI", // Slovenia
		            "ES", // Spain
		            "SE", // Sweden
		            "GB", // United Kingdom 
		            "NO", // Norway
		            "IS", // Iceland
		            "LI", // Liechtenstein
					};
			for (String euCountry : euCountries) {
				if (euCountry.equalsIgnoreCase(localeCountry)) {
					tmpRegionIndex = 3;
					break;
				}
			}
		}
		
		return tmpRegionIndex;
	}

	/**
	 * query url for download update of library and template
	 * 
	 * @return 1st element: library update url, 2nd element: template update url
	 * @throws BaseException
	 */
	final String[] queryUpdateUrls() throws BaseException {
		String clientId = BCRSDK.this.clientId;
		String os = "Android " + Build.VERSION.SDK_INT;
		String sdkVersion = BCREngine.GetVersion();
		String product = "CamCardSDK_AD_" + vendorId.toUpperCase();
		// PV is appended without URL encoding, unlike the other values.
		String url = "/query_updates2?ID=" + urlEncode(clientId) + "&PL="
				+ urlEncode(os) + "&PV=" + sdkVersion + "&P="
				+ urlEncode(product) + "&VE=" + vendorId;
		
		// The handler fills index 0 with the library URL and index 1 with the template URL; either
		// stays null when its response header is absent.
		final String[] updateUrls = new String[2];
		
		operation(url, new UpdateHeaderHandler(this, updateUrls), 2);
		
		return updateUrls;
	}

	/**
	 * Recognizes the card in the given image file.
	 * @param imagename
	 * @param languages
	 * @return 0 for success, negative for failure
	 */
	public int RecognizeCard(String imagename,  int[] languages,
			boolean processImage, boolean precise,  ResultCallback callback){
		// Returns the native code when it is negative, otherwise 0 once the follow-up work is
		// done. The status from SetLanguage is not checked.
		int result = 0;

		BCREngine.SetLanguage(languages);

		BCREngine.Result res = BCREngine.RecognizeCard(imagename);
		result = res.getResultCode();

		// The callback receives the ContactInfo even when recognition failed.
		if (callback != null) {
			ContactInfo info = new ContactInfo(res);
			callback.onRecognize(res.getResultCode(), info);
		}

		if (result >= 0) {
			Thread preciseThread = null;
			// The scaled copy is shared by precise recognition and image processing, and it is
			// deleted at the end.
			String scaleName = cacheDir.getAbsolutePath() + "/scaled.jpg";

			if (precise || processImage) {
				int[] preDim = getImageSize(imagename);
				final int MAX_DPS = 1024;
				// The longer side is capped at 1024 pixels and never enlarged. For example,
				// 4096x3072 gives 1024/4096 = 0.25, while 800x600 gives 1.28, which is clamped to
				// 1.
				float scale = (float) MAX_DPS / Math.max(preDim[0], preDim[1]);
				if (scale > 1)
					scale = 1;

				final int jpegQuality = 70;
				// Passes 360 minus the detected angle, so a detected 90 becomes 270.
				BCREngine.ScaleImage(imagename, 360 - res.getRotateAngle(), scale,
						jpegQuality, scaleName);
			}

			// The precise thread starts before image processing, so the two run concurrently.
			if (precise) {
				preciseThread = runPreciseRecognition(scaleName, callback);
			}

			if (processImage) {
				File imageFile = new File(imagename);
				String imageProcessedName = null;
				imageProcessedName = cacheDir.getAbsolutePath() + "/"
						+ imageFile.getName();
				int imageResult = BCREngine.ImageProcess(scaleName, imageProcessedName);
				if (callback != null) {
					callback.onImageProcessed(imageResult,
							imageResult < 0 ? null : imageProcessedName);
				}
			}
			// Waits for the precise thread before deleting the scaled file it reads.
			if (preciseThread != null) {
				try {
					preciseThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			File temp = new File(scaleName);
			if(temp.exists())
				temp.delete();
			result = 0;
		}
		return result;
	}

	/**
	 * Returns null and skips precise recognition, including its callback, when the engine reports
	 * the special vendor string and no region was chosen.
	 */
	private Thread runPreciseRecognition(String scaleName,
			ResultCallback callback) {
		Thread preciseThread = null;
		if (!"HuaWei".equals(BCREngine.GetVendor()) || regionIndex != -1) {
			preciseThread = new Thread(new PreciseRecognizeTask(this, scaleName, callback));
			preciseThread.start();
		}
		return preciseThread;
	}

	/**
	 * inJustDecodeBounds makes BitmapFactory read only the dimensions, without allocating pixels.
	 */
	private static int[] getImageSize(String imagename) {
		int[] preDim = null;
		preDim = new int[2];

		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagename, ops);
		preDim[0] = ops.outWidth;
		preDim[1] = ops.outHeight;
		return preDim;
	}

	/**
	 * Recognizes the card in the given image data.
	 * @param data
	 * @return 0 for success, negative for failure
	 */
	public int RecognizeCard(byte[] data, int[] languages, boolean processImage, boolean precise,  ResultCallback callback){
		int result = 0;

		BCREngine.SetLanguage(languages);

		BCREngine.Result res = BCREngine.RecognizeCard(data);
		result = res.getResultCode();

		if (callback != null) {
			ContactInfo info = new ContactInfo(res);
			callback.onRecognize(res.getResultCode(), info);
		}

		if (result >= 0) {
			// The bytes are written to a timestamp-named file so the path-based native calls can
			// read them. A write failure returns -1 after onRecognize has already fired.
			File imageFile = new File(cacheDir, System.currentTimeMillis() + ".jpg");
			try (FileOutputStream fos = new FileOutputStream(imageFile)) {
				fos.write(data);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} 
			Thread preciseThread = null;
			String scaleName = cacheDir.getAbsolutePath() + "/scaled.jpg";

			if (precise || processImage) {
				int[] preDim = getImageSize(imageFile.getAbsolutePath());
				final int MAX_DPS = 1024;
				float scale = (float) MAX_DPS / Math.max(preDim[0], preDim[1]);
				if (scale > 1)
					scale = 1;

				final int jpegQuality = 70;
				BCREngine.ScaleImage(imageFile.getAbsolutePath(), 360 - res.getRotateAngle(), scale,
						jpegQuality, scaleName);
			}

			if (precise) {
				preciseThread = runPreciseRecognition(scaleName, callback);
			}

			if (processImage) {
				String imageProcessedName = null;
				imageProcessedName = cacheDir.getAbsolutePath() + "/"
						+ imageFile.getName();
				int imageResult = BCREngine.ImageProcess(scaleName, imageProcessedName);
				if (callback != null) {
					callback.onImageProcessed(imageResult,
							imageResult < 0 ? null : imageProcessedName);
				}
			}
			if (preciseThread != null) {
				try {
					preciseThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			File temp = new File(scaleName);
			if(temp.exists())
				temp.delete();
			if(imageFile.exists())
				imageFile.delete();
			result = 0;
		}
		
		return result;
	}

	/**
	 * Called from UpdateDownloadTask's worker thread with paths inside cacheDir; templatePath may
	 * be null.
	 */
	public interface OnUpdateCallback {
		void onEngineUpdate(String libraryPath, String templatePath);
	}

}
