/*
 * Feeds PodcastsRssParser small RSS texts and checks which items it keeps and how it cleans their
 * title, URL and description.
 */
package com.lanvanex.x96player;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

public class PodcastsRssParserTest extends AppTest {
  private static ArrayList<PodcastItem> parse(String items) {
    // Prefixes the rss, channel and feed title; each test supplies the items and any closing tags.
    return new PodcastsRssParser().parse(new ByteArrayInputStream(
        ("<rss><channel><title>Feed</title>" + items).getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void itemsLackingTitleOrEnclosureAreSkipped() {
    // Only the first item has both a title and an enclosure, so the other two are dropped.
    ArrayList<PodcastItem> items = parse(
        "<item><title> Kept </title><enclosure url=' http://a/3 '/></item>"
            + "<item><description>no title</description><enclosure url='http://a/1'/></item>"
            + "<item><title>No enclosure</title></item>"
            + "</channel></rss>");
    assertEquals(1, items.size());
    // Surrounding spaces are trimmed from the title and URL, and a missing description becomes the
    // empty string.
    assertEquals("Kept", items.get(0).title);
    assertEquals("", items.get(0).description);
    assertEquals("http://a/3", items.get(0).url);
  }

  @Test
  public void descriptionsLoseHtmlAndNoBreakSpaces() {
    ArrayList<PodcastItem> items = parse("<item><title>T</title>"
        + "<description>&lt;p&gt;&lt;b&gt;Big&lt;/b&gt;&amp;nbsp;news&lt;/p&gt;\u00a0</description>"
        + "<enclosure url='http://a/1'/></item></channel></rss>");
    assertEquals("Big news", items.get(0).description);
  }

  @Test
  public void aBrokenFeedKeepsTheItemsReadSoFar() {
    ArrayList<PodcastItem> items = parse(
        "<item><title>One</title><enclosure url='http://a/1'/></item><item><title>Two</tit");
    assertEquals(1, items.size());
    assertEquals("One", items.get(0).title);
  }
}
