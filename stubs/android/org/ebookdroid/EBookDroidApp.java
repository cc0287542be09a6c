package org.ebookdroid;

import android.app.Application;

/**
 * Stand-in for EBookDroid's application class (the PDF reader library): a plain Application.
 */
public class EBookDroidApp extends Application {
}
