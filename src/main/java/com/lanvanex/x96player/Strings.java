package com.lanvanex.x96player;

/** Returns the given string unchanged. */
final class Strings {
  /**
   * Returns its argument as is; used to build log tags.
   */
  static String identity(String s) {
    return s;
  }
}
