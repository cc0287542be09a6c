package com.ixvovel.jssy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.ixvovel.jssy.bean.Book;

import bookstore.BookStoreServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the bookstore server stand-in and points the JVM's HTTP proxy at it, as every run of the app here does. */
public abstract class StoreTestBase {

	protected static BookStoreServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		startServer(new File("stubs/server/bookstore-data.xml"));
	}

	/** Starts the stand-in on the default catalogue plus this run's own elements (users, charge codes, cards). */
	protected static void startServer(String extraElements) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("stubs/server/bookstore-data.xml")), "UTF-8");
		File data = File.createTempFile("store", ".xml");
		data.deleteOnExit();
		Files.write(data.toPath(), xml.replace("</store>", extraElements + "</store>").getBytes("UTF-8"));
		startServer(data);
	}

	protected static void startServer(File data) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = BookStoreServer.start(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Ends the test's background work before the next test begins: runs the main looper until the app's threads
	 * (its own, AsyncTasks, image loads, the Wi-Fi server) have ended or wait idle in their pools, and nothing
	 * they posted is left to run. A test that made the server unreachable gets it back here, even when it failed.
	 */
	@After
	public void endBackgroundWork() throws Exception {
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				if (e.getKey().getName().matches("Thread-\\d+|AsyncTask #\\d+|uil-pool-.*|NanoHttpd.*") && e.getKey().isAlive()
						&& !Arrays.toString(e.getValue()).contains("ThreadPoolExecutor.getTask")) {
					return false;
				}
			}
			return shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	/** Runs the main looper until the condition holds, giving background work (threads, AsyncTasks) time. */
	protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static List<String> ids(List<Book> books) {
		List<String> l = new ArrayList<String>();
		for (Book b : books) {
			l.add(b.mBookID);
		}
		return l;
	}

	protected static List<String> shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of the visible views, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
