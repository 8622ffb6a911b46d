package io.mimi.sdk.player;

class AudioTrackPlayer$11
  implements Runnable
{
  final AudioTrackPlayer player;
  
  /**
   * Forwards playback completion to the player's completion listener when run.
   */
  AudioTrackPlayer$11(AudioTrackPlayer player)
  {
    this.player = player;
  }
  
  public void run()
  {
    this.player.mCompletionListener.onCompletion();
  }
}
