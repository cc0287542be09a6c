/*
 * Extracts every entry of a zip file under an output directory, recreating its folders, and
 * streams each file through a single 8 KB buffer.
 */
package com.wellavo.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/** 把 zipFile 解压到 outDir */
	public static void UnZipFolder(String zipFile, String outDir) throws Exception {
		File base = new File(outDir);
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(base, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are created for files too, because an archive may list a file without a
				// directory entry before it.
				file.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(file);
				try {
					int n;
					// read returns -1 at the end of the current entry, so each output file gets
					// only its own bytes.
					while ((n = zis.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
