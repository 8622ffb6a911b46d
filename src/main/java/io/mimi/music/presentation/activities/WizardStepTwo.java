/*
 * Lets the user pick one of three sex options before the birth-year step. Each option button marks
 * itself selected, clears the other two, switches Next to its active colour and records a code: 1
 * for male, 2 for female, 3 for intersex. Next does nothing until one option has been chosen.
 * After that it reports the code to analytics and starts WizardStepThree with the code in the
 * "user_sex_gender" extra. On every resume the screen closes itself once preferences report the
 * wizard as completed.
 */
package io.mimi.music.presentation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.music.core.data.analytics.Analytics;
import app.music.core.models.datasource.AppPreferences;
import app.music.core.presentation.activities.BaseActivity;

import io.mimi.music.R;

public class WizardStepTwo extends BaseActivity
{
    public Button maleButton;
    public Button femaleButton;
    public Button intersexButton;

    public TextView nextButton;
    /**
     * -1 means no choice yet, but Next is gated by sexSelected rather than by this value.
     */
    public int selectedSex = -1;
    public boolean sexSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_step_2);

        femaleButton = findViewById(R.id.female_button);
        // These listeners use maleButton, intersexButton and nextButton, which are assigned
        // further down. This works because the lambdas run only on a click, after onCreate has set
        // every field.
        femaleButton.setOnClickListener(view -> {
            femaleButton.setSelected(true);
            maleButton.setSelected(false);
            intersexButton.setSelected(false);

            nextButton.setTextColor(b.g.b.a_2.a(getApplicationContext(), R.color.green_blue));
            selectedSex = 2;
            sexSelected = true;
        });

        maleButton = findViewById(R.id.male_button);
        maleButton.setOnClickListener(view -> {
            femaleButton.setSelected(false);
            maleButton.setSelected(true);
            intersexButton.setSelected(false);

            nextButton.setTextColor(b.g.b.a_2.a(getApplicationContext(), R.color.green_blue));
            selectedSex = 1;
            sexSelected = true;
        });

        intersexButton = findViewById(R.id.intersex_button);
        intersexButton.setOnClickListener(view -> {
            femaleButton.setSelected(false);
            maleButton.setSelected(false);
            intersexButton.setSelected(true);

            nextButton.setTextColor(b.g.b.a_2.a(getApplicationContext(), R.color.green_blue));
            selectedSex = 3;
            sexSelected = true;
        });

        TextView backButton = findViewById(R.id.step2_back_button);
        backButton.setOnClickListener(view -> {
            finish();
        });

        nextButton = findViewById(R.id.step2_next_button);
        // Next starts in the inactive colour; only a click on an option switches it to the active
        // one.
        nextButton.setTextColor(b.g.b.a_2.a(getApplicationContext(), R.color.scrollbar_background));

        nextButton.setOnClickListener(view -> {
            if (sexSelected) {
                Analytics.getInstance().setSex(selectedSex);

                Intent intent = new Intent(this, WizardStepThree.class);
                intent.putExtra("user_sex_gender", selectedSex);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The check runs on every resume, not only in onCreate, so returning to this screen after
        // the wizard is completed closes it at once.
        if (AppPreferences.getInstance().isWizardCompleted()) {
            finish();
        }
    }

}
