package io.mimi.sdk.player;

import android.content.Context;
import android.media.AudioManager;

import io.mimi.sdk.debug.DebugInfo;

public class MimiPlayer
  implements MimiPlayerInterface, AudioManager.OnAudioFocusChangeListener
{
  public static final int ERROR_DATASOURCE = 1;
  public static final int ERROR_PLAYING = 2;
  private AudioManager mAudioManager;
  private Context mContext;
  private AudioTrackPlayer mPlayer = AudioTrackPlayer.getInstance();
  // Set when playback is paused by a transient focus loss, so focus is kept and the gain resumes
  private boolean mPausedAF = false;
  
  public void setDataSource(Context context, String src)
  {
    this.mContext = context;
    setDataSource(src);
  }
  
  public void setDataSource(String src)
  {
    this.mPlayer.setDataSource(src);
  }
  
  public void prepare()
  {
    this.mPlayer.prepare();
  }
  
  public void start()
  {
    // mContext comes only from setDataSource(Context, String), so start() needs that call first.
    if (this.mAudioManager == null) {
      this.mAudioManager = ((AudioManager)this.mContext.getSystemService(Context.AUDIO_SERVICE));
    }
    if (this.mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
    {
      // Restores full volume because pause() mutes and ducking halves it.
      setVolume(1.0F);
      this.mPlayer.start();
      this.mPausedAF = false;
    }
  }
  
  public void pause()
  {
    setVolume(0.0F);
    this.mPlayer.pause();
    // A pause caused by transient focus loss keeps focus so the later gain can resume. The flag
    // then clears (the focus-loss branch sets it again for that gain).
    if ((!this.mPausedAF) && (this.mAudioManager != null)) {
      this.mAudioManager.abandonAudioFocus(this);
    }
    this.mPausedAF = false;
  }
  
  public void stop()
  {
    this.mPlayer.stop();
    // Stop always gives up focus, even after a transient-loss pause.
    if (this.mAudioManager != null) {
      this.mAudioManager.abandonAudioFocus(this);
    }
  }
  
  public void reset()
  {
    this.mPlayer.reset();
  }
  
  public void release()
  {
    this.mPlayer.release();
  }
  
  public int getCurrentPosition()
  {
    return this.mPlayer.getCurrentPosition();
  }
  
  public int getDuration()
  {
    return this.mPlayer.getDuration();
  }
  
  public void seekTo(int msec)
  {
    this.mPlayer.seekTo(msec);
  }
  
  public void seekTo(Double percent)
  {
    // Percent runs 0 to 100. For example, 25 with a 200000 ms duration seeks to 50000 ms. A null
    // percent throws.
    seekTo(Math.round(percent.floatValue() / 100.0F * getDuration()));
  }
  
  public void setLooping(boolean looping)
  {
    this.mPlayer.setLooping(looping);
  }
  
  public boolean isPlaying()
  {
    return this.mPlayer.isPlaying();
  }
  
  public void setVolume(float volume)
  {
    this.mPlayer.setVolume(volume);
  }
  
  public void setMimificationIntensity(int mimificationIntensity)
  {
    this.mPlayer.setMimificationIntensity(mimificationIntensity);
  }
  
  public int getMimificationIntensity()
  {
    return this.mPlayer.getMimificationIntensity();
  }
  
  public void setOnPreparedListener(OnPreparedListener listener)
  {
    this.mPlayer.setOnPreparedListener(listener);
  }
  
  public void setOnCompletionListener(OnCompletionListener listener)
  {
    this.mPlayer.setOnCompletionListener(listener);
  }
  
  public void setOnErrorListener(OnErrorListener listener)
  {
    this.mPlayer.setOnErrorListener(listener);
  }
  
  public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
  {
    this.mPlayer.setOnSeekCompleteListener(listener);
  }
  
  public void setOnProcessDebugListener(DebugInfo.OnProcessDebugListener listener)
  {
    this.mPlayer.setOnProcessDebugListener(listener);
  }
  
  public void onAudioFocusChange(int focusChange)
  {
    // A transient loss while not playing matches no branch and is ignored.
    if ((focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) && (isPlaying()))
    {
      // The flag is set before pause() so that pause() keeps audio focus, and again after it so
      // that the gain resumes.
      this.mPausedAF = true;
      pause();
      this.mPausedAF = true;
      return;
    }
    if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
    {
      // Only a pause by a transient loss resumes; a track that ended stays ended. start() requests
      // focus again, which is granted since focus was just gained.
      if (this.mPausedAF) {
        start();
      }
      setVolume(1.0F);
      return;
    }
    if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
    {
      stop();
      return;
    }
    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
    {
      // Ducking lowers to half volume. The next gain or start() sets 1.0 again.
      setVolume(0.5F);
      return;
    }
  }
  
  public static abstract interface OnPreparedListener
  {
    public abstract void onPrepared();
  }
  
  public static abstract interface OnCompletionListener
  {
    public abstract void onCompletion();
  }
  
  public static abstract interface OnErrorListener
  {
    public abstract void onError(int what);
  }
  
  public static abstract interface OnSeekCompleteListener
  {
    public abstract void onSeekComplete();
  }
}
