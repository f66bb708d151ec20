/*
 * Tests the falling rows on the shared GameEngine2, fed by a LevelScript and watched through
 * private fields read by name. releaseRow steps the engine with zero seconds and a huge
 * millisecond count, so the next row comes out without any block moving. Creature kinds are tested
 * on their own through setKind.
 */
package com.alravik.flickit;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the falling rows rest on: LevelScript's letters, GameEngine2's rows, holds and events, Creature's kinds. */
@RunWith(RobolectricTestRunner.class)
public class BlocksTest {
	LevelScript script = new LevelScript();
	GameEngine2 engine;

	@Before
	public void setUp() {
		Phone.still();
		engine = Globals.blocks;
		Globals.balls.reset();
	}

	@After
	public void tearDown() {
		GameAssets.release();
	}

	Creature block(int i) {
		return ((Creature[]) Phone.get(engine, "blocks"))[i];
	}

	int step() {
		return (Integer) Phone.get(engine, "step");
	}

	/** Lets the engine release its next row, with no time for the blocks to move. */
	void releaseRow() {
		int step = step();
		for (int i = 0; i < 3 && step() == step; i++)
			engine.update(0, 1000000);
		assertEquals(step + 1, step());
	}

	Creature kind(int kind) {
		Creature block = new Creature();
		block.reset();
		block.setKind(kind);
		return block;
	}

	@Test
	public void scriptLettersMakeEachBlockKindAndGaps() {
		// Each letter makes one block with the state and hits expected below. '-' ends a row and a
		// space leaves a slot empty.
		script.playScript("stbcp-mkgf1-7 ");
		int[] states = { 2, 5, 7, 8, 10, 9, 11, 6, 3, 0, 0 };
		int[] hits = { 2, 3, 1, 999, 999, 999, 1, 1, 1, 1, 1 };
		for (int i = 0; i < states.length; i++) {
			assertEquals("state of block " + i, states[i], block(i).state);
			assertEquals("hits of block " + i, hits[i], block(i).hits);
		}
		// A digit gives a variant one less than itself: '7' is 6 and '1' is 0.
		assertEquals(6, block(10).variant);
		assertEquals(0, block(9).variant);
		// "7 " is a part row of two slots, so it is centred: (466 - 184) / 2 + 4
		assertEquals(145, block(10).posX, 0);
		// A full row starts at 4 with 94 px per slot, so the fourth block sits at 286.
		assertEquals(4 + 94 * 3, block(3).posX, 0);
	}

	@Test
	public void scriptEventsFireWhenTheirRowIsReleased() {
		Globals.nitroChance.configure(0.33f, 1, false);
		// One event per row, each firing as its row is released. z sets the tempo to 120 and x to
		// 23, y multiplies it by 1.3, # brings the barrier and the next # sends it off, @ runs the
		// boss and N turns on the nitro chance.
		script.playScript("z-x-y-#-#-@-N-1");
		releaseRow();
		assertEquals(120, (Float) Phone.get(engine, "tempo"), 0);
		releaseRow();
		assertEquals(23, (Float) Phone.get(engine, "tempo"), 0.01);
		releaseRow();
		assertEquals(23 * 1.3f, (Float) Phone.get(engine, "tempo"), 0.01);
		assertFalse(Globals.barrier.active);
		releaseRow();
		assertTrue("# brings the barrier", Globals.barrier.active);
		assertEquals(0, Phone.get(Globals.barrier, "state"));
		releaseRow();
		assertEquals("the next # sends it away", 3, Phone.get(Globals.barrier, "state"));
		assertFalse(Globals.boss.running);
		releaseRow();
		assertTrue("@ brings the boss", Globals.boss.running);
		releaseRow();
		assertEquals("N switches the nitro chance", true, Phone.get(Globals.nitroChance, "active"));
	}

	@Test
	public void holdWaitsForTheVisibleBlocksThenRowsGoOn() {
		// w holds the rows: after '1' and the hold, five more long updates leave the step at 2
		// until block 0 is broken. Then '2' comes out with variant 1.
		script.playScript("1-w-2");
		releaseRow();
		releaseRow();
		for (int i = 0; i < 5; i++)
			engine.update(0, 1000000);
		assertEquals("held while block 0 lives", 2, step());
		block(0).hit();
		releaseRow();
		assertTrue(block(1).alive);
		assertEquals(1, block(1).variant);
	}

	@Test
	public void levelEndsOnceEveryBlockIsGone() {
		script.playScript("11");
		releaseRow();
		engine.update(0, 10);
		assertTrue(engine.running);
		assertFalse(script.isComplete());
		block(0).hit();
		block(1).hit();
		engine.update(0, 10);
		assertFalse(engine.running);
		assertTrue(script.isComplete());
	}

	@Test
	public void destroyedBombBlastsTheBlocksAroundItAndChainsToBombs() {
		script.playScript("bb111");
		releaseRow();
		// Breaking bomb 0 fades the bomb next to it but not block 2. 200 ms later that bomb goes
		// off and takes block 2, leaving block 3, for three blocks hit.
		block(0).hit();
		assertFalse(block(0).alive);
		assertTrue("a bomb in the blast fades", block(1).alive && block(1).isFading());
		assertTrue("two columns away is out of the blast", block(2).alive);
		engine.update(0, 200);
		assertFalse("the faded bomb goes off", block(1).alive);
		assertFalse("and blasts its neighbour", block(2).alive);
		assertTrue(block(3).alive);
		assertEquals(3, Globals.balls.blocksHit);
	}

	@Test
	public void tapsHitBlocksInTheirBoxAndMetallicBlocksDie() {
		script.playScript("1m1s1");
		releaseRow();
		// a 24 px square over the right edge of block 1
		engine.tapRadius(block(1).posX + 80, block(1).posY + 10, 24);
		assertTrue(block(0).alive);
		assertFalse("metallic blocks die from a tap", block(1).alive);
		assertFalse(block(2).alive);
		engine.tapRadius(block(3).posX, block(3).posY, 24);
		assertTrue("strong takes two", block(3).alive);
	}

	@Test
	public void kindsTakeTheirNumberOfHits() {
		Creature strong = kind(2), metal = kind(5), crystal = kind(8);
		// Strong needs two hits. Metal turns strong on its first hit, so it takes three in all.
		// Twenty hits leave crystal alive.
		strong.hit();
		assertTrue(strong.alive);
		strong.hit();
		assertFalse(strong.alive);
		metal.hit();
		assertEquals("a hit metal block turns strong", 2, metal.state);
		metal.hit();
		assertTrue(metal.alive);
		metal.hit();
		assertFalse(metal.alive);
		for (int i = 0; i < 20; i++)
			crystal.hit();
		assertTrue("crystal outlasts hits", crystal.alive);
	}

	@Test
	public void blockPastTheLineCostsAShotAndFlashesTheLine() {
		Creature block = kind(0);
		int bottom = Globals.scrimmage.bottom;
		// After one update the block touches the line and warning is set. After the next it has
		// crossed, taking shots from 6 to 5 and starting a 250 ms flash.
		block.posY = bottom - 70;
		block.update(20, 10);
		assertTrue("touching the line makes it blink", Globals.scrimmage.warning);
		assertEquals(6, Globals.balls.shotsLeft);
		block.update(100, 10);
		assertFalse(block.alive);
		assertEquals(5, Globals.balls.shotsLeft);
		assertEquals(250, Globals.scrimmage.fadeTimer, 0);
	}

	@Test
	public void crystalAndElectroballPopAtTheLineWithoutAMiss() {
		for (int kind : new int[] { 8, 10 }) {
			Creature block = kind(kind);
			// Crystal and electroball stop interacting on reaching the line and are gone 310 ms
			// later, and all six shots are kept.
			block.posY = Globals.scrimmage.bottom - 50;
			block.update(1, 10);
			assertFalse(block.interactive);
			block.update(0, 310);
			assertFalse(block.alive);
		}
		assertEquals(6, Globals.balls.shotsLeft);
	}

	@Test
	public void electroballBlinksAndBallsPassItWhileHidden() {
		Creature ball = kind(10);
		// After 1260 ms the electroball is in phase 1, and 310 ms later phase 2, when a ball
		// placed inside it gets no bounce. 960 ms more brings back phase 0, and the same ball then
		// bounces.
		ball.update(0, 1260);
		assertEquals(1, ball.phase);
		ball.update(0, 310);
		assertEquals(2, ball.phase);
		Ball orb = Globals.balls.trails[0];
		orb.posX = ball.posX + 20;
		orb.posY = ball.posY + 30;
		orb.onTouch(ball);
		assertEquals(0, orb.bounceCount);
		ball.update(0, 960);
		assertEquals(0, ball.phase);
		orb.onTouch(ball);
		assertEquals(1, orb.bounceCount);
	}

	@Test
	public void flamingBlocksTurnNitroByChanceAndSpeedUp() {
		// Chance 1 makes a flaming block (3) revive as nitro (6), while chance 0 leaves it
		// flaming.
		Globals.nitroChance.configure(1, 1, true);
		Creature sure = kind(3);
		sure.revive();
		assertEquals(6, sure.state);
		Globals.nitroChance.configure(0, 1, true);
		Creature never = kind(3);
		never.revive();
		assertEquals(3, never.state);
		sure.update(10, 600);
		float y = sure.posY;
		sure.update(10, 10);
		assertEquals("nitro falls twice as fast", 20, sure.posY - y, 0.01);
	}

	@Test
	public void dangerLevelsBringTheirBossAndTwoBallLevelsGoBackToOne() {
		// Level 10 on Hard tunes the brute to 5 hits. Level 20 switches the boss to the spore and
		// stops the brute, and it is complete only once the spore is dead. Bonus level 101 starts
		// two balls with no boss, and level 7 goes back to one.
		Globals.stars.createParticles(40);
		script.startLevel(10, 2);
		assertEquals("DANGER", script.title);
		assertEquals("tuned for Hard", 5, (Float) Phone.get(Globals.brute, "hitsRemaining"), 0);
		assertSame(Globals.brute, Globals.boss);
		assertTrue(Globals.boss.running);
		script.startLevel(20, 1);
		assertSame(Globals.spore, Globals.boss);
		assertFalse(Globals.brute.running);
		assertFalse(script.isComplete());
		Globals.spore.state = Puck.DEAD;
		assertTrue("a danger level ends with its boss", script.isComplete());
		script.startLevel(101, 0);
		assertEquals(2, Globals.balls.activeCount);
		assertFalse(Globals.boss.running);
		script.startLevel(7, 0);
		assertEquals(1, Globals.balls.activeCount);
		assertEquals("Level 7", script.title);
	}
}
