/*
 * Exposes a native business-card recognition library to Java: the static block loads it when the
 * class is initialized, and each engine call is a static native method or a thin wrapper over one.
 * Callers initialize the engine with credentials, set the recognition languages, then call
 * RecognizeCard. RecognizeCard creates a Result, passes it to native code and stores the returned
 * status code in its result field. The constants are the field kinds reported in
 * ResultItem.AttrbStyle, the negative status codes, and the language codes taken by SetLanguage.
 */
package com.pelrofen.nativelib;

import android.content.Context;

import java.io.FileDescriptor;
import java.util.Arrays;

public class BCREngine {
	
	/**
	 * Field kinds reported in ResultItem.AttrbStyle for each recognized piece of a card.
	 */
	public static final int AttrbStyle_NONE = 0;
	public static final int AttrbStyle_NAME = 1;
	public static final int AttrbStyle_FIRST_NAME = 2;
	public static final int AttrbStyle_LAST_NAME = 3;
	public static final int AttrbStyle_WORKTEL = 4;
	public static final int AttrbStyle_HOMETEL = 5;
	public static final int AttrbStyle_FAX = 6;
	public static final int AttrbStyle_MOBILE = 7;
	public static final int AttrbStyle_EMAIL = 8;
	public static final int AttrbStyle_WEB = 9;
	public static final int AttrbStyle_JOBTITLE = 10;
	public static final int AttrbStyle_COMPANY = 11;
	public static final int AttrbStyle_ADDRESS = 12;
	public static final int AttrbStyle_POSTCODE = 13;
	public static final int AttrbStyle_NOTE = 14;
	public static final int AttrbStyle_IM = 15;
	public static final int AttrbStyle_SNS = 16;
	public static final int AttrbStyle_DEPARTMENT = 17;
	public static final int AttrbStyle_OTHERNAME = 18;
	public static final int AttrbStyle_COMPANY_REGISTER_CODE = 19;

	/**
	 * memory pointer incorrect
	 */
	public static final int OCR_ERROR_MEMORY_POINTER = -1;

	/**
	 * memory alignment incorrect
	 */
	public static final int OCR_ERROR_MEMORY_ALIGHMENT = -2;

	/**
	 * memory allocation error
	 */
	public static final int OCR_ERROR_MEMORY_ALLOCATION = -3;

	/**
	 * lose focus
	 */
	public static final int OCR_LOSE_FOCUS = -4;

	/**
	 * too weak light
	 */
	public static final int OCR_LIGHT_TOO_WEAK = -5;

	/**
	 * illegal pointer or rect input
	 */
	public static final int OCR_ERROR_ILLEGAL_POINT_OR_RECT = -6;

	/**
	 * not recognizable
	 */
	public static final int OCR_NOT_RECOGNIZABLE = -7;

	/**
	 * no text line in the page
	 */
	public static final int OCR_NO_TEXT_LINE_IN_PAGE = -8;

	/**
	 * engine not initialized
	 */
	public static final int OCR_ERROR_INITIALIZE = -9;

	/**
	 * input data error
	 */
	public static final int OCR_ERROR_BADINPUTDATA = -10;

	/**
	 * Canceled by user
	 */
	public final static int OCR_CANCELED_BY_USER = -11;

	/**
	 * languages conflicted
	 */
	public final static int OCR_LANGUAGE_CONFICT = -90;

	/**
	 * language not supported
	 */
	public final static int OCR_LANGUAGE_NOT_SUPPORTED = -100;

	/**
	 * Language codes for SetLanguage; the values are not contiguous, so pass these constants
	 * rather than computed numbers.
	 */
	public final static int ISLangOpt_English = 0x00000b;
	public final static int ISLangOpt_Japanese = 0x000016;
	public final static int ISLangOpt_Korean = 0x000017;
	public final static int ISLangOpt_Chinese_Simp = 0x000005;
	public final static int ISLangOpt_Chinese_Trad = 0x000006;
	public final static int ISLangOpt_Danish = 0x00002e;
	public final static int ISLangOpt_Dutch = 0x00002f;
	public final static int ISLangOpt_Finnish = 0x000030;
	public final static int ISLangOpt_French = 0x000031;
	public final static int ISLangOpt_German = 0x000032;
	public final static int ISLangOpt_Italian = 0x000034;
	public final static int ISLangOpt_Norwegian = 0x000035;
	public final static int ISLangOpt_Portuguese = 0x000036;
	public final static int ISLangOpt_Spanish = 0x000037;
	public final static int ISLangOpt_Swedish = 0x000038;
	public final static int ISLangOpt_Russia = 0x00003b;
	public final static int ISLangOpt_Hungarian = 0x00003d;
	

	static{
		// If the library cannot be loaded, class initialization fails and no member of this class
		// can be used.
		System.loadLibrary("BCREngine");
	}

	/**
	 * Native initializer taking a model path and credentials; reached through InitEngine, whose
	 * status code it supplies.
	 */
	private static native int InitEngineByPath(Context context, String modelPath, String vendor, String uid, String key);

	/**
	 * Native initializer reading the model from a range of an open descriptor; reached only
	 * through the private wrapper below.
	 */
	private static native int InitEngineByFD(FileDescriptor modelFD, long offset, long length);

	/**
	 * set recognized language
	 * @param recogLanguages
	 * @return result code
	 */
	public static native int SetLanguage( int[] recogLanguages );

	/**
	 * Synchronously recognize the image file
	 * @param imageFile
	 * @param result
	 * @param multiPerson
	 */
	private static native int RecognizeCard(String imageFile, Result result, int multiPerson);

	public static native void ReleaseEngine();

	public static native String GenToken(String fileName);

	public static native String GetVendor();

	public static native int ImageProcess(String src, String jpgname);

	public static native String GetVersion();
	
	public static native int ScaleImage(String src, int angle, float scale,
			int quality, String jpgname);

	/**
	 * Decodes a QR code from a raw camera frame; BCRSDK.DecodeQRYUV forwards to it unchanged.
	 */
	public static native String DecodeQRYUV(byte[] data, int width, int height);

	private static native int RecognizeCardData(byte[] data, Result result, int multiPerson);

	private static native int RecognizeCardYUV(byte[] data, int width, int height, Result result);

	/**
	 * One recognized field: AttrbStyle holds one of the AttrbStyle_ constants and Content its
	 * text.
	 */
	public static class ResultItem{
		public int AttrbStyle;
		public String Content;
		public String getContent(){
			return Content;
		}

		public int getType(){
			return AttrbStyle;
		}

		@Override
		public String toString() {
			return "ResultItem [AttrbStyle=" + AttrbStyle + ", Content="
					+ Content + "]\n";
		}
	}
	/**
	 * Holder passed into the native recognizers; result carries the status code, and callers treat
	 * values of 0 or more as success and the negative OCR_ codes as failure.
	 */
	public static class Result{
		public int rotateAngle;
		public ResultItem[] items;
		public byte[] feature;
		public int result;
		
		public int getRotateAngle() {
			return rotateAngle;
		}

		public ResultItem[] getContactInfo(){
			return items;
		}

		public int getResultCode(){
			return result;
		}

		@Override
		public String toString() {
			// feature is left out of the text, and a null items array prints as "null".
			return "Result [rotateAngle=" + rotateAngle + ", items=\n"
					+ Arrays.toString(items) + ", result=" + result + "]";
		}
		
		
	}

	/**
	 * Recognizes the image at a file path with multiPerson fixed to 1 and returns a new Result
	 * that carries the native status in result.
	 */
	public static Result RecognizeCard(String imageFile){
		Result result = new Result();
		result.result = RecognizeCard(imageFile, result, 1);
		return result;
	}
	/**
	 * Same as the path overload, but reads the image from an in-memory byte array.
	 */
	public static Result RecognizeCard(byte[] data) {
		Result result = new Result();
		result.result = RecognizeCardData(data, result, 1);
		return result;
	}
	
	/**
	 * Rejects null data or data shorter than width*height with -12 before any native call. For
	 * example, a 640x480 frame needs at least 307200 bytes. Only that product is checked.
	 */
	private static Result RecognizeCard(byte[] data, int width, int height) {
		Result result = new Result();
		if(data != null && data.length >= width * height)
			result.result = RecognizeCardYUV(data, width, height, result);
		else
			result.result = -12;
		return result;
	}
	
	/**
	 * Public entry for engine setup; returns the native status code unchanged.
	 */
	public static int InitEngine(Context context, String modelPath, String vendor, String uid, String key){
		return InitEngineByPath(context, modelPath, vendor, uid, key);
	}

	/**
	 * Forwards the descriptor, offset and length to the native overload; the context argument is
	 * not passed on.
	 */
	private static int InitEngineByFD(Context context, FileDescriptor modelFD, long offset, long length) {
		return InitEngineByFD(modelFD, offset, length);
	}

	static void analytis(Context context) {
	}

}
