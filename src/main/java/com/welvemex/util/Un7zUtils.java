/*
 * Extracts each entry of a 7z archive under outDir, using the entry names as relative paths.
 * Directory entries are created as directories, and each file entry's data is read from the
 * archive stream into a new file.
 */
package com.welvemex.util;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Unpacks a 7z archive into a directory. */
public class Un7zUtils {

	public static void un7z(String archive, String outDir) throws IOException {
		SevenZFile in = SevenZFile.builder().setFile(new File(archive)).get();
		try {
			byte[] buf = new byte[8192];
			for (SevenZArchiveEntry entry; (entry = in.getNextEntry()) != null;) {
				File file = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry may come before its directory entries, so its parent directories
				// are made here too.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					// in.read returns the current entry's data, up to the end of that entry.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			// The archive is closed even when extraction fails partway.
			in.close();
		}
	}
}
