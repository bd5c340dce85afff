package com.lanvanex.x96player;

/** Holds one entry of a stream's recent songs. */
final class RecentSong {
  public final String artist;
  public final String title;
  public final String album;
  public final int playedAt;

  RecentSong(final String artist, final String title, final String album, final int playedAt) {
    this.artist = artist;
    this.title = title;
    this.album = album;
    this.playedAt = playedAt;
  }
}
