/*
 * Reads and writes codec settings as string rows of the PreferenceProvider through the
 * ContentResolver. The codec list is stored as one comma-joined value, and each codec's priority
 * for each band is stored under its own key built from the codec and the band.
 */
package com.tordelin.voip.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tordelin.voip.service.PreferenceProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The codecs the SIP stack offers and their priority per band ("wb" wideband, "nb" narrowband), kept by the
 * PreferenceProvider; the SIP service applies them to the stack.
 */
public final class CodecSettings {
    private final ContentResolver resolver;

    public CodecSettings(Context context) {
        resolver = context.getContentResolver();
    }

    public Iterable<String> getCodecList() {
        String list = get("codecs");
        // An unset or empty value gives an empty list rather than [""]; a stored "a,b" gives ["a",
        // "b"].
        return TextUtils.isEmpty(list) ? Collections.<String>emptyList() : Arrays.asList(list.split(","));
    }

    public void setCodecList(List<String> codecs) {
        set("codecs", TextUtils.join(",", codecs));
    }

    public String getCodecPriority(String codec, String band) {
        // For example, codec "X" and band "wb" are read from key "codec_X_wb".
        return get("codec_" + codec + "_" + band);
    }

    public void setCodecPriority(String codec, String band, String priority) {
        set("codec_" + codec + "_" + band, priority);
    }

    private String get(String key) {
        Cursor c = resolver.query(PreferenceProvider.uri(key), null, null, null, null);
        // A null cursor from query reads as unset, the same as a cursor with no rows.
        if (c == null) {
            return null;
        }
        try {
            // Only the first column of the first row is read, and the cursor is closed on both
            // paths.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private void set(String key, String value) {
        ContentValues cv = new ContentValues();
        // The value goes into column "value" at the key's uri; the number of rows updated is not
        // checked.
        cv.put("value", value);
        resolver.update(PreferenceProvider.uri(key), cv, null, null);
    }
}
