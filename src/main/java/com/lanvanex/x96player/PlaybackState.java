package com.lanvanex.x96player;

/** The current playback state. */
public enum PlaybackState {
  /**
   * Declaration order fixes each value's ordinal, so reordering changes ordinal() results.
   */
  STOPPED,
  PLAYING,
  PAUSED,
  BUFFERING,
}
