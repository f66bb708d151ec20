/*
 * Runs a menu with five states kept in state: 0 main, 1 difficulty, 2 options, 3 level select with
 * a LevelGrid, and 4 challenge list. setMenuState swaps activeItems and stores the prior state,
 * which the difficulty list reads to choose between opening level select and closing. Buttons are
 * grabbed on ACTION_DOWN and act on ACTION_UP; outcomes go out through visible, result, selected
 * and difficulty. layoutItems must run before draw or onTouch, since its setMenuState(0) call
 * first sets activeItems.
 */
package com.alravik.flickit;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MenuScreen extends Screen {

	private MenuButton pressed;
	private final MenuButton[] mainItems;
	private final MenuButton[] difficultyItems;
	private final MenuButton goBackItem;
	private final MenuButton[] optionItems;
	private final MenuButton[] startItems;
	private final MenuButton[] challengeItems;
	private final LevelGrid levelGrid; 
	private int state;
	/**
	 * State before the latest setMenuState call; 4 here marks a difficulty list opened from the
	 * challenge list.
	 */
	private int previousState;
	private float titleY;
	private MenuButton[] activeItems;
	private boolean soundOn;
	private boolean vibrationOn;
	/**
	 * 1 once a level or challenge is chosen; 0 after Continue, layout, or entering state 4.
	 */
	public int result;
	public int selected;
	public int difficulty;

	
	public MenuScreen() {
		pressed = null;
		
		//Menu Items
		goBackItem = new MenuButton(999, "Go Back");
		
		mainItems = new MenuButton[4];
		mainItems[0] = new MenuButton(0, "Continue");
		mainItems[1] = new MenuButton(1, "New Game");
		mainItems[2] = new MenuButton(2, "Bonus");
		mainItems[3] = new MenuButton(3, "Options");
		
		//Difficulty Items
		difficultyItems = new MenuButton[4];
		difficultyItems[0] = new MenuButton(0, "Easy");
		difficultyItems[1] = new MenuButton(1, "Normal");
		difficultyItems[2] = new MenuButton(2, "Hard");
		difficultyItems[difficultyItems.length -1] = goBackItem;

		//Option Items
		optionItems = new MenuButton[3];
		optionItems[0] = new MenuButton(0, "Sound is ON");
		optionItems[1] = new MenuButton(1, "Vibration is ON");
		optionItems[optionItems.length -1] = goBackItem;
		
		//Start Items
		startItems = new MenuButton[2];
		startItems[0] = new MenuButton(0, "Start!");
		startItems[startItems.length -1] = goBackItem;

		challengeItems = new MenuButton[4];
		challengeItems[0] = new MenuButton(102, "Brute Round 2");
		challengeItems[1] = new MenuButton(103, "Spore Round 2");
		challengeItems[2] = new MenuButton(101, "2 Ball Challenge");
		challengeItems[challengeItems.length -1] = goBackItem;

		//Level Grid
		levelGrid = new LevelGrid();
	}

	private void saveSettings() {
		GamePrefs.saveSettings(soundOn, vibrationOn);
	}

	private void updateSoundLabel(boolean value) {
		soundOn = value;
		
		if(value)
			optionItems[0].setLabel("Sound is ON");
		else
			optionItems[0].setLabel("Sound is OFF");		
	}

	private void updateVibrationLabel(boolean value) {
		vibrationOn = value;
		
		if(value)
			optionItems[1].setLabel("Vibration is ON");
		else
			optionItems[1].setLabel("Vibration is OFF");		
	}

	@Override
	public void update(float dt, long elapsed) {
		//Nothing to do
	}

	@Override
	public void draw(Canvas canvas) {
		//Damp Background
		canvas.drawARGB(180, 0, 0, 0);
		
		//Game Title
		canvas.drawBitmap(GameAssets.title, 0, titleY, null);
		
		//Draw Active Items
		for(MenuButton item : activeItems)
			item.draw(canvas);
		
		if(state==3)
			levelGrid.draw(canvas);
    }

	public void layoutItems(boolean alwaysShowContinue) {
	   //Y from bottom
	   this.visible = true;
	   float adjust;
	   // Below 480 the title sits at the very top with no lift; otherwise the title drops to 10%
	   // of the height and every list rises by 0.15 of a 71-unit row.
	   if(Globals.screenHeight<480) {
		   adjust = 0f;
		   titleY = 0f * Globals.screenHeight;
	   }
	   else {
		   adjust = 0.15f;
		   titleY = 0.1f * Globals.screenHeight;
	   }
	   // With height 800 and adjust 0.15, main and difficulty start at 505 and step 71 to 718,
	   // options start at 576, start items at 647; every list's last slot lands at 718, so the
	   // shared goBackItem keeps one position.
	   int step = (int)(Globals.screenHeight - (4f + adjust)* 71f) ;
	   
	   
	   for(int i=0; i<difficultyItems.length; i++) {
		   difficultyItems[i].layout(step + i * 71);
	   }
	   
	   step = (int)(Globals.screenHeight - (4f + adjust)*71f) ;
	   for(int i=0; i<mainItems.length; i++) {
		   mainItems[i].layout(step + i * 71);
	   }
	   
	   step = (int)(Globals.screenHeight - (3f + adjust)*71f) ;
	   for(int i=0; i<optionItems.length; i++) {
		   optionItems[i].layout(step + i * 71);
	   }
	   
	   step = (int)(Globals.screenHeight - (2f + adjust)*71f) ;
	   for(int i=0; i<startItems.length; i++) {
		   startItems[i].layout(step + i * 71);
	   }

	   step = (int)(Globals.screenHeight - (adjust + 4f)*71f) ;
	   for(int i=0; i<challengeItems.length; i++) {
		   challengeItems[i].layout(step + i * 71);
	   }
	   boolean saveExists = GamePrefs.isSavedGameExists();
	   int saveLevel = GamePrefs.getSavedLevel();
	   // Continue hides only when the caller does not force it and no save exists; saved level 12
	   // shows "Continue Lvl.12", while 33 or more shows plain "Continue".
	   if(!alwaysShowContinue && !saveExists) {
		   mainItems[0].visible = false;
	   }
	   else {
		   mainItems[0].visible = true;
		   if(saveLevel<=32) {
			   mainItems[0].setLabel("Continue Lvl." + saveLevel);
		   }
		   else {
			   mainItems[0].setLabel("Continue");
		   }
	   }
	   // When level select is locked, Bonus gets state 1 and the label Locked, and its tap in
	   // state 0 is then gated by isDimmed.
	   if(GamePrefs.isLevelSelect()) {
		   mainItems[2].setState(2);
		   mainItems[2].setLabel("Bonus");
       }
       else {
    	   mainItems[2].setState(1);
    	   mainItems[2].setLabel("Locked");
       }
	   
	   //Layout Level Grid
	   int gridTop = Globals.screenHeight < 480 ? (int)(0.25f*Globals.screenHeight) : 
		   				(Globals.screenHeight > 480 ? (int)(0.32f*Globals.screenHeight) : (int)(0.31f*Globals.screenHeight));
	   // gridTop is 25% of the height below 480, 31% at exactly 480 and 32% above, e.g. 256 on an
	   // 800-high screen.
	   levelGrid.layout(gridTop);
	   setMenuState(0);
	   result = 0;
   
	}
	
	@Override
	public boolean onKey(int key) {
		// MENU is always consumed and BACK only in states 1 to 4; the actions run in onKeyUp, and
		// BACK in state 0 returns false.
		if(key==KeyEvent.KEYCODE_MENU) {
			return true;
		}
		else if(key==KeyEvent.KEYCODE_BACK) {
			if(state==1 || state==2 || state==3 || state==4) {				
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		int eventAction = event.getAction();
		float touchX = event.getX(), touchY = event.getY();
		
		if(eventAction==MotionEvent.ACTION_DOWN) {
			pressed = null;
			for(MenuButton item : activeItems) {
    			if(item.hitTest(touchX, touchY)) {
    				pressed = item;
    				break;
    			}
			}
			if(state==3) {
				if(levelGrid.onTouch(event)) {
					pressed = null;
				}
			}
		}
		else if(eventAction==MotionEvent.ACTION_MOVE) {
			if(pressed!=null)
				pressed.hitTest(touchX, touchY);
			if(state==3) {
				if(levelGrid.onTouch(event)) {
					pressed = null;
				}
			}
		}
		else if(eventAction==MotionEvent.ACTION_UP) {
			// In state 3 the grid gets first claim on release; otherwise the grabbed button acts
			// only if its pressed field is still set, and release() follows the state's action.
			if(state==3 && (levelGrid.onTouch(event))) {
				pressed = null;
			}				
			else if(pressed!=null && pressed.pressed) {
			
				if(state==0) { //Main Item
					switch(pressed.slot) {
					case 0: //Continue
						visible = false;
						result = 0;
						break;
					case 1: //New Game
						setMenuState(1);
						break;
					case 2: //Bonus
						if(!pressed.isDimmed()) {
							setMenuState(4);
						}
						break;
					case 3: //Options
						setMenuState(2);
						break;
					}
				}
				else if(state==1) { //Difficulty Level
					switch(pressed.slot) {
					case 0: //Easy Mode
						difficulty = 0;
						// previousState 4 means this list came from the challenge list, so a
						// choice closes the menu with result 1 and selected already holding the
						// challenge slot.
						if(previousState!=4)
							setMenuState(3);
						else
							visible = false;
						break;
					case 1: //Normal Mode
						difficulty = 1;
						if(previousState!=4)
							setMenuState(3);
						else
							visible = false;
						break;
					case 2: //Hard Mode
						difficulty = 2;
						if(previousState!=4)
							setMenuState(3);
						else
							visible = false;
						break;
					case 999: //Go Back
						if(previousState==4)
							setMenuState(4);
						else
							setMenuState(0);
						break;
					}
				}
				else if(state==2) { //Options
					switch(pressed.slot) {
					case 0: //SoundOn/Off
						updateSoundLabel(!soundOn);
						saveSettings();
						break;
					case 1: //VibrationOn/Off
						updateVibrationLabel(!vibrationOn);
						saveSettings();
						break;
					case 999: //Go Back
						setMenuState(0);
						break;
					}
				}
				else if(state==3) { //Level Select
					switch(pressed.slot) {
					case 0: //Start
						result = 1;
						selected = levelGrid.activeCell;
						visible = false;
						break;
					case 999: //Go Back
						setMenuState(1);
						break;
					}
				}
				else if(state==4) { //Challenge Level Select
					switch(pressed.slot) {
					case 999: //Go Back
						setMenuState(0);
						break;
					default:
						result = 1;
						// Moves to the difficulty list with previousState 4: tapping slot 102 then
						// Hard ends with selected 102, difficulty 2, result 1 and the menu hidden.
						selected = pressed.slot;
						setMenuState(1);
					}
				}
				pressed.release();
			}
		}
		else {
			pressed = null;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int key) {
		if(key==KeyEvent.KEYCODE_MENU) { //Pause Menu
			visible = false;
			return true;
		}
		else if(key==KeyEvent.KEYCODE_BACK) {
			if(state==1 || state==2 || state==4) {
				// BACK mirrors Go Back: difficulty returns to the challenge list when entered from
				// it, level select returns to difficulty, options and challenge return to main.
				if(state==1 && previousState==4)
					setMenuState(4);
				else
					setMenuState(0);
				return true;
			}
			else if(state==3) {
				setMenuState(1);
				return true;
			}
		}
		return false;
	}

	public void setMenuState(int stateCode) {

		previousState = state;
		state = stateCode;
		
		switch(state) {
		case 0:
			activeItems = mainItems;
			break;
		case 1:
			activeItems = difficultyItems;
			break;
		case 2:
			activeItems = optionItems;
			soundOn = GamePrefs.isSoundEnabled();
			vibrationOn = GamePrefs.isVibrationEnabled();
			updateSoundLabel(soundOn);
			updateVibrationLabel(vibrationOn);
			break;
		case 3:
			activeItems = startItems;
			break;
		case 4:
			activeItems = challengeItems;
			result = 0;
			break;
		}
	}

}
