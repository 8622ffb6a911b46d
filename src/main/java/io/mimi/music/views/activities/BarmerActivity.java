/*
 * Shows a bundled local HTML page in the inherited web view, adding a visible header image and a
 * specific toolbar title on top of the base web view setup.
 */
package io.mimi.music.views.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import io.mimi.music.R;

public class BarmerActivity extends WebViewActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initializeWebView() {
        super.initializeWebView();

        ImageView header = (ImageView)findViewById(R.id.webview_header);
        header.setVisibility(View.VISIBLE);
        mToolbar.setTitle(getResources().getString(R.string.title_activity_barmer));
        header.setImageDrawable(getDrawable(R.drawable.barmer_header));
        // The android_asset scheme reads from the app's packaged assets, so this page needs no
        // network.
        mWebView.loadUrl("file:///android_asset/Barmer.html");
    }
}
