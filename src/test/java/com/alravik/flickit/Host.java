/*
 * Reads the input file line by line and turns each line into a call on one drawn Phone, so
 * touches, taps, keys, waits and screenshots happen in file order on the same running game. When
 * the file ends it closes the phone, which stops the loop and rethrows any failure the loop hit.
 */
package com.alravik.flickit;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): plays the game as a phone would, from the input file named by
 * -Dinput. Lines: "down x y", "move x y", "up x y", "tap x y", "key MENU|BACK|code", "wait ms",
 * "png path"; '#' starts a comment. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
	@Test
	public void play() throws Exception {
		Phone phone = new Phone(true);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("input")))) {
			// Strips the '#' comment and the spaces around it. A blank or comment-only line splits
			// to a single empty word, which the "" case skips.
			String[] word = line.replaceAll("#.*", "").trim().split("\\s+");
			switch (word[0]) {
			case "down": phone.touch(MotionEvent.ACTION_DOWN, num(word[1]), num(word[2])); break;
			case "move": phone.touch(MotionEvent.ACTION_MOVE, num(word[1]), num(word[2])); break;
			case "up": phone.touch(MotionEvent.ACTION_UP, num(word[1]), num(word[2])); break;
			case "tap": phone.tap(num(word[1]), num(word[2])); break;
			// A word of digits is used as the key code itself. Otherwise a name such as MENU is
			// looked up as KEYCODE_MENU.
			case "key": phone.key(word[1].matches("\\d+") ? Integer.parseInt(word[1])
					: KeyEvent.keyCodeFromString("KEYCODE_" + word[1])); break;
			case "wait": phone.run(Long.parseLong(word[1])); break;
			case "png":
				// Makes the folders of the png path first, since opening the FileOutputStream
				// needs them to exist.
				new File(word[1]).getAbsoluteFile().getParentFile().mkdirs();
				phone.savePng(word[1]);
				System.out.println("wrote " + word[1]);
				break;
			case "": break;
			default: throw new IllegalArgumentException("unknown input line: " + line);
			}
		}
		phone.close();
	}

	private static float num(String word) {
		return Float.parseFloat(word);
	}
}
