/*
 * Keeps at most one upload server in a static field, started and stopped under the class lock, and
 * turns each POST into a stored book file. receive spools the whole body to a temporary file while
 * posting progress. It then memory-maps that file, walks the multipart parts by their boundary,
 * and copies the first part that carries a file field into the book folder. serve reports any
 * failure to both the handler and the browser, and answers every other request with the upload
 * page. The id from newId names the folder and travels in the result message.
 */
package org.horner.wifi.httpserver;

import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.constant.HtmlConst;
import com.ixvovel.jssy.ui.WifiActivity;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * Wi-Fi传书服务：GET返回上传页HtmlConst.HTML_STRING；multipart POST的"file"部分存入
 * localbookbasepath/<id>/book/，并通知WifiActivity.handler：1开始(文件名)，4进度(long[]{剩余, 总数})，
 * 2完成(String[]{文件名, id, 文件路径})。
 */
public class ServerRunner extends NanoHTTPD {
	/**
	 * Captures the filename from a part header whose field name is exactly "file"; other form
	 * fields don't match.
	 */
	private static final Pattern FILE_NAME = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"");
	private static ServerRunner server;
	private static long lastId;

	private ServerRunner(int port) {
		super(port);
	}

	public static synchronized void startServer(int port) {
		// A second start while the server is alive is ignored, so the port is never bound twice by
		// this class.
		if (server != null && server.isAlive()) {
			return;
		}
		server = new ServerRunner(port);
		try {
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
			// The field is cleared on a failed start, so the next call tries again.
			server = null;
		}
	}

	public static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	private static synchronized String newId() {
		// Ids strictly increase even within one millisecond or when the clock moves back; with
		// lastId 1000 and the clock at 1000, the id is wifi1001.
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return "wifi" + lastId;
	}

	private static void send(int what, Object obj) {
		WifiActivity.handler.obtainMessage(what, obj).sendToTarget();
	}

	@Override
	public Response serve(IHTTPSession session) {
		if (Method.POST.equals(session.getMethod())) {
			try {
				receive(session);
			} catch (Exception e) {
				e.printStackTrace();
				send(2, new String[] { "", "", "" }); // 失败（如无文件）：收起进度
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "上传失败");
			}
		}
		// Reached for every non-POST request and after a successful upload, so the browser gets
		// the upload page again.
		return newFixedLengthResponse(Response.Status.OK, MIME_HTML, HtmlConst.HTML_STRING);
	}

	/**
	 * 请求体先写入<id>/upload（边收边报进度），再取出"file"部分。
	 */
	private void receive(IHTTPSession session) throws Exception {
		String boundary = new ContentType(session.getHeaders().get("content-type")).getBoundary();
		// The loop below reads exactly this many bytes instead of waiting for end of stream, which
		// an open connection would not send.
		long total = ((HTTPSession) session).getBodySize();
		String id = newId();
		File dir = new File(Constants.localbookbasepath + id + "/book");
		File body = new File(dir.getParentFile(), "upload");
		try {
			dir.mkdirs();
			InputStream in = session.getInputStream();
			FileOutputStream out = new FileOutputStream(body);
			try {
				byte[] buf = new byte[8192];
				for (long left = total; left > 0;) {
					// Each read is capped by the bytes still due, so nothing past this request's
					// body is consumed.
					int n = in.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0) {
						throw new EOFException();
					}
					out.write(buf, 0, n);
					// Only the first chunk is searched for the filename in the start message; a
					// header beyond the first 8192 bytes yields an empty name.
					if (left == total) {
						Matcher m = FILE_NAME.matcher(new String(buf, 0, n, "UTF-8"));
						send(1, m.find() ? m.group(1) : "");
					}
					left -= n;
					send(4, new long[] { left, total });
				}
			} finally {
				out.close();
			}
			RandomAccessFile raf = new RandomAccessFile(body, "r");
			try {
				FileChannel ch = raf.getChannel();
				ByteBuffer b = ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
				// Every part after the first is preceded by CRLF plus --boundary, and that CRLF is
				// excluded from the previous part's content.
				byte[] delim = ("\r\n--" + boundary).getBytes("ISO-8859-1");
				int start = indexOf(b, ("--" + boundary).getBytes("ISO-8859-1"), 0);
				while (start >= 0) {
					int head = indexOf(b, "\r\n\r\n".getBytes("ISO-8859-1"), start);
					// Content runs from just after the blank line to the next delimiter; for --X
					// CRLF header CRLF CRLF DATA CRLF --X-- the copied length is end - head - 4 =
					// 4 bytes.
					int end = head < 0 ? -1 : indexOf(b, delim, head);
					if (end < 0) {
						break;
					}
					byte[] h = new byte[head - start];
					// indexOf reads by absolute index, so moving the position here doesn't affect
					// later searches.
					b.position(start);
					b.get(h);
					Matcher m = FILE_NAME.matcher(new String(h, "UTF-8"));
					if (m.find()) {
						String name = m.group(1);
						File file = new File(dir, name);
						FileOutputStream fo = new FileOutputStream(file);
						try {
							ch.transferTo(head + 4, end - head - 4, fo.getChannel());
						} finally {
							fo.close();
						}
						send(2, new String[] { name, id, file.getPath() });
						return;
					}
					// Steps over the CRLF, so start points at the next --boundary line.
					start = end + 2;
				}
			} finally {
				// Also runs on the successful return, so the spooled body is removed in both
				// outcomes.
				raf.close();
				body.delete();
			}
			// Reached when no part header names the file field; the catch below cleans up and
			// serve reports the failure.
			throw new IOException("no file part");
		} catch (Exception e) {
			// Deletion goes child first, since File.delete removes only empty directories: the
			// book folder, then the id folder.
			body.delete();
			dir.delete();
			dir.getParentFile().delete();
			throw e;
		}
	}

	private static int indexOf(ByteBuffer b, byte[] p, int from) {
		// Plain byte-by-byte search; returns -1 when from is past the last index where the pattern
		// still fits.
		outer: for (int i = from; i <= b.limit() - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (b.get(i + j) != p[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
