/*
 * Walks the first-run flow. The splash screen hands over to the main screen, which on a fresh
 * install starts the first wizard step. The wizard steps are then clicked through, checking that
 * sex and age land in MimiPreference and that the age is reported once through the tracking
 * manager's people object. The helper next reads the intent that one activity started, checks its
 * target class and builds that activity from the same intent, so each screen is reached the way
 * the app reaches it.
 */
package io.mimi.music.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.mimi.music.R;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.tracking.TrackingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAndWizardTest {

    /**
     * Consumes the next started intent, so a second call on the same activity sees the one after
     * it. If nothing was started, the intent is null and getComponent throws.
     */
    private static <T extends Activity> T next(Activity activity, Class<T> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void splashOpensTheMainScreenWhichOpensTheWizardOnAFreshInstall() throws Exception {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Setup alone must not start anything, because the splash hands over later. The loop polls
        // up to 100 times at 50 ms, about five seconds, for the activity to finish.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);

        next(main, WizardStepOne.class);
    }

    @Test
    public void theWizardStoresSexAndAgeAndOpensTheMainScreen() throws Exception {
        WizardStepOne one = Robolectric.setupActivity(WizardStepOne.class);
        one.findViewById(R.id.create_earprint_button).performClick();
        WizardStepTwo two = next(one, WizardStepTwo.class);
        two.findViewById(R.id.step2_next_button).performClick();
        // Pressing next before a sex is chosen starts no activity.
        assertNull(shadowOf(two).getNextStartedActivity());
        two.findViewById(R.id.male_button).performClick();
        // Choosing male stores the value 1.
        assertEquals(1, MimiPreference.getInstance().getUserSex());
        two.findViewById(R.id.step2_next_button).performClick();
        WizardStepThree three = next(two, WizardStepThree.class);
        ((NumberPicker) three.findViewById(R.id.yearPicker)).setValue(1990);
        assertFalse(MimiPreference.getInstance().getWizardCompleted());
        List<String> people = new ArrayList<>();
        Field field = TrackingManager.class.getDeclaredField("people");
        field.setAccessible(true);
        // Swaps the private people field for a dynamic proxy of MixpanelAPI.People. The proxy
        // records each call as "method key=value" and returns null, so tracking calls stay inside
        // the test and can be compared. It reads args[0] and args[1], so it expects calls with at
        // least two arguments.
        field.set(TrackingManager.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MixpanelAPI.People.class}, (proxy, method, args) -> {
                    people.add(method.getName() + " " + args[0] + "=" + args[1]);
                    return null;
                }));

        three.findViewById(R.id.step3_next_button).performClick();
        // The expected age is the current calendar year minus the year picked on the picker.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        assertEquals(age, MimiPreference.getInstance().getUserAge());
        assertEquals(List.of("set user_age=" + age), people);
        assertTrue(MimiPreference.getInstance().getWizardCompleted());
        // Completing the wizard finishes step three and starts the main screen again.
        assertTrue(three.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(three).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnStepOneLeavesTheApp() {
        WizardStepOne one = Robolectric.setupActivity(WizardStepOne.class);
        // Back on the first step finishes it, so the app is left rather than returning elsewhere.
        one.onBackPressed();
        assertTrue(one.isFinishing());
    }
}
