/*
 * Shows the license page bundled in the app's assets in the inherited web view, after setting the
 * toolbar title. onCreate adds nothing beyond the base class.
 */
package io.mimi.music.views.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import io.mimi.music.R;

public class LicenseActivity extends WebViewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initializeWebView() {
        super.initializeWebView();
        mToolbar.setTitle(getResources().getString(R.string.title_activity_license));
        mWebView.loadUrl("file:///android_asset/License.html");
    }
}
