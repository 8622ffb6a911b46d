package io.mimi.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import io.mimi.music.services.MusicPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.TimeUnit;

/**
 * Does Android's part for the playback service under Robolectric, which only records bindService
 * and startService: creates the service, hands its binder to whoever binds it and delivers the
 * started intents to its onStartCommand.
 */
public class ServiceHost {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ServiceController<MusicPlayerService> mController;
    private int mStartId;

    public ServiceHost() {
        mController = Robolectric.buildService(MusicPlayerService.class).create();
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, MusicPlayerService.class),
                mController.get().onBind(new Intent(mApp, MusicPlayerService.class)));
    }

    public MusicPlayerService getService() {
        return mController.get();
    }

    /**
     * Runs the main looper half a second on and delivers the started intents, until none is left.
     */
    public void run() {
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            intent = shadowOf(mApp).getNextStartedService();
            if (intent != null && intent.getComponent() != null
                    && MusicPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                mController.withIntent(intent).startCommand(0, ++mStartId);
            }
        } while (intent != null);
    }

    public void destroy() {
        mController.destroy();
    }
}
