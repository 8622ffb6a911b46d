/*
 * Collects the user's birth year as the last wizard step, along with the sex code passed in the
 * "user_sex_gender" extra, which is 0 if the extra is absent. On Next, the year goes to analytics,
 * and the year and sex code go to the user manager. The main screen then starts, the
 * wizard-completed flag is saved to preferences, and this screen closes.
 */
package io.mimi.music.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.music.core.data.analytics.Analytics;
import app.music.core.models.datasource.AppPreferences;
import app.music.core.presentation.activities.BaseActivity;

import io.mimi.music.R;
import io.mimi.sdk.core.UserManager;

 public class WizardStepThree extends BaseActivity {

    public NumberPicker yearPicker;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_step_3);

        int sexSelected = getIntent().getIntExtra("user_sex_gender", 0);
        yearPicker = (NumberPicker) findViewById(R.id.yearPicker);

        // Allows the years 1907 to 2010 inclusive, with 1980 preselected. Wrapping is off, so
        // scrolling stops at either end instead of jumping from 2010 back to 1907.
        yearPicker.setMaxValue(2010);
        yearPicker.setMinValue(1907);
        yearPicker.setValue(1980);
        yearPicker.setWrapSelectorWheel(false);

        yearPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {});

        TextView backButton = findViewById(R.id.step3_back_button);
        backButton.setOnClickListener(view -> {
            finish();
        });

        TextView nextButton = findViewById(R.id.step3_next_button);
        nextButton.setOnClickListener(view -> {
            // Both calls read the picker when Next is clicked, so the year stored is the one
            // showing at that moment, not one saved when the picker changed.
            Analytics.getInstance().setBirthYear(yearPicker.getValue());
            UserManager.a().a(yearPicker.getValue(), sexSelected);

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            AppPreferences.getInstance().preferences.edit().putBoolean("io.mimi.music.models.datasource.MimiPreference.KEY_WIZARD_COMPLETED", true).apply();
            finish();
        });
    }
}
