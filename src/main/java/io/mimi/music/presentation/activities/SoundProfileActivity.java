/*
 * Hosts the sound profile flow of UserProfileFlowBaseActivity inside a container layout below a
 * toolbar. onCreate must run first, so that webViewContainer is set before m() returns it. The
 * toolbar's navigation icon and the home menu item both close the screen. The Back key first steps
 * back through the web view's history and closes the screen only when there is none.
 */
package io.mimi.music.presentation.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.mimi.music.R;
import io.mimi.sdk.core.UserProfileFlowBaseActivity;

/**
 * This activity shows the sound profile flow
 */
public class SoundProfileActivity extends UserProfileFlowBaseActivity {

    public Toolbar toolbar;
    public RelativeLayout webViewContainer;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_profile);
        toolbar = this.findViewById(R.id.wvToolBar);
        webViewContainer = this.findViewById(R.id.webView_container);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        toolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

        toolbar.setTitle(R.string.title_activity_sound_profile);
    }

    @Override
    public RelativeLayout m() {
        return this.webViewContainer;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // p is filled on the first Back press from the container's second-to-last child, so
            // this depends on the order in which children were added. With fewer than two
            // children, getChildAt returns null and p stays null.
            if (this.p == null) {
                RelativeLayout mainLayout = this.webViewContainer;
                if (mainLayout != null) {
                    this.p = (WebView) mainLayout.getChildAt(mainLayout.getChildCount() - 2);
                }
            }

            // When no web view was found or it has no history, Back closes the activity. Returning
            // true consumes the key in both cases.
            if (this.p != null && this.p.canGoBack()) {
                this.p.goBack();
            } else {
                finish();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
