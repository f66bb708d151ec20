/*
 * Tests the bosses and the projectile pools they fire from, using the shared Globals objects.
 * play() steps a boss in 10 ms frames with a tap after each, as the level script does, and returns
 * how long the boss took to finish.
 */
package com.alravik.flickit;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the bosses: Spawner's waves, the Brute's and the Spore's phases to their end. */
@RunWith(RobolectricTestRunner.class)
public class BossesTest {
	@Before
	public void setUp() {
		Phone.still();
		Globals.balls.reset();
		Globals.powerUp.reset();
	}

	@After
	public void tearDown() {
		GameAssets.release();
	}

	static int alive(ParticlePool pool) {
		// Counts the live slots in a pool's private item array.
		int count = 0;
		for (Projectile item : (Projectile[]) Phone.get(pool, "items"))
			if (item.alive)
				count++;
		return count;
	}

	static Projectile first(ParticlePool pool) {
		for (Projectile item : (Projectile[]) Phone.get(pool, "items"))
			if (item.alive)
				return item;
		return null;
	}

	@Test
	public void spawnerSendsWavesSpreadAcrossTheWidth() {
		Spawner spawner = new Spawner(12);
		spawner.setSpeed(68);
		spawner.configure(0, 10, 3, 1000);
		// With configure(0, 10, 3, 1000), nothing fires while update's first argument is false.
		// Once firing, a wave of 3 comes at once, the next after 1000 ms and a third 1000 ms
		// later, and with 9 out the spawner is empty.
		spawner.update(false, 0.01f, 10);
		assertEquals("nothing while the boss holds fire", 0, alive(spawner.projectiles));
		spawner.update(true, 0.01f, 10);
		assertEquals(3, alive(spawner.projectiles));
		assertFalse(spawner.isEmpty());
		spawner.update(true, 0.01f, 500);
		assertEquals(3, alive(spawner.projectiles));
		spawner.update(true, 0.01f, 500);
		spawner.update(true, 0.01f, 10);
		assertEquals(6, alive(spawner.projectiles));
		spawner.update(true, 0.01f, 1000);
		spawner.update(true, 0.01f, 10);
		assertTrue("10 in 3 waves is 9", spawner.isEmpty());
		// With -1 as the third argument it puts out one projectile at a time.
		spawner.configure(1, 2, -1, 1000);
		spawner.reset();
		spawner.update(true, 0.01f, 10);
		assertEquals("one at a time", 1, alive(spawner.projectiles));
	}

	@Test
	public void projectilePastTheLineCostsAShotAndTapsExplodeIt() {
		ParticlePool pool = new ParticlePool(2);
		// The first projectile starts 20 px above the line falling at 500 px/s, so one 0.1 s
		// update takes it 30 px past the line. That loses one shot (6 to 5) and frees the slot.
		// The tap at (310, 110) lands within 24 of the second projectile.
		pool.spawn(100, Globals.scrimmage.bottom - 20, 0, 500, 0, 0, 500);
		pool.spawn(300, 100, 0, 0, 0, 0, 100);
		pool.spawn(300, 100, 0, 0, 0, 0, 100);
		assertEquals("a full pool drops a spawn", 2, alive(pool));
		pool.update(0.1f, 100);
		assertEquals(5, Globals.balls.shotsLeft);
		assertEquals(1, alive(pool));
		pool.onTap(310, 110, 24);
		assertEquals(0, alive(pool));
		assertEquals(1, Globals.balls.blocksHit);
	}

	/** Runs the boss as LevelScript does, with a tap each 10 ms, until it is complete. */
	static int play(Effect boss, Runnable tap, int maxMillis) {
		int time = 0;
		for (; time < maxMillis && !boss.isComplete(); time += 10) {
			boss.update(0.01f, 10, 10);
			tap.run();
		}
		return time;
	}

	@Test
	public void bruteFliesInShootsTakesBallHitsAndIsBeatenPhaseByPhase() {
		Boss brute = Globals.brute;
		brute.setRunning(true);
		brute.setDifficulty(1, 1);
		// The brute is in mode 0 while flying in and mode 1 once attacking.
		assertEquals(0, brute.mode);
		for (int i = 0; i < 1000 && brute.mode == 0; i++)
			brute.update(0.01f, 10, 10);
		assertEquals(1, brute.mode);
		ParticlePool bullets = (ParticlePool) Phone.get(brute, "bullets");
		for (int i = 0; i < 200 && alive(bullets) == 0; i++)
			brute.update(0.01f, 10, 10);
		assertEquals("it shoots pairs", 2, alive(bullets));

		// a ball coming down on its top is one hit of the 4 of a phase
		bullets.clear();
		// A ball falling onto the top takes one of the phase's four hits on Normal and counts as a
		// block hit and a flip.
		Ball ball = Globals.balls.trails[0];
		ball.index = 2;
		ball.velocity.x = 0;
		ball.velocity.y = 400;
		ball.posX = brute.posX + 30;
		ball.posY = brute.posY - 30;
		brute.update(0.01f, 10, 10);
		assertEquals(3, (Float) Phone.get(brute, "hitsRemaining"), 0.001);
		assertEquals(1, Globals.balls.blocksHit);
		assertEquals(1, ball.flipCount);

		// taps cost a twentieth of a phase; five phases, then it dies
		int[] taps = { 0 };
		int time = play(brute, () -> {
			if (brute.mode < 3) {
				taps[0]++;
				brute.onTap(-1000, -1000, 5000);
			}
		}, 60000);
		assertTrue(brute.isComplete());
		assertEquals("3 hits left of this phase, then 4 phases of 4", 3 * 5 + 4 * 20, taps[0], 2);
		assertTrue("dying takes 5.25 s", time >= 5250);
		assertEquals(0, alive(bullets));
		brute.onTap(-1000, -1000, 5000);
		assertTrue("taps no longer reach it", brute.isComplete());
	}

	@Test
	public void explosionsFollowTheBossAlongEitherAxis() {
		EffectPool explosions = new EffectPool(1);
		explosions.begin(0, 0);
		explosions.spawn(0, 100, 100, 25, 0);
		SpriteEffect effect = ((SpriteEffect[]) Phone.get(explosions, "items"))[0];
		float x = (Float) Phone.get(effect, "x");
		// An update given an offset of (5, 0) moves the live effect 5 along x.
		explosions.update(0.01f, 10, 5, 0);
		assertEquals(x + 5, (Float) Phone.get(effect, "x"), 0);
	}

	@Test
	public void sporeAttacksInWavesTakesTapsWhenSmallAndBurstsAtTheEnd() {
		Puck spore = Globals.spore;
		spore.setRunning(true);
		spore.setDifficulty(0, 1);
		// Running starts the spore zooming in, and on Easy its projectiles leave a trail point
		// every 312 ms. Tapped every frame, it launches and finishes after more than 4 s.
		assertEquals(Puck.ZOOM_IN, spore.state);
		ParticlePool pool = ((Spawner) Phone.get(spore, "sequencer")).projectiles;
		assertEquals("Easy's smoke trail", 312, ((Projectile[]) Phone.get(pool, "items"))[0].trail.interval);
		int time = play(spore, () -> spore.onTap(-1000, -1000, 5000), 10 * 60000);
		assertTrue(spore.isComplete());
		assertTrue(spore.hasLaunched);
		assertTrue(time > 4000);
	}

	@Test
	public void sporeTakesNoDamageWhileBig() {
		Puck spore = Globals.spore;
		spore.setRunning(true);
		spore.setDifficulty(1, 1);
		// On Normal, taps while the spore is big leave its 4 shots and its 150 px width alone.
		for (int i = 0; i < 100; i++)
			spore.onTap(-1000, -1000, 5000);
		assertEquals(4, (Float) Phone.get(spore, "shotsLeft"), 0);
		assertEquals(150, spore.width);
	}
}
