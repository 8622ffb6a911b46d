package io.mimi.sdk.player;

class AudioTrackPlayer$9
  implements Runnable
{
  final AudioTrackPlayer player;
  
  AudioTrackPlayer$9(AudioTrackPlayer player)
  {
    this.player = player;
  }
  
  public void run()
  {
    // Any exception thrown by the debug listener is swallowed here.
    try
    {
      this.player.mDebugInfoListener.onProcessDebug(this.player.mDebugInfo);
      return;
    }
    catch (Exception ignored) {}
  }
}
