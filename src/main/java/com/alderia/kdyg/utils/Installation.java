/*
 * Returns an id that is generated once per install. The first call writes a random UUID to
 * INSTALLATION in the app files directory; later calls read it back and keep it in sID for the
 * rest of the process.
 */
package com.alderia.kdyg.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 本次安装的唯一标识，首次取用时生成并保存在 files/INSTALLATION
 */
public class Installation {

	private static String sID = null;

	/**
	 * synchronized, so two first calls cannot both create the file or read it while it is
	 * half-written.
	 */
	public synchronized static String id(Context context) {
		if (sID == null) {
			File f = new File(context.getFilesDir(), "INSTALLATION");
			try {
				if (!f.exists()) {
					FileOutputStream out = new FileOutputStream(f);
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					out.close();
				}
				byte[] bytes = new byte[(int) f.length()];
				FileInputStream in = new FileInputStream(f);
				in.read(bytes);
				in.close();
				sID = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// File errors surface as an unchecked exception, not as a null id.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
