/*
 * Checks the power-up rules on the shared objects that Phone.still() sets up in Globals, with no
 * loop running. The balls and the power-up are reset before each test. ready() fills the meter and
 * then forces which power-up it holds, so activate() runs a chosen effect. randoms() replaces
 * Mole's static random table so the choice between heal and the other power-ups can be predicted.
 * Effects are ended by calling update with a long time step.
 */
package com.alravik.flickit;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the power-ups: Mole's sequence, thresholds, low-shot heal and what each one does. */
@RunWith(RobolectricTestRunner.class)
public class PowerUpTest {
	Mole mole;
	TrailManager game;

	@Before
	public void setUp() {
		Phone.still();
		// The balls in Globals are shared with the power-up, so shot counts set here are what it
		// sees.
		game = Globals.balls;
		game.reset();
		mole = Globals.powerUp;
		mole.reset();
	}

	@After
	public void tearDown() {
		GameAssets.release();
	}

	void ready(int variant) {
		// Judging by the threshold test below, a tick adds 1 + combo / 3, so a combo of 99 adds 34
		// and the power-up is ready at once at any difficulty. The variant is then overwritten.
		mole.addTick(99);
		Phone.set(mole, "variant", variant);
	}

	void randoms(float value) {
		float[] randoms = new float[200];
		Arrays.fill(randoms, value);
		// Fills all 200 entries with one value, so every draw gives it whatever the read position.
		Phone.set(Mole.class, "randoms", randoms);
	}

	@Test
	public void sequenceIsShuffledGroupsOfTheFourPowerUps() {
		int[] sequence = (int[]) Phone.get(Mole.class, "sequence");
		assertEquals(200, sequence.length);
		for (int i = 0; i < 200; i += 4) {
			int[] group = Arrays.copyOfRange(sequence, i, i + 4);
			Arrays.sort(group);
			assertArrayEquals(new int[] { 1, 2, 3, 4 }, group);
		}
	}

	@Test
	public void meterFillsByTicksAndCombosToTheDifficultysThreshold() {
		// Each pair is {difficulty, ticks needed}: 26, 28 and 30 plain ticks.
		for (int[] sizes : new int[][] { { 0, 26 }, { 1, 28 }, { 2, 30 } }) {
			mole.reset();
			mole.setDifficulty(sizes[0], 1);
			for (int i = 1; i < sizes[1]; i++)
				mole.addTick(0);
			assertEquals(0, mole.state);
			mole.addTick(0);
			assertEquals("ready after " + sizes[1], 3, mole.state);
		}
		mole.reset();
		mole.setDifficulty(1, 1);
		// At difficulty 1 each tick with combo 7 adds 3, so nine ticks make 27, still under 28,
		// and the tenth makes 30.
		for (int i = 0; i < 9; i++)
			mole.addTick(7); // each adds 1 + 7 / 3
		assertEquals(0, mole.state);
		mole.addTick(7);
		assertEquals(3, mole.state);
	}

	@Test
	public void lowShotsMakeAHealLikely() {
		// A draw of 0.6 gives a heal with one shot left, but not with three. A draw of 0.5 gives a
		// heal even with three shots, since shotsLeft is still 3 after the reset.
		randoms(0.6f);
		game.shotsLeft = 1;
		mole.addTick(99);
		assertEquals(0, Phone.get(mole, "variant"));
		mole.reset();
		randoms(0.6f);
		game.shotsLeft = 3;
		mole.addTick(99);
		assertNotEquals(0, Phone.get(mole, "variant"));
		mole.reset();
		randoms(0.5f);
		mole.addTick(99);
		assertEquals(0, Phone.get(mole, "variant"));
		mole.reset();
		randoms(0.6f);
		// Starts reading from the last of the 200 entries, so the two draws in the loop go past
		// the end of the table.
		Phone.set(Mole.class, "randomIndex", 199);
		for (int i = 0; i < 2; i++) {
			mole.state = 0;
			mole.addTick(99);
			assertNotEquals(0, Phone.get(mole, "variant"));
		}
	}

	@Test
	public void healRestoresShotsAndSlowTimeWarns() {
		game.shotsLeft = 2;
		ready(0);
		mole.activate();
		// Healing from 2 shots leaves 6.
		assertEquals(6, game.shotsLeft);
		mole.reset();
		ready(1);
		mole.activate();
		assertTrue(mole.isSlowTime());
		// 7200 ms in one step ends slow time and returns the meter to state 0.
		mole.update(0, 7200);
		assertEquals("ends after its time", 0, mole.state);
		assertFalse(mole.isSlowTime());
	}

	@Test
	public void fastBallsPauseTheBallsUntilItEnds() {
		ready(2);
		mole.activate();
		assertEquals(true, Phone.get(game.trails[0], "fast"));
		// While fast, a ball's friction is its fastFriction value.
		assertEquals(game.trails[0].fastFriction, game.trails[0].friction, 0);
		mole.update(0, 6300);
		assertEquals(false, Phone.get(game.trails[0], "fast"));
	}

	@Test
	public void threeBallsFanOutAndGoBackToOne() {
		ready(3);
		mole.activate();
		assertEquals(3, game.activeCount);
		mole.update(0, 7800);
		assertEquals(1, game.activeCount);
	}

	@Test
	public void tapTheBlocksHitsBlocksAfterTheFirstTap() {
		// Lays out a row of blocks from the script. One update of 10 ms puts them in place before
		// the third block is read.
		new LevelScript().playScript("11111");
		Globals.blocks.update(0, 10);
		Creature block = ((Creature[]) Phone.get(Globals.blocks, "blocks"))[2];
		ready(4);
		mole.activate();
		assertTrue(mole.isSpecial());
		float x = block.posX + 30, y = block.posY + 30;
		mole.tap(x, y);
		// Right after activation, the first tap hits nothing.
		assertTrue("the first tap only counts", block.alive);
		Boss brute = Globals.brute;
		brute.setRunning(true);
		brute.setDifficulty(1, 1);
		brute.posX = x - 30;
		brute.posY = y - 30;
		mole.tap(x, y);
		assertFalse(block.alive);
		// The boss, placed under the same tap, loses hits as well, leaving 3.8 at difficulty 1.
		assertEquals("the boss is tapped too", 3.8f, (Float) Phone.get(brute, "hitsRemaining"), 0.001);
		assertTrue(mole.isBelow(y));
		// Nothing counts as below the power-up past the bottom of the play area.
		assertFalse(mole.isBelow(Globals.scrimmage.bottom + 1));
	}

	@Test
	public void readyPowerUpIsTouchedAroundItsImage() {
		ready(1);
		int size = GameAssets.powerBlink[0].getWidth();
		// The image is centred on x 240, so its left edge is at 240 - size / 2, with integer
		// division.
		float left = 240 - size / 2;
		// Touches up to about 0.7 of the image width left of its edge still hit, but a full width
		// away misses.
		assertTrue(mole.hitTest(left - size * 0.7f, 16));
		assertFalse(mole.hitTest(left - size, 16));
	}
}
