/*
 * Second wizard step, asking for the user's sex. Each of the three buttons highlights itself in
 * marine, resets the other two to light blue, saves its code to MimiPreference at once and marks a
 * choice as made, which also turns next light blue. Next reports the stored sex to tracking and
 * opens WizardStepThree only after a choice; back returns to step one. Once the wizard is complete
 * the screen finishes when resumed.
 */
package io.mimi.music.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.mimi.music.R;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.tracking.TrackingManager;

public class WizardStepTwo extends WizardActivity {

    /**
     * Codes stored through setUserSex: 0 for female, 1 for male, 2 for intersex.
     */
    private static final int FEMALE = 0;
    private static final int MALE = 1;
    private static final int INTERSEX = 2;

    private Button female;
    private Button male;
    private Button interSex;
    private TextView next;

    /**
     * Guards the next button; only the three choice handlers set it and nothing clears it.
     */
    private boolean sexChosen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_step_2);

        // female button
        female = (Button) findViewById(R.id.female_button);
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler uses male, interSex and next, which are assigned further down in
                // onCreate; this works because clicks arrive only after onCreate has assigned
                // them.
                female.setBackgroundColor(getResources().getColor(R.color.marine));
                male.setBackgroundColor(getResources().getColor(R.color.lightblue));
                interSex.setBackgroundColor(getResources().getColor(R.color.lightblue));
                next.setTextColor(getResources().getColor(R.color.lightblue));
                // The choice is written to preferences on tap, not on next, so a later tap
                // overwrites it.
                MimiPreference.getInstance().setUserSex(FEMALE);
                sexChosen = true;
            }
        });

        // Male button
        male = (Button) findViewById(R.id.male_button);
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female.setBackgroundColor(getResources().getColor(R.color.lightblue));
                male.setBackgroundColor(getResources().getColor(R.color.marine));
                interSex.setBackgroundColor(getResources().getColor(R.color.lightblue));
                next.setTextColor(getResources().getColor(R.color.lightblue));
                MimiPreference.getInstance().setUserSex(MALE);
                sexChosen = true;
            }
        });

        // InterSex button
        interSex = (Button) findViewById(R.id.intersex_button);
        interSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female.setBackgroundColor(getResources().getColor(R.color.lightblue));
                male.setBackgroundColor(getResources().getColor(R.color.lightblue));
                interSex.setBackgroundColor(getResources().getColor(R.color.marine));
                next.setTextColor(getResources().getColor(R.color.lightblue));
                MimiPreference.getInstance().setUserSex(INTERSEX);
                sexChosen = true;
            }
        });

        TextView back = (TextView) findViewById(R.id.step2_back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        next = (TextView) findViewById(R.id.step2_next_button);
        // Next starts in the scrollbar-background colour until a choice turns it light blue.
        next.setTextColor(getResources().getColor(R.color.scrollbar_background));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sexChosen) {
                    // Tracking gets the value read back from preferences, that is, the code of the
                    // last button tapped.
                    TrackingManager.getInstance().trackEOSexScreenEvent(MimiPreference.getInstance().getUserSex());
                    startActivity(new Intent(WizardStepTwo.this, WizardStepThree.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Step three marks the wizard complete, so returning here afterwards closes this screen.
        if (MimiPreference.getInstance().getWizardCompleted()) {
            finish();
        }
    }
}
