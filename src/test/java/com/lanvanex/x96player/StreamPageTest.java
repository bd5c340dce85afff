/*
 * Drives the app against the local Station server to check the stream page: rows for the station's
 * recent songs, a tap that starts stream playback fetching only /stream.wav, an empty page for a
 * stream given only its address, and malformed /recent.json entries skipped or defaulted.
 */
package com.lanvanex.x96player;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class StreamPageTest extends AppTest {
  private MainActivity showStreamPage() throws Exception {
    MainActivity activity = launchStation().get();
    showPage(activity, 2, 2);
    return activity;
  }

  @Test
  public void streamPageListsRecentSongsAndATapPlaysTheStream() throws Exception {
    MainActivity activity = showStreamPage();
    assertEquals(Arrays.asList("Night Drive|The Harbour Lights", "Paper Moons|Mira Solen"),
        rows(activity));

    until(() -> activity.musicService != null);
    // Cleared once the service is bound, so the check below sees only what the tap fetched.
    station.requests.clear();
    ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
    // The tapped row is the second song, yet what plays is the stream.
    until(() -> Start.service.getState() == PlaybackState.PLAYING);
    assertEquals(PlaybackType.STREAM, Start.service.getPlaybackType());
    assertEquals(Arrays.asList("/stream.wav"), station.requests);
  }

  @Test
  public void aStreamWithoutRecentSongsGetsAnEmptyPage() throws Exception {
    MainActivity activity =
        launch("{\"fragments\": [\"Live;stream;" + station.url("/stream.wav") + "\"]}").get();
    Start.run(500);
    assertEquals(Arrays.asList("Live"), titles(activity));
    assertEquals(0, rows(activity).size());
  }

  @Test
  public void songsThatAreNotArraysAreSkippedAndMissingFieldsEmpty() throws Exception {
    // Four entries, two of them arrays, so two rows; an array reads artist, title, time, album, so
    // ["A", "T", 7, "Al"] gives playedAt 7 and album Al.
    station.answers.put("/recent.json", "[[\"Solo\"], 5, \"x\", [\"A\", \"T\", 7, \"Al\"]]");
    ListView list = showStreamPage().findViewById(android.R.id.list);
    assertEquals(2, list.getAdapter().getCount());
    RecentSong partial = (RecentSong) list.getAdapter().getItem(0);
    assertEquals(Arrays.asList("Solo", "", "", 0),
        Arrays.asList(partial.artist, partial.title, partial.album, partial.playedAt));
    RecentSong full = (RecentSong) list.getAdapter().getItem(1);
    assertEquals(Arrays.asList("A", "T", "Al", 7),
        Arrays.asList(full.artist, full.title, full.album, full.playedAt));
  }
}
