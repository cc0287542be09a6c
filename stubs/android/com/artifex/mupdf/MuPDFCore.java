package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the MuPDF renderer: opens only an existing file that begins with "%PDF-" (any other
 * throws, as the renderer does) and draws every page as a blank white bitmap of the asked patch size.
 */
public class MuPDFCore {

	public MuPDFCore(String path) throws Exception {
		if (!new File(path).isFile() || !new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1").startsWith("%PDF-")) {
			throw new Exception("cannot open document: " + path);
		}
	}

	public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
		Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}
}
