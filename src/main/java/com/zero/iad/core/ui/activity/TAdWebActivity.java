/*
 * In-app browser that opens the "url" extra in a WebView, with a progress bar and refresh, close
 * and "more" buttons. Links clicked inside the page load in the same WebView, and the URL of each
 * finished page is kept in currentUrl. The more button hands that URL, or the original extra
 * before any page finishes, to an external app through a chooser. Back walks web history before
 * leaving the activity, and onDestroy detaches and destroys the WebView.
 */
package com.zero.iad.core.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zero.iad.core.R;
import com.zero.iad.core.utils.AdLogger;

public class TAdWebActivity extends Activity implements View.OnClickListener {

    private WebView webView;

    private ImageButton refreshButton;

    private ImageButton closeButton;

    private ImageButton moreButton;

    private ProgressBar progressBar;

    /**
     * Updated on every onPageFinished and null until the first page finishes.
     */
    private String currentUrl;

    /**
     * True between an intercepted link and the next onPageFinished, which skips its log line while
     * the flag is set and then clears it.
     */
    private boolean urlOverridden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tad_web_activity);

        initViews();
    }

    private void initViews() {

        webView = (WebView) findViewById(R.id.webview);
        refreshButton = (ImageButton) findViewById(R.id.refresh);
        closeButton = (ImageButton) findViewById(R.id.close);
        moreButton = (ImageButton) findViewById(R.id.more);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        Intent intent = getIntent();
        // May be null when the extra is missing; it is passed to loadUrl and reused as the
        // fallback for the more button.
        String loadUrl = intent.getStringExtra("url");

        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Wide viewport with overview mode lays pages out at their own width and zooms out to fit
        // the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar hides; any lower value shows it again if hidden and updates it,
                // so each new navigation brings the bar back.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility())
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every intercepted link loads in this WebView rather than leaving the app; empty
                // URLs are dropped, and returning true stops the default handling.
                urlOverridden = true;
                AdLogger.L().d("TAdWebActivity", "shouldOverrideUrlLoading" + webView.getUrl());
                if (!TextUtils.isEmpty(url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                currentUrl = webView.getUrl();
                if (!urlOverridden) {
                    AdLogger.L().d("TAdWebActivity", "onPageFinished:" + webView.getUrl());
                }
                urlOverridden = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AdLogger.L().e("TAdWebActivity", description);
            }
        });
        webView.loadUrl(loadUrl);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh) {
            // Refresh shows the bar at once, before the first progress callback arrives.
            progressBar.setVisibility(View.VISIBLE);
            webView.reload();
        }
        if (id == R.id.close) {
            this.finish();
        } else if (id == R.id.more) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Before any page has finished, currentUrl is null and the original extra is used
            // instead.
            Uri content_url = Uri.parse(currentUrl != null ? currentUrl : getIntent().getStringExtra("url"));
            intent.setData(content_url);
            // The chooser starts only when some activity can handle the VIEW intent; otherwise the
            // press just logs.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "please select the browser"));
            } else {
                AdLogger.L().d("TAdWebActivity", "there is no matching program");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through page history first, and the activity handles the key normally only
        // when no earlier page remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
