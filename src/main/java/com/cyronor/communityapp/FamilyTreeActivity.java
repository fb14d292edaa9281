/*
 * Shows the signed-in user's family tree as a web page inside a WebView. onCreate configures the
 * WebView and its client, then load() either starts the page request behind a wait dialog or, when
 * offline, shows a persistent Snackbar whose Retry calls load() again. The client's onPageFinished
 * closes the dialog. The snackbar field is shared with onResume and onPause, so an unanswered
 * offline notice is hidden while paused and shown again on return.
 */
package com.cyronor.communityapp;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Session;
import com.google.android.material.snackbar.Snackbar;

public class FamilyTreeActivity extends AppCompatActivity {
    private Dialog dialog;
    private Snackbar snackbar = null;
    private WebView webView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_family_tree);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = findViewById(R.id.webView1);
        // Clearing the cache, disk files included, makes each visit fetch the tree again from the
        // server.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Lollipop and newer block HTTP content on the page and render with hardware layers,
        // KitKat gets hardware layers only, and older versions fall back to software rendering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        dialog = DialogUtil.getDialog(this, "Please Wait...");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.dismiss();
                webView.setVisibility(View.VISIBLE);
            }
        });
        load();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen at once rather than stepping back through the WebView's page history.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        finish();
        return true;
    }

    public void onResume() {
        super.onResume();
        if (snackbar != null) {
            snackbar.show();
        }
    }

    public void onPause() {
        super.onPause();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * The tree is requested with the session user's id appended as the user_id query parameter.
     */
    private void load() {
        if (Constants.CheckInternet(this)) {
            dialog.show();
            webView.loadUrl("https://www.community-server.example/family_tree.php?user_id=" + Session.GetInstance(this).getUserDetail().getId());
            return;
        }
        dialog.dismiss();
        snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);
        // Retry nulls the field before reloading so onResume will not show a dismissed bar again;
        // load() makes a new bar if the device is still offline.
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                snackbar = null;
                load();
            }
        });
        snackbar.show();
    }
}
