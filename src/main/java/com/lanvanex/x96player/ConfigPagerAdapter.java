/*
 * Turns config entries of the form title;kind;arguments into pager pages. a(int) builds a message,
 * podcast or stream fragment from the entry at a position, and the other overrides give the count,
 * an id and a title from the same array. playFirstStream reads the same entries to start the first
 * stream directly.
 */
package com.lanvanex.x96player;

import java.util.Arrays;

final class ConfigPagerAdapter extends android.support.v4.a.q {
  private final String[] entries;

  ConfigPagerAdapter(android.support.v4.a.m fm, String[] entries) {
    super(fm);
    this.entries = entries;
  }

  @Override
  public android.support.v4.a.h a(int position) {
    if (position < 0 || position >= this.entries.length) {
      return null;
    }
    // "Jazz;stream;A;B" splits into title Jazz, kind stream and arguments A and B; any other kind
    // yields null.
    final String[] parts = this.entries[position].split(";");
    switch (parts[1]) {
      case "message":
        return MessageFragment.newInstance(Arrays.copyOfRange(parts, 2, parts.length));
      case "podcast":
        return PodcastFragment.newInstance(parts[0], parts[2]);
      case "stream":
        return StreamFragment.newInstance(parts[0], parts[2], parts.length > 3 ? parts[3] : null);
      default:
        return null;
    }
  }

  void playFirstStream(MusicService musicService) {
    for (final String entry : this.entries) {
      final String[] parts = entry.split(";");
      if (parts.length >= 3 && parts[1].equals("stream")) {
        musicService.play(parts[0], null, PlaybackType.STREAM, parts[2], false);
        break;
      }
    }
  }

  @Override
  public int b() {
    return this.entries.length;
  }

  @Override
  public long b(int position) {
    // Ids follow the entry text's hash, so an entry keeps its id when it moves and gets a new one
    // when its text changes.
    return position < 0 || position >= this.entries.length
        ? 0
        : this.entries[position].hashCode();
  }

  @Override
  public CharSequence c(int position) {
    return getEntryTitle(position);
  }

  public String getEntryTitle(int position) {
    return position < 0 || position >= this.entries.length
        ? null
        : this.entries[position].split(";")[0];
  }
}
