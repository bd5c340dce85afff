/*
 * Collects podcast episodes from an RSS stream through SAX callbacks. startElement opens a text
 * buffer for title and description and records an enclosure's url attribute, characters fills the
 * open buffer, and endElement stores the buffered text and, at each item's end, adds an episode
 * when it has a title and url. Fields carry this state between callbacks and items keeps growing,
 * so each instance suits one parse.
 */
package com.lanvanex.x96player;

import android.text.Html;
import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** SAX parser for parsing RSS feeds. */
final class PodcastsRssParser extends DefaultHandler {
  private static final String LOG_TAG = Strings.identity("PodcastsRssParser");

  private final ArrayList<PodcastItem> items = new ArrayList<>();
  private StringBuilder textBuffer;
  private String currentTitle;
  private String currentDescription;
  private String currentUrl;

  public ArrayList<PodcastItem> parse(InputStream in) {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      SAXParser parser = factory.newSAXParser();
      XMLReader xmlreader = parser.getXMLReader();
      // External entities resolve to empty content.
      xmlreader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      xmlreader.setContentHandler(this);
      InputSource inputSource = new InputSource(in);
      xmlreader.parse(inputSource);
    } catch (Exception e) {
      Log.e(LOG_TAG, "Exception occured while parsing RSS feed", e);
    }

    return this.items;
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    // Text outside title and description finds no buffer and is dropped.
    if (this.textBuffer != null) {
      this.textBuffer.append(ch, start, length);
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    if (localName.equalsIgnoreCase("item")) {
      // An item with title Ep 1 and an enclosure url but no description is kept with description
      // ""; one without an enclosure is skipped.
      if (this.currentTitle == null
          || this.currentTitle.length() == 0
          || this.currentUrl == null
          || this.currentUrl.length() == 0) {
        // Skip if no title/url.
        //
      } else {
        this.items.add(
            new PodcastItem(
                this.currentTitle,
                this.currentDescription != null ? this.currentDescription : "",
                this.currentUrl));
      }

      // Reset so the next item can't inherit this one's values.
      this.currentTitle = null;
      this.currentDescription = null;
      this.currentUrl = null;
    } else if (localName.equalsIgnoreCase("title")) {
      this.currentTitle = this.textBuffer.toString().trim();
      this.textBuffer = null;
    } else if (localName.equalsIgnoreCase("description")) {
      // fromHtml drops markup and decodes entities; no-break spaces become plain spaces because
      // trim() strips only characters up to U+0020.
      this.currentDescription =
          Html.fromHtml(this.textBuffer.toString())
              .toString()
              .replace("\u00A0", " ")
              .trim(); // nbsp
      this.textBuffer = null;
    }
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    if (localName.equalsIgnoreCase("title") || localName.equalsIgnoreCase("description")) {
      this.textBuffer = new StringBuilder();
    } else if (localName.equalsIgnoreCase("enclosure")) {
      this.currentUrl = attributes.getValue("url").trim();
    }
  }
}
