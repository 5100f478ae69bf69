/*
 * Stand-in for the card SDK's native recognition engine (libBCREngine.so), which can't be had.
 * It answers com.pelrofen.nativelib.BCREngine's native methods: no key is valid, so every init is
 * refused and the engine is never initialised; recognition and image work report
 * OCR_ERROR_INITIALIZE. Built by the pom (gcc -shared -fPIC) into target/native.
 */
#include <jni.h>

#define SDK_INIT_KEY_ERROR (-1)
#define OCR_ERROR_INITIALIZE (-9)

#define ENGINE(ret, name) JNIEXPORT ret JNICALL Java_com_pelrofen_nativelib_BCREngine_##name

ENGINE(jint, InitEngineByPath)(JNIEnv *env, jclass cls, jobject context, jstring modelPath,
		jstring vendor, jstring uid, jstring key) {
	return SDK_INIT_KEY_ERROR;
}

ENGINE(jint, InitEngineByFD)(JNIEnv *env, jclass cls, jobject fd, jlong offset, jlong length) {
	return SDK_INIT_KEY_ERROR;
}

ENGINE(jint, SetLanguage)(JNIEnv *env, jclass cls, jintArray languages) {
	return OCR_ERROR_INITIALIZE;
}

ENGINE(jint, RecognizeCard)(JNIEnv *env, jclass cls, jstring file, jobject result, jint multi) {
	return OCR_ERROR_INITIALIZE;
}

ENGINE(jint, RecognizeCardData)(JNIEnv *env, jclass cls, jbyteArray data, jobject result, jint multi) {
	return OCR_ERROR_INITIALIZE;
}

ENGINE(jint, RecognizeCardYUV)(JNIEnv *env, jclass cls, jbyteArray data, jint w, jint h, jobject result) {
	return OCR_ERROR_INITIALIZE;
}

ENGINE(jint, ScaleImage)(JNIEnv *env, jclass cls, jstring src, jint angle, jfloat scale,
		jint quality, jstring dst) {
	return OCR_ERROR_INITIALIZE;
}

ENGINE(jint, ImageProcess)(JNIEnv *env, jclass cls, jstring src, jstring dst) {
	return OCR_ERROR_INITIALIZE;
}

ENGINE(jstring, GetVendor)(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "");
}

ENGINE(jstring, GetVersion)(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "0-stand-in");
}

ENGINE(jstring, DecodeQRYUV)(JNIEnv *env, jclass cls, jbyteArray data, jint w, jint h) {
	return NULL;
}

ENGINE(jstring, GenToken)(JNIEnv *env, jclass cls, jstring file) {
	return NULL;
}

ENGINE(void, ReleaseEngine)(JNIEnv *env, jclass cls) {
}
