/*
 * Runs a scrolling board of blocks drawn from a fixed pool of 250. A level is built first: nextRow
 * opens a row, spawnBlock and addEmptyBlock fill it, layoutRow centres a partial row, and the
 * queue methods tag events with the current row. During play, update moves the live blocks and
 * lets moving balls touch them. Each time stepTimer runs out it revives the next row's blocks and
 * fires at most one queued event. tap and tapRadius hit the blocks under a touch, and running
 * turns false once every spawned block has died.
 */
package com.alravik.flickit;

import android.graphics.Canvas;

public class GameEngine2 {
	/**
	 * Blocks in [firstVisible, visibleEnd) form the revived window that update, draw and the taps
	 * scan; nextSpawn is one past the last pool block handed out by spawnBlock.
	 */
	private int visibleEnd, firstVisible, nextSpawn, rowFill, rowIndex;
	private int stepCount, step, spawnCounter, eventCount, eventPos;
	private int[] rowSizes;
	private long stepDuration, stepTimer, beatTimer;
	private int beatIndex;
	public boolean running, autoPlay;
	private float speed, fastSpeed;

	private Creature[] currentRow;
	private static int columns = 5;
	private static int blockWidth = Creature.blockWidth;
	private static int blockHeight = Creature.blockHeight;
	private static int gap = 3;
	/**
	 * Five blocks plus four gaps, e.g. blockWidth 60 and gap 3 give 312.
	 */
	private static int boardWidth = (blockWidth * columns) + ((gap * (columns - 1)));
	private boolean holding;
	private GameFlags[] events;
	private Creature[] blocks	= new Creature[250];
		
	private float tempo;
	
	public GameEngine2() {
		int i;
		
		for(i = 0; i < blocks.length; i++) {
			blocks[i] = new Creature();
		}

		events = new GameFlags[75];
		for(i = 0; i < events.length; i++) {
			events[i] = new GameFlags();
		}
		
		// rowSizes[r] counts the blocks spawned into row r; it is indexed by rowIndex while
		// building and by step while playing.
		rowSizes = new int[450];
		
		currentRow = new Creature[columns];
	}
	
	public static void reloadSizes() {
		blockWidth = Creature.blockWidth;
		blockHeight = Creature.blockHeight;
		// The gap scales at 3 px per 60 px of block width, e.g. width 120 gives gap 6 and board
		// width 624.
		gap = (int) ((blockWidth / 60f) * 3);
		boardWidth = (blockWidth * columns) + ((gap * (columns - 1)));
	}
	
	private void addToRow(Creature block) {
		currentRow[rowFill++] = block;
	}
	
	public void setSpeed(float speed) {
		this.speed = speed;
		// computeDelay(1) sets tempo to the new speed and recomputes stepDuration; stepTimer is
		// then zeroed so the next update can release a row at once.
		computeDelay(1);
		stepTimer = 0;
	}

	public void tap(float x, float y) {
		int i, count;
		// The hit box is two blocks wide and high and starts half a block left of and above the
		// touch, so it spans x-0.5w to x+1.5w.
		float boxWidth = Creature.blockWidth * 2;
		float boxHeight = Creature.blockHeight * 2;
		float startX = x - (Creature.blockWidth * 0.5f);
		float startY = y - (Creature.blockHeight * 0.5f);
		
		// bonus counts the hits made so far in this tap and is passed to the hit sounds.
		int bonus = 0;
		for(i = firstVisible, count = visibleEnd; i < count; i++) {
			Creature block = blocks[i];
			if(block.alive && block.overlaps(startX, startY, boxWidth, boxHeight) == true) {
				int state = block.state;
								
				// this block type fades out instead of taking the hit
                if(state == 7) {
					// A fade is only requested once, and faded blocks never raise bonus.
					if(block.isFading() == false)
						block.scheduleFade();
                	continue;
                }
				bonus++;
				block.hit();
				
				if(state == 0) {
					SoundEffects.playBlockHit(bonus);
				} else  if(state == 2 || state == 5) {
					SoundEffects.playStrongBlockHit(bonus);
				} else if(state == 3) {
					SoundEffects.playFastBlockHit();
				} else if(state == 6) {
					SoundEffects.playNitroBlockHit();
				} else if(state == 8 || state == 10) {
					SoundEffects.activateCrystal();
				} else if(state == 9) {
					SoundEffects.activateMetal();
					// Metal blocks are killed outright after the hit.
					block.kill();
				}
			}
		}
	}
	
	/**
	 * Same hit handling as tap, but the box is a size-by-size square at (x, y), and state 7 blocks
	 * are hit like any other instead of fading.
	 */
	public void tapRadius(float x, float y, float size) {
		int i, count;
		
		int bonus = 0;
		for(i = firstVisible, count = visibleEnd; i < count; i++) {
			Creature block = blocks[i];
			if(block.alive && block.overlaps(x, y, size, size) == true) {
				bonus++;
				int state = block.state;
				block.hit();
				
				if(state == 0) {
					SoundEffects.playBlockHit(bonus);
				} else  if(state == 2 || state == 5) {
					SoundEffects.playStrongBlockHit(bonus);
				} else if(state == 3) {
					SoundEffects.playFastBlockHit();
				} else if(state == 6) {
					SoundEffects.playNitroBlockHit();
				} else if(state == 8 || state == 10) {
					SoundEffects.activateCrystal();
				} else if(state == 9) {
					SoundEffects.activateMetal();
					block.kill();
				}
			}
		}
	}
	
	public void update(float deltaTime, long timeStamp) {
		int i, j;
		
		Creature[] blocks = this.blocks;
		Ball[] trails = Globals.balls.trails;
		int activeCount = Globals.balls.activeCount;
		
		int blockState, first = firstVisible;
		int bottomCount = 0;
		boolean allCrystal = true;
		// Blocks in state 3 or 6 move at fastSpeed per second; all others move at tempo.
		float tempoStep = tempo * deltaTime;
		float fastStep = fastSpeed * deltaTime;
		
		// move the live blocks and skip past the dead ones at the front
		for(i = first, j = visibleEnd; i < j; i++) {
			Creature block = blocks[i];
			if(block.alive == false) {
				// Only dead blocks at the very front advance first; a dead block behind a live one
				// stays in the window until everything before it dies.
				if(i == first) {
					first++;
				}
				continue;
			}
			
			blockState = block.state;
			if(blockState == 3 || blockState == 6) {
				block.update(fastStep, timeStamp);
			} else {
				block.update(tempoStep, timeStamp);
			}
			
			// count the live blocks still at index 0
			if(block.index == 0)
				bottomCount++;
			
			// allCrystal stays true only while every live visible block is in state 8 or 10, and
			// it is only tracked when autoPlay and holding are both set.
			if(autoPlay && holding) {
				if(allCrystal && blockState != 8 && blockState != 10) {
					allCrystal = false;
				}
			}
		}
		firstVisible = first;
		
		// keep running while spawned blocks remain
		if(first != nextSpawn) {
			//cycle the color of the next sequential bomb block
			beatTimer -= timeStamp;
			// Every 115 ms of elapsed time the preview steps through bombBlocks indices 0 to 5 and
			// wraps.
			if(beatTimer <= 0) {
				beatTimer = 115;
				beatIndex++;
				if(beatIndex > 5)
					beatIndex = 0;
				GameAssets.bombPreview = GameAssets.bombBlocks[beatIndex];
			}
			
			Ball[] balls = trails;
			// Each moving ball is tested against every live interactive block in the window, so
			// one ball can touch several blocks in a frame.
			for(i = 0; i < activeCount; i++) { 
				Ball ball = balls[i];
				if(ball.isMoving() == true) {
					for(j = first; j < visibleEnd; j++) {
						Creature block = blocks[j];
						if(block.alive && block.interactive && ball.overlapsSprite(block) == true) {
							ball.onTouch(block);
						}
					}
				}
			}
			
			// stop holding once no visible blocks are left or none is at index 0
			if(holding && (first == visibleEnd || bottomCount == 0)) {
				holding = false;
			}
			
			// This runs after holding may have been cleared, so when the window is empty holding
			// is already false and no pop is started.
			if(autoPlay && holding && allCrystal) {
				blocks[firstVisible].startPop();
			}
			
			// A row is released only when the timer has run out, rows remain, and no hold is in
			// force; otherwise the timer keeps counting down, even during a hold.
			if(stepTimer <= 0 && step < stepCount && holding == false) {
				GameFlags event;
				int rowSize = rowSizes[step];
				if(rowSize > 0) {
					// Rows are spawned contiguously in order, so the next rowSize pool entries
					// after visibleEnd are exactly this row's blocks.
					for(i = visibleEnd, j = i + rowSize; i < j; i++) {
						blocks[i].revive();
					}
					visibleEnd += rowSize;
				}

				stepTimer = stepDuration;
				
				// Events are consumed in queue order; at most one fires per step, and only when
				// its row equals the current step.
				if(eventPos < eventCount) {
					event = events[eventPos];
					if(event.queued && event.row == step) {
						// Barrier and boss events toggle the current active or running state.
						if(event.hold) {
							holding = true;
						}else if(event.barrier) {
							Bird bird = Globals.barrier;
							if(bird.active) {
								bird.leave();
							} else {
								bird.setEnabled(true);
							}
						} else if (event.boss) {
							Effect boss = Globals.boss;
							if(boss.running) {
								boss.setRunning(false);
							} else {
								boss.setRunning(true);
							}
						} else if (event.nitro) {
							Globals.nitroChance.trigger();
						} else {
							// An event with no flag set is a speed event whose value multiplies
							// speed; above 10 it forces tempo 120.
							computeDelay(event.speed);
						}
						eventPos++;
					}
				} 
				
				step++;
			} else {
				stepTimer -= timeStamp;
			}
		} else {
			// Every spawned block has died, or none was spawned, so the level is over.
			running = false;
		}
	}
	
	public void draw(Canvas canvas) {
		Creature[] blocks = this.blocks;
		for(int i = firstVisible, j = visibleEnd; i < j; i++) {
			if(blocks[i].alive) {
				blocks[i].draw(canvas);
			}
		}
	}
	
	public void reset() {
		nextSpawn = 0;
		firstVisible = visibleEnd = stepCount = step = 0;
		// rowIndex starts at -1 so the first nextRow makes it 0; spawnBlock and the queue methods
		// need that call first.
		rowIndex = -1;
		running = true;
		
		setSpeed(23);
		setFastSpeed(69);
		spawnCounter = step = 0;
		stepTimer = 0;
		
		for(int i = 0; i < rowSizes.length; i++) {
			rowSizes[i] = 0;
		}
		
		for(int i = 0; i < events.length; i++) {
			events[i].reset();
		}
		eventPos = eventCount = 0;
		holding = false;
	}
	
	public void computeDelay(float percent) {
		if(percent > 10) {
			tempo = 120;
		} else {
			tempo = (speed * percent);
		}
		// tempo is pixels per second, so stepDuration is the milliseconds a block takes to move
		// one row pitch, e.g. blockHeight 60, gap 3 and tempo 23 give 63000 / 23 = 2739 ms.
		stepDuration = (long) (((blockHeight + gap) * 1000) / tempo);
		// With tempo 0 the float division yields infinity, so the 23 px/s value replaces it.
		if(tempo == 0)
			stepDuration = (long) (((blockHeight + gap) * 1000) / 23f);
		stepTimer = stepDuration;
	}
	
	public void nextRow() {
		rowIndex++;
		// stepCount is the number of rows update will step through.
		stepCount++;
		rowFill = 0;
		for(int i = 0; i < columns; i++) {
			currentRow[i] = null;
		}
	}
	
	public void setFastSpeed(float fastSpeed) {
		this.fastSpeed = fastSpeed;
	}
	
	public void layoutRow() {
		// Full rows keep the positions spawnBlock gave them, and empty rows have nothing to place,
		// so only rows holding 1 to 4 entries are centred.
		if(rowFill <= 0 || rowFill >= columns)
			return;
		
		int rowWidth = blockWidth * rowFill + gap * (rowFill - 1);
		// E.g. blockWidth 60, gap 3, board 312 and two entries: rowWidth 123, margin 94, giving x
		// 97 and 160.
		int boardWidthMargin = (boardWidth - rowWidth) / 2;
		
		for(int j = 0; j < rowFill; j++) {
			if(currentRow[j] != null) {
				// Empty slots from addEmptyBlock still count in rowFill and so still take space in
				// the centred row.
				currentRow[j].posX = (j * blockWidth) + boardWidthMargin + ((j+1) * gap);
			}
		}
	}
	
	public void queueSpeedEvent(float value) {
		// Each queue call takes the next events slot and tags it with the current rowIndex, so it
		// must follow nextRow for that row.
		int spot = eventCount++;
		events[spot].row = rowIndex;
		events[spot].queued = true;
		events[spot].speed = value;
	}
	
	public void queueHoldEvent() {
		int spot = eventCount++;
		events[spot].row = rowIndex;
		events[spot].queued = true;
		events[spot].hold = true;
	}
	
	public void queueBarrierEvent() {
		int spot = eventCount++;
		events[spot].row = rowIndex;
		events[spot].queued = true;
		events[spot].barrier = true;
	}
	
	public void queueBossEvent() {
		int spot = eventCount++;
		events[spot].row = rowIndex;
		events[spot].queued = true;
		events[spot].boss = true;
	}
	
	public void queueNitroEvent() {
		int spot = eventCount++;
		events[spot].row = rowIndex;
		events[spot].queued = true;
		events[spot].nitro = true;
	}
	
	public void addEmptyBlock() {
		addToRow(null);
	}
	
	public Creature spawnBlock() {
		Creature block = null;
		int rowNum = rowFill;
		// Returns null when the pool or the current row is full.
		if(nextSpawn < blocks.length && rowFill < columns) {
			rowSizes[rowIndex]++;
			block = blocks[nextSpawn++];
			block.reset();
			// The block stays dead until update revives its row.
			block.alive = false;

			// x is the block's column slot; y puts it one block width above spawnCounter.
			block.posX = (blockWidth * rowNum) + ((rowNum + 1) * gap);
			block.posY = spawnCounter - block.width;
		    
		    addToRow(block);
		}
		return block;
	}
}
