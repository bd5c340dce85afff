/*
 * Immutable title, description and url of one podcast episode, passed through a Parcel so a saved
 * list can be restored.
 */
package com.lanvanex.x96player;

import android.os.Parcel;
import android.os.Parcelable;

/** Holds podcast data. */
final class PodcastItem implements Parcelable {
  public static final Creator<PodcastItem> CREATOR =
      new Creator<PodcastItem>() {
        @Override
        public PodcastItem createFromParcel(Parcel p) {
          // Fields are read in the order writeToParcel writes them, title, description, url;
          // reordering either side swaps values.
          return new PodcastItem(p.readString(), p.readString(), p.readString());
        }

        @Override
        public PodcastItem[] newArray(int size) {
          return new PodcastItem[size];
        }
      };
  public final String title;
  public final String description;
  public final String url;

  /** Constructs an instance with only title and description. */
  PodcastItem(final String title, final String description) {
    // An empty url marks a row with nothing to play, such as the no-podcasts placeholder.
    this(title, description, "");
  }

  PodcastItem(final String title, final String description, final String url) {
    this.title = title;
    this.description = description;
    this.url = url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.title);
    parcel.writeString(this.description);
    parcel.writeString(this.url);
  }
}
