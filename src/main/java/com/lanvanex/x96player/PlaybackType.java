/*
 * Playback kinds: PODCAST gets scrubbing and seeking, STREAM only play, pause and stop.
 */
package com.lanvanex.x96player;

public enum PlaybackType {
    STREAM, PODCAST
}
