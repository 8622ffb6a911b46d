/*
 * Declares the package-private playback contract MimiPlayer implements: source setup, transport
 * control, seeking, volume, mimification intensity and listener registration, each forwarded by
 * MimiPlayer to its AudioTrackPlayer instance.
 */
package io.mimi.sdk.player;

import io.mimi.sdk.debug.DebugInfo;

interface MimiPlayerInterface
{
  void setDataSource(String src);
  
  void prepare();
  
  void start();
  
  void pause();
  
  void stop();
  
  void reset();
  
  void release();
  
  int getCurrentPosition();
  
  int getDuration();
  
  /**
   * Takes milliseconds; MimiPlayer's percentage overload rounds that percent of getDuration() into
   * this.
   */
  void seekTo(int msec);
  
  void setLooping(boolean looping);
  
  boolean isPlaying();
  
  /**
   * MimiPlayer passes 0.0 on pause, 0.5 when ducking and 1.0 on start or focus gain.
   */
  void setVolume(float volume);
  
  void setMimificationIntensity(int mimificationIntensity);
  
  int getMimificationIntensity();
  
  void setOnPreparedListener(MimiPlayer.OnPreparedListener listener);
  
  void setOnCompletionListener(MimiPlayer.OnCompletionListener listener);
  
  void setOnErrorListener(MimiPlayer.OnErrorListener listener);
  
  void setOnSeekCompleteListener(MimiPlayer.OnSeekCompleteListener listener);
  
  void setOnProcessDebugListener(DebugInfo.OnProcessDebugListener listener);
}
