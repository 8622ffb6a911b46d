package io.mimi.sdk.player;

class AudioTrackPlayer$10
  implements Runnable
{
  final AudioTrackPlayer player;
  
  AudioTrackPlayer$10(AudioTrackPlayer player)
  {
    this.player = player;
  }
  
  public void run()
  {
    this.player.mErrorListener.onError(2);
  }
}
