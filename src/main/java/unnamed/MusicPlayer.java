/*
 * Plays MIDI resources through one MMAPI Player at a time. playTrack closes the player if it is
 * still marked as playing, then builds a new one from the resource bytes. enabled gates all
 * playback, and disabling it stops and closes the current player.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener
{
  private Player player;

  public boolean enabled = true;

  private boolean playing;

  public final void setEnabled(boolean state)
  {
    this.enabled = state;
    if (!this.enabled)
    {
      stopAllPlayback();
    }
  }

  public final void playTrack(int resourceId, int loopCount)
  {
    if (!this.enabled)
    {
      return;
    }
    // -1 is treated as no track.
    if (resourceId == -1)
    {
      return;
    }
    stopPlayback();
    // playing is set before the player starts, so it stays true even if creating the player fails;
    // stopPlayback copes because it also checks for a null player.
    this.playing = true;
    startMidi(resourceId, loopCount);
  }

  public final void closeIfIdle()
  {
    if (this.player != null && !this.playing)
    {
      closePlayer();
    }
  }

  public final void stopPlayback()
  {
    if ((this.player != null) && (this.playing))
    {
      closePlayer();
    }
    this.playing = false;
  }

  public final void stopAllPlayback()
  {
    stopPlayback();
    closeIfIdle();
  }

  public final void playerUpdate(Player p, String event, Object eventData)
  {
  }

  private void startMidi(int resourceId, int loopCount)
  {
    try
    {
      byte[] trackData = ResourceReader.readResource(resourceId);
      player = Manager.createPlayer(new ByteArrayInputStream(trackData), "audio/midi");
      player.addPlayerListener(this);
      // In MMAPI a loop count of -1 repeats the track without end.
      player.setLoopCount(loopCount);
      player.start();
    }
    catch (Exception ex)
    {
    }
  }

  private void closePlayer()
  {
    try
    {
      player.close();
    }
    catch (Exception ignore)
    {
    }
    player = null;
  }
}
