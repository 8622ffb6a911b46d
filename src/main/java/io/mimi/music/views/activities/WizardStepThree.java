/*
 * Final wizard step: a year picker from 1907 to 2010, starting at 1980, turns the chosen birth
 * year into an age. Next stores the age, marks the wizard complete, reports the age to tracking,
 * applies personalization and opens MainActivity, while back returns to the previous step.
 */
package io.mimi.music.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.tracking.TrackingManager;

import java.util.Calendar;

public class WizardStepThree extends WizardActivity {

    private NumberPicker np;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_step_3);

        np = (NumberPicker) findViewById(R.id.yearPicker);
        np.setMaxValue(2010);
        np.setMinValue(1907);
        np.setValue(1980);
        // Without wrapping, scrolling stops at 1907 and 2010 instead of cycling around.
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });

        //back button
        TextView back = (TextView) findViewById(R.id.step3_back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //finish button
        TextView finish = (TextView) findViewById(R.id.step3_next_button);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedYear = np.getValue();

                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                // The age is the calendar year minus the picked year, ignoring the day of birth;
                // picking 1990 gives an age ten lower than picking 1980.
                int userAge = currentYear - selectedYear;

                MimiPreference.getInstance().setUserAge(userAge);
                MimiPreference.getInstance().setWizardCompleted(true);

                TrackingManager.getInstance().trackEOAgeScreenEvent(userAge);
                // applyPersonalization runs only after the age and the completed flag are stored.
                MimiMusicApplication.getInstance().applyPersonalization();

                startActivity(new Intent(WizardStepThree.this, MainActivity.class));
                // Only this step finishes here; the earlier steps check the completed flag in
                // onResume and finish when shown again.
                finish();
            }
        });
    }
}
