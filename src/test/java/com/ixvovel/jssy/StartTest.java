/*
 * Starts the main activity as the host would, checks that the tab host holds a spec for each of
 * its four tab tags, and follows the current tab's content Intent to the store screen. That Intent
 * is used to start the store activity by hand. The test then waits for one title from the server's
 * data to appear before reading the screen once for the other.
 */
package com.ixvovel.jssy;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.ixvovel.jssy.ui.BookStoreActivity;
import com.ixvovel.jssy.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, as the host does it: MainActivity with its tabs, then the current tab's activity from its Intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StoreTestBase {

	@Test
	public void startShowsTheStoreTabWithTheServersBooks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabHost = main.getTabHost();
		for (String tag : new String[] { "bookstore", "bookshelf", "bookshopping", "user" }) {
			assertNotNull(tag, shadowOf(tabHost).getSpecByTag(tag));
		}
		// The current tab is read as its content Intent, not as a running activity, so the store
		// screen must be started from it on the next lines.
		Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(BookStoreActivity.class.getName(), intent.getComponent().getClassName());
		final Activity store = start(BookStoreActivity.class, intent);
		// Books arrive after start, so one title is awaited; the other is then checked from a
		// single snapshot of the view tree.
		waitFor(() -> texts(store.getWindow().getDecorView()).contains("月亮船"));
		List<String> shown = texts(store.getWindow().getDecorView());
		System.out.println("Screen: " + shown);
		assertTrue(shown.contains("春江夜话"));
	}
}
