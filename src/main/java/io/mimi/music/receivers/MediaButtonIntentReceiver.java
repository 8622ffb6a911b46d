/*
 * Turns media broadcasts into MusicPlayerService commands: the audio-becoming-noisy action becomes
 * a pause, and a headset-hook or play/pause key press becomes a play/pause toggle; other keys and
 * key-up events start nothing.
 */
package io.mimi.music.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import io.mimi.music.services.MusicPlayerService;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i;
        // The noisy broadcast carries no key event; since the noisy check comes first, the event
        // is only read for other actions.
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())){
            i = new Intent(context, MusicPlayerService.class);
            i.setAction("action_service_pause");
            context.startService(i);
        } else if((event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK ||
                event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                && event.getAction() == KeyEvent.ACTION_DOWN){
            // Only the key-down event toggles, so one press that delivers both down and up toggles
            // once.
            i = new Intent(context, MusicPlayerService.class);
            i.setAction("action_service_toggle_play_pause");
            context.startService(i);
        }
    }
}
