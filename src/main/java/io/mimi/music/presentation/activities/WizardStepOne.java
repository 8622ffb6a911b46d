/*
 * First onboarding screen. The logo opens an information site in a browser, and the button logs a
 * start event and opens WizardStepTwo. Back finishes this activity together with those below it
 * that share its affinity. A result with request code 1001 and RESULT_OK stores two preference
 * flags, opens MainActivity and finishes. onResume finishes this screen whenever the wizard is
 * already marked complete.
 */
package io.mimi.music.presentation.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import player.app.core.tracking.analytics.Analytics;
import player.app.core.data.source.AppPreferences;
import player.app.core.ui.base.WizardActivity;

import io.mimi.music.R;

/**
 * This class implements the first wizard step, from which the user
 * starts creating a profile
 */
public class WizardStepOne extends WizardActivity {

    /**
     * Logo layout, opens the information site when clicked
     */
    public RelativeLayout logoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_step_1);
        ImageView logoImage = this.findViewById(R.id.barmer_logo_image);
        // Logo
        Drawable drawable = logoImage.getDrawable();
        drawable.setTint(ContextCompat.getColor(this, R.color.haem_white));

        this.logoLayout = this.findViewById(R.id.barmer_logo_layout);
        // Method references bind both listeners to private handlers. Each handler takes the
        // clicked view and ignores it.
        this.logoLayout.setOnClickListener(this::openInfoSite);

        Button button = this.findViewById(R.id.create_earprint_button);
        button.setOnClickListener(this::generateEarPrint);
    }

    private void openInfoSite(View it) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.insurer.example/gesundheit/themenschwerpunkte/hoer-special/initiative-gutes-hoeren-100120"));
        startActivity(browserIntent);
    }

    private void generateEarPrint(View it) {
        Analytics.getInstance().trackEvent("EO_Start_Basic_Profile");
        Intent intent = new Intent(this, WizardStepTwo.class);
        startActivity(intent);
    }

    public void onBackPressed() {
        this.finishAffinity();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1001 with RESULT_OK counts. Any other code, or a cancelled result,
        // leaves the preferences unchanged and keeps this screen open.
        if (requestCode == 1001 && resultCode==RESULT_OK) {

            // Each flag is written with its own apply. apply updates the in-memory preferences at
            // once and writes to disk in the background.
            AppPreferences.getInstance().preferences.edit()
                    .putBoolean("io.mimi.music.models.datasource.MimiPreference.KEY_WIZARD_COMPLETED", true).apply();

            AppPreferences.getInstance().preferences.edit()
                    .putBoolean("io.mimi.music.utils.MimiPreference.KEY_USE_PROFILE", true).apply();

            this.startActivity((new Intent(this, MainActivity.class)));

            finish();
        }

    }

    public void onResume() {
        super.onResume();

        // Checked on every resume, so once the wizard is marked complete this screen closes itself
        // instead of showing.
        if (AppPreferences.getInstance().isWizardCompleted()) {
            finish();
        }

    }
}
