package io.mimi.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the program the way Android would, Robolectric doing the host's part. The
 * Application comes from the manifest, then the launcher activity starts; the main looper is run
 * past timed steps, and after each one the foreground activity and the texts on its screen are
 * printed and a PNG of it is written under target/start/. On this fresh install the splash screen
 * opens the main screen, which opens the wizard; the start taps through the wizard's three steps
 * (male, the preset birth year), which opens the main screen. Without storage access it shows its
 * permission layout; the user grants access to a library of two songs and the player shows; then My sounds from the
 * drawer.
 * Not part of the test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final long STEP_MS = 1500;

    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    private ServiceHost mServiceHost;
    private int mStep;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        // the install grants the manifest's normal permissions; storage is asked for at run time
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        mServiceHost = new ServiceHost();
        Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int i = 0; i < 4 && activity != null && !activity.getClass().getSimpleName().equals("WizardStepOne"); i++) {
            activity = step(activity, true);
        }
        activity = tap(activity, "create_earprint_button");
        activity = tap(activity, "male_button");
        activity = tap(activity, "step2_next_button");
        activity = tap(activity, "step3_next_button");
        if (activity == null) {
            return;
        }
        System.out.println("The library holds two songs; the user allows storage access.");
        FakeMediaStore.install();
        FakeMediaStore.addSong(1, "/sdcard/Music/morning.mp3", "Morning", "The Larks", "Daybreak", 1, 185000, "Pop");
        FakeMediaStore.addSong(2, "/sdcard/Music/evening.mp3", "Evening", "The Owls", "Nightfall", 2, 242000, "Jazz");
        activity = tap(activity, "txt_layout_permissions_grant");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        ActivityController<? extends Activity> main = mControllers.get(mControllers.size() - 1);
        main.pause();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        main.resume();
        step(activity, false);
        System.out.println("Drawer: My sounds");
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_my_sounds, 0);
        step(activity, false);
    }

    /**
     * Taps the view of that id, then runs the main looper one step.
     */
    private Activity tap(Activity activity, String id) throws Exception {
        if (activity == null) {
            return null;
        }
        System.out.println("Tap on " + id);
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        return step(activity, false);
    }

    /**
     * Runs the main looper one step (after as long a real wait, for timers, if asked) and shows the
     * foreground activity, opening the one that was started if any.
     */
    private Activity step(Activity activity, boolean wait) throws Exception {
        if (wait) {
            Thread.sleep(STEP_MS);
        }
        ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
        mServiceHost.run();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            return open(next);
        }
        show(activity);
        return activity;
    }

    /**
     * Starts the activity of the intent over the current one, which pauses and stops; a singleTask
     * activity that is already open gets the intent through onNewIntent and comes back instead.
     */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Activity not in the build yet: " + intent.getComponent().getClassName());
            return null;
        }
        ActivityController<? extends Activity> top = mControllers.isEmpty() ? null : mControllers.get(mControllers.size() - 1);
        ActivityController<? extends Activity> controller = null;
        if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityController<? extends Activity> open : mControllers) {
                if (open.get().getClass() == type && !open.get().isFinishing()) {
                    controller = open;
                }
            }
        }
        if (top != null && !top.get().isFinishing()) {
            top.pause().stop();
        }
        if (controller != null) {
            mControllers.remove(controller);
            controller.newIntent(intent).restart().resume();
        } else {
            controller = Robolectric.buildActivity(type, intent).setup();
        }
        mControllers.add(controller);
        ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
        mServiceHost.run();
        show(controller.get());
        return controller.get();
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("Step " + mStep + ": " + name + " " + texts);
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, "step" + mStep++ + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen: " + png.getPath());
    }

    private void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
