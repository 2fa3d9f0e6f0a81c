/*
 * Shows the privacy-policy URL from Utils in a WebView; startLicenceActivityForUrl starts the
 * screen from any Context.
 */
package com.talletia.storagecleanup.mainui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.utils.Utils;

/**
 * Shows the privacy-policy page.
 */
public class LicenceActivity extends Activity {

    /**
     * NEW_TASK because callers pass the application context.
     */
    public static void startLicenceActivityForUrl(Context context) {
        Intent intent = new Intent(context, LicenceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenses);
        WebView webView = findViewById(R.id.webview);
        // No page state is saved, so a recreated screen loads the page again from the start.
        webView.loadUrl(Utils.getPrivacyPolicyUrl(this));
    }
}
