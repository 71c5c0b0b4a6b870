/*
 * Shows the document whose address arrives in the file_url extra. URLs ending in jpg or jpeg are
 * loaded into an ImageView with Picasso; any other URL is opened in a WebView. A floating button
 * shares the URL as plain text through the system chooser.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;

public class DocViewer extends CommonBaseActivity {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        String url = getIntent().getStringExtra("file_url");
        final ProgressBar simpleProgressBar = findViewById(R.id.pb);
        final WebView webview = findViewById(R.id.webview);
        imageView = findViewById(R.id.imageView);
        // The suffix test is case-sensitive, so a URL such as photo.JPG or one ending in png goes
        // to the WebView branch.
        if (getIntent().getStringExtra("file_url").endsWith("jpg") |
                getIntent().getStringExtra("file_url").endsWith("jpeg")) {
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(this).load(getIntent().getStringExtra("file_url")).into(imageView);
        } else {
            webview.setVisibility(View.VISIBLE);
            webview.loadUrl(url);
        }
        FloatingActionButton fab_share = this.findViewById(R.id.fab_share);
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");
                // Only the address is shared, as text; the file itself is not attached.
                i.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(i, "Share via"));
            }
        });
        // The settings below are applied after loadUrl has been called; this check returns early,
        // skipping them, if the WebView has none.
        if (webview.getSettings() == null) {
            return;
        }
        // Zoom is enabled with pinch gestures only, since the on-screen zoom buttons are hidden.
        webview.getSettings().setJavaScriptEnabled(true); // enable javascript
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
    }
}
