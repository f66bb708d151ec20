/*
 * Gates the two vibration lengths, 30 ms and 333 ms, behind one shared enabled flag.
 */
package com.alravik.flickit;

public class Haptics {
  public static boolean enabled = true;

  public static void vibrateShort() {
    if (enabled) GameAssets.vibrator.vibrate(30);
  }

  public static void vibrateLong() {
    if (enabled) GameAssets.vibrator.vibrate(333);
  }
}
