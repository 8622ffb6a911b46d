/*
 * First wizard screen; its button logs a tracking event and starts WizardStepTwo. A successful
 * login result marks the wizard complete, stores the returned user token and opens MainActivity.
 * The screen finishes itself on resume once the wizard is complete, and back closes every activity
 * of the task's affinity instead of returning.
 */
package io.mimi.music.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import io.mimi.music.R;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.tracking.TrackingManager;
import io.mimi.sdk.login.LoginActivity;

public class WizardStepOne extends WizardActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the login request acts; any other request or result leaves the wizard
        // state unchanged.
        if (requestCode == LoginActivity.REQUEST_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {

                MimiPreference.getInstance().setWizardCompleted(true);
                MimiPreference.getInstance().setUserToken(data.getStringExtra(LoginActivity.EXTRA_USER_TOKEN));

                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_step_1);

        Button createEarprint = (Button) findViewById(R.id.create_earprint_button);

        createEarprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEOFirstScreenEvent();
                startActivity(new Intent(WizardStepOne.this, WizardStepTwo.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Step three sets the completed flag, so coming back to this screen afterwards closes it.
        if (MimiPreference.getInstance().getWizardCompleted()) {
            finish();
        }
    }
}
