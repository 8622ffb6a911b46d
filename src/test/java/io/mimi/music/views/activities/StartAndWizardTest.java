package io.mimi.music.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;

import io.mimi.music.R;
import io.mimi.music.models.datasource.MimiPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartAndWizardTest {

    private static <T extends Activity> T next(Activity activity, Class<T> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void splashOpensTheMainScreenWhichOpensTheWizardOnAFreshInstall() throws Exception {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);

        next(main, WizardStepOne.class);
    }

    @Test
    public void theWizardStoresSexAndAgeAndOpensTheMainScreen() {
        WizardStepOne one = Robolectric.setupActivity(WizardStepOne.class);
        one.findViewById(R.id.create_earprint_button).performClick();
        WizardStepTwo two = next(one, WizardStepTwo.class);
        two.findViewById(R.id.step2_next_button).performClick();
        assertNull(shadowOf(two).getNextStartedActivity());
        two.findViewById(R.id.male_button).performClick();
        assertEquals(1, MimiPreference.getInstance().getUserSex());
        two.findViewById(R.id.step2_next_button).performClick();
        WizardStepThree three = next(two, WizardStepThree.class);
        ((NumberPicker) three.findViewById(R.id.yearPicker)).setValue(1990);
        assertFalse(MimiPreference.getInstance().getWizardCompleted());

        three.findViewById(R.id.step3_next_button).performClick();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, MimiPreference.getInstance().getUserAge());
        assertTrue(MimiPreference.getInstance().getWizardCompleted());
        assertTrue(three.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(three).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnStepOneLeavesTheApp() {
        WizardStepOne one = Robolectric.setupActivity(WizardStepOne.class);
        one.onBackPressed();
        assertTrue(one.isFinishing());
    }
}
