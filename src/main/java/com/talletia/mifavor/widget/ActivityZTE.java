package com.talletia.mifavor.widget;

import android.app.Activity;

/**
 * Base of the library's plain screens: a framework {@link Activity}, whose action bar
 * ({@link #getActionBar()}) comes from the theme the manifest gives it.
 */
public class ActivityZTE extends Activity {
}
