package io.mimi.music.presentation.activities;

import android.os.Bundle;

import player.app.core.ui.base.AccountPortalWebViewClient;
import player.app.core.ui.base.WebViewActivity;

import io.mimi.music.R;

/**
 * This activity shows the account portal in a web view
 */
public class AccountPortalActivity extends WebViewActivity {

    /**
     * Activity Tag
     */
    public String tag;

    public AccountPortalActivity() {
        // The tag is the class's simple name.
        this.tag = AccountPortalActivity.class.getSimpleName();
    }

    /**
     * @param it the activity
     * @return This function returns the activity tag
     */
    public static String getTag(AccountPortalActivity it) {
        return it.tag;
    }

    @Override
    public void setupWebView() {
        super.setupWebView();
        // JavaScript is enabled and the client is set before loadUrl, so the first page load
        // already runs under both.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AccountPortalWebViewClient(this));
        webView.loadUrl("https://account.vendor.example");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.i() != null) {
            mToolbar.setTitle(R.string.menu_title_manage_my_account);
        }

    }
}
