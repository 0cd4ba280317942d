/*
 * Runs a scripted story on the home scene. startHome loads the StoryScript rows for a story id,
 * and next() dispatches them one at a time by action code to a handler. Each handler talks, moves
 * or animates story characters, fades the screen or shows help, and then advances through
 * nextAction once its visual step finishes. The index, the storyCharas map and the talk layer are
 * shared by every handler. The session flags storyActive and isSuspensionSaveData are raised at
 * start and reset by end(), which tears everything down when the index passes the last row.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.component.CharaImage;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.entity.staticdata.StoryScriptHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.TutorialArrow;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.school.scene.farm.home.HomeScene;
import com.quatera.school.scene.farm.home.homelayer.deco.HomeStoryChara;

public class HomeStoryManager {

	/**
	 * Callbacks from a story run: init when a story-start row finishes, onProgram for each program
	 * row, and onComplete after the last row has run and end() has cleaned up.
	 */
	public interface HomeScriptListener {
		void init();

		void onProgram(StoryScript script);

		void onComplete();
	}

	/**
	 * Action codes matched against StoryScript.action in next(); a code not handled there is
	 * passed over by advancing straight to the following row.
	 */
	public static final int ACTION_CHAR_TALK = 0;
	public static final int ACTION_CHAR_NEW = 1;
	public static final int ACTION_CHAR_STATE = 2;
	public static final int ACTION_CHAR_MOVE = 3;
	public static final int ACTION_CHAR_ANIMATION = 4;
	public static final int ACTION_CHAR_MODE = 5;
	public static final int ACTION_CHAR_DELETE = 9;
	public static final int ACTION_CHAR_TALK_ANIMATION = 40;
	public static final int ACTION_CHAR_TALK_ANIMATION2 = 41;
	public static final int ACTION_CHAR_HELP_TEXT = 30;
	public static final int ACTION_CHAR_HELP_WINDOW = 31;
	public static final int ACTION_SCREEN_CAMERA_IMMEDIATE = 500;
	public static final int ACTION_SCREEN_CAMERA = 501;
	public static final int ACTION_SCREEN_FADEIN = 100;
	public static final int ACTION_SCREEN_FADEOUT = 101;
	public static final int ACTION_SCREEN_WHITE = 102;
	public static final int ACTION_STORY_START = 1000;
	public static final int ACTION_STORY_END = 1001;
	public static final int ACTION_PROGRAM = 9999;
	public static final int ACTION_WAIT = 9000;

	public TutorialArrow currentArrow;
	/**
	 * Position in scriptArray of the row being dispatched; next() increments it only after the
	 * handler returns, so handlers read their neighbours at index - 1 and index + 1.
	 */
	int index;
	/**
	 * Characters created by the script, keyed by chara id; talk, state, move, animation and mode
	 * rows look them up by the row's target_id.
	 */
	public ObjectMap<Integer, HomeStoryChara> storyCharas = new ObjectMap<Integer, HomeStoryChara>();
	private int story_id;
	Array<StoryScript> scriptArray;
	public HomeScriptListener scriptListener;
	private final RootStage rootStage;
	private final HomeScene homeScene;
	private final TutorialArrow arrow;
	boolean isFarmMode = true;
	private StoryTalkLayer storyTalkLayer;
	private boolean active;
	private boolean completeSave;

	public HomeStoryManager(RootStage rootStage, HomeScene homeScene) {
		this.rootStage = rootStage;
		this.homeScene = homeScene;
		this.arrow = new TutorialArrow(rootStage);
	}

	/**
	 * A null or empty script closes the talk layer at once and calls no listener method, so
	 * onComplete never fires for an unknown story id.
	 */
	public void startHome(StoryTalkLayer storyTalkLayer, int story_id, HomeScriptListener listener, boolean completeSave) {
		this.storyTalkLayer = storyTalkLayer;
		this.story_id = story_id;
		this.scriptListener = listener;
		this.isFarmMode = false;
		this.completeSave = completeSave;

		Logger.debug("story start:story_id=" + story_id);
		this.scriptArray = StoryScriptHolder.INSTANCE.findByStoryId(story_id);
		if(this.scriptArray != null && this.scriptArray.size != 0) {
			// Both session flags stay set until end() runs; completeSave then decides how
			// isSuspensionSaveData is left.
			rootStage.gameData.sessionData.isSuspensionSaveData = true;
			rootStage.gameData.sessionData.storyActive = true;
			this.active = true;
			index = 0;
			next();
		} else {
			Logger.debug("story not found:story_id=" + story_id);
			Logger.debug("story skip:story_id=" + story_id);
			storyTalkLayer.close();
		}
	}

	/**
	 * Removes every story character actor and clears both the local map and the home layer's list
	 * before refreshing it, so no script character outlives the story.
	 */
	public void end() {
		Logger.debug("script end");
		for(HomeStoryChara chara : storyCharas.values()) {
			chara.remove();
		}
		storyCharas.clear();
		homeScene.homeLayer.storyCharas.clear();
		homeScene.homeLayer.refresh();
		// With completeSave true the suspension flag is cleared; with false it stays set.
		rootStage.gameData.sessionData.isSuspensionSaveData = !this.completeSave;
		rootStage.gameData.sessionData.storyActive = false;
		this.active = false;
		// Past both tutorial thresholds (core progress above 8 and second progress above 90), the
		// layer fades in before closing; otherwise it closes immediately. The early return keeps
		// the close from running twice.
		if(rootStage.gameData.coreData.tutorial_progress > 8
				&& rootStage.gameData.userData.second_tutorial_progress > 90) {
			storyTalkLayer.fadeIn(new Runnable() {
				@Override
				public void run() {
					Logger.debug("script end - fade in");
					storyTalkLayer.close();
					storyTalkLayer = null;
				}
			});
			return;
		}
		Logger.debug("script end");
		storyTalkLayer.close();
		storyTalkLayer = null;
	}

	public void next() {
		// Reaching the end runs end() before onComplete, and the listener is nulled so onComplete
		// fires at most once per started story.
		if(index >= scriptArray.size) {
			end();
			if(this.scriptListener != null) {
				this.scriptListener.onComplete();
				this.scriptListener = null;
			}
			return;
		}
		StoryScript script = scriptArray.get(index);
		Logger.debug("script_id=" + script.id);

		// Only plain talk and code 40 show the balloon here; code 41 is not included, so it starts
		// with the balloon hidden.
		if(script.action == ACTION_CHAR_TALK
				|| script.action == ACTION_CHAR_TALK_ANIMATION) {
			storyTalkLayer.setBaloonVisible(true);
		} else {
			storyTalkLayer.setBaloonVisible(false);
		}

		// Program rows hide the whole talk layer; every other row makes it visible again.
		if(script.action == ACTION_PROGRAM) {
			storyTalkLayer.setVisible(false);
		} else {
			storyTalkLayer.setVisible(true);
		}

		switch (script.action) {
			case ACTION_CHAR_TALK:
				charaTalk(script);
				break;
			case ACTION_CHAR_NEW:
				charaNew(script);
				break;
			case ACTION_CHAR_STATE:
				charaState(script);
				break;
			case ACTION_CHAR_MOVE:
				charaMove(script);
				break;
			case ACTION_CHAR_ANIMATION:
				charaAnimation(script);
				break;
			case ACTION_CHAR_MODE:
				charaMode(script);
				break;
			case ACTION_CHAR_DELETE:
				charaDelete(script);
				break;
			case ACTION_STORY_START:
				storyStart(script);
				break;
			case ACTION_STORY_END:
				storyEnd(script);
				break;
			case ACTION_SCREEN_CAMERA_IMMEDIATE:
				screenCameraImmediate(script);
				break;
			case ACTION_SCREEN_CAMERA:
				screenCamera(script);
				break;
			case ACTION_SCREEN_FADEIN:
				screenFadeIn(script);
				break;
			case ACTION_SCREEN_FADEOUT:
				screenFadeOut(script);
				break;
			case ACTION_SCREEN_WHITE:
				screenWhite(script);
				break;
			case ACTION_PROGRAM:
				program(script);
				break;
			case ACTION_WAIT:
				wait(script);
				break;
			case ACTION_CHAR_HELP_TEXT:
				helpText(script);
				break;
			case ACTION_CHAR_HELP_WINDOW:
				helpWindow(script);
				break;
			case ACTION_CHAR_TALK_ANIMATION:
				charaTalkAnimation(script);
				break;
			case ACTION_CHAR_TALK_ANIMATION2:
				charaTalkAnimation2(script);
				break;
			default:
				nextAction();
				break;
		}
		// Handlers in this class advance only through nextAction, which defers next() to a later
		// frame, so this increment happens before the following row is read.
		this.index++;
	}

	/**
	 * Queues next() as an action on the talk layer instead of calling it directly. A direct call
	 * from inside a handler would run before next() increments index and would dispatch the same
	 * row again.
	 */
	public void nextAction() {
		Action act = Actions.run(new Runnable() {
			@Override
			public void run() {
				next();
			}
		});
		storyTalkLayer.addAction(act);
	}

	/**
	 * One TutorialArrow instance is reused: any current placement is detached first, so the arrow
	 * has at most one parent.
	 */
	public void addArrow(Group parent) {
		removeArrow();
		this.currentArrow = arrow;
		parent.addActor(currentArrow);
	}

	public void removeArrow() {
		if(this.currentArrow == null) {
			return;
		}
		// Rotation and scale are reset so the next addArrow starts from an unrotated, unscaled
		// arrow.
		this.currentArrow.setRotation(0);
		this.currentArrow.setScale(1);
		this.currentArrow.remove();
		this.currentArrow = null;
	}

	// アクション
	private void charaTalk(StoryScript script) {
		Logger.debug("story chara talk");
		HomeStoryChara chara = this.storyCharas.get(script.target_id);
		String charaName = chara.chara.getName(rootStage.gameData.sessionData.lang);
		String text = script.getSentence(rootStage.gameData.sessionData.lang);
		// Looks one row ahead. If the next row is the same talk action for the same character,
		// finishing this line only hides the text and keeps the balloon open; otherwise the
		// balloon closes before advancing.
		StoryScript sc = this.scriptArray.get(index + 1);
		Runnable runnable;
		if (sc != null && sc.action == script.action && sc.target_id == script.target_id) {
			runnable = new Runnable() {
				@Override
				public void run() {
					storyTalkLayer.hideTalkText(new Runnable() {
						@Override
						public void run() {
							nextAction();
						}
					});
				}
			};
		} else {
			runnable = new Runnable() {
				@Override
				public void run() {
					storyTalkLayer.closeBalloon(new Runnable() {
						@Override
						public void run() {
							nextAction();
						}
					});
				}
			};
		}
		// A nonzero character angle is passed to the balloon as its arrow flag.
		boolean isArrow = chara.getAngle() != 0;
		chara.setOriginX(chara.getWidth() / 2);
		chara.setOriginY(0);
		Vector2 pos = new Vector2();
		// Top centre of the character in its own coordinates, e.g. width 100 and height 200 give
		// (50, 200). It is converted through stage coordinates into the talk layer's coordinates,
		// so the balloon is placed over the character.
		pos.x = chara.getWidth() / 2;
		pos.y = chara.getHeight();
		chara.localToStageCoordinates(pos);
		storyTalkLayer.stageToLocalCoordinates(pos);
		Logger.debug("talk-position=" + pos.x + "," + pos.y);
		// Mirrors the look-ahead: a previous row with the same action and target already has a
		// balloon open, so only its text is replaced. Otherwise a new balloon is shown without the
		// instant flag.
		StoryScript prevSc = this.scriptArray.get(index - 1);
		if (prevSc != null && prevSc.action == script.action && prevSc.target_id == script.target_id) {
			storyTalkLayer.updateBaloonText(chara, pos.x, pos.y, isArrow, charaName, text, runnable);
		} else {
			storyTalkLayer.showBaloon(chara, pos.x, pos.y, isArrow, charaName, text, runnable, false);
		}
	}

	private void charaTalkAnimation(final StoryScript script) {
		Logger.debug("story chara talk animation");
		charaTalkAnimation(script, false);
	}

	private void charaTalkAnimation2(final StoryScript script) {
		Logger.debug("story chara talk animation2");
		charaTalkAnimation(script, true);
	}

	/**
	 * Starts the row's animation with a no-op callback, so the talk balloon, not the animation,
	 * drives the advance. When the line finishes, the character's actions are cleared and its mode
	 * reset to 0 before moving on. instant only affects a newly shown balloon, never an updated
	 * one.
	 */
	private void charaTalkAnimation(final StoryScript script, boolean instant) {
		final HomeStoryChara chara = this.storyCharas.get(script.target_id);
		Runnable dummy = new Runnable() {
			@Override
			public void run() { }
		};
		chara.setAnimation(script.attribute, script.adjust_position, dummy);
		String charaName = chara.chara.getName(rootStage.gameData.sessionData.lang);
		String text = script.getSentence(rootStage.gameData.sessionData.lang);
		StoryScript sc = this.scriptArray.get(index + 1);
		Runnable runnable;
		// Same look-ahead and balloon reuse as charaTalk.
		if (sc != null && sc.action == script.action && sc.target_id == script.target_id) {
			runnable = new Runnable() {
				@Override
				public void run() {
					storyTalkLayer.hideTalkText(new Runnable() {
						@Override
						public void run() {
							chara.clearActions();
							chara.setMode(0);
							nextAction();
						}
					});
				}
			};
		} else {
			runnable = new Runnable() {
				@Override
				public void run() {
					storyTalkLayer.closeBalloon(new Runnable() {
						@Override
						public void run() {
							chara.clearActions();
							chara.setMode(0);
							nextAction();
						}
					});
				}
			};
		}
		boolean isArrow = chara.getAngle() != 0;
		chara.setOriginX(chara.getWidth() / 2);
		chara.setOriginY(0);
		Vector2 pos = new Vector2();
		pos.x = chara.getWidth() / 2;
		pos.y = chara.getHeight();
		chara.localToStageCoordinates(pos);
		storyTalkLayer.stageToLocalCoordinates(pos);
		Logger.debug("talk-position=" + pos.x + "," + pos.y);
		StoryScript prevSc = this.scriptArray.get(index - 1);
		if (prevSc != null && prevSc.action == script.action && prevSc.target_id == script.target_id) {
			storyTalkLayer.updateBaloonText(chara, pos.x, pos.y, isArrow, charaName, text, runnable);
		} else {
			storyTalkLayer.showBaloon(chara, pos.x, pos.y, isArrow, charaName, text, runnable, instant);
		}
	}

	/**
	 * Builds the character from CharaHolder data. During either tutorial, a subclass replaces
	 * setup so that its stay and wait images are one CharaImage built with 701.
	 */
	private void charaNew(StoryScript script) {
		Logger.debug("story chara new");
		Chara dummyChara = CharaHolder.INSTANCE.findById(script.target_id);
		HomeStoryChara chara = new HomeStoryChara(this.rootStage.assetManager, this.homeScene, dummyChara);
		if (homeScene.farmScene.isTutorial() || homeScene.farmScene.isSecondTutorial()) {
			chara = new HomeStoryChara(this.rootStage.assetManager, this.homeScene, dummyChara) {
				@Override
				protected void setup() {
					this.stay = new CharaImage(this.assetManager, this.chara, 701);
					this.wait = this.stay;
					this.current.remove();
					this.current = this.wait;
					this.charaLayer.addActor(this.current);
				}
			};
		}
		// Registered in both the local map and the home layer's list. charaState then places it
		// and advances, so a new-character row also carries position and angle.
		this.storyCharas.put(chara.chara.id, chara);
		this.homeScene.homeLayer.storyCharas.add(chara);
		this.homeScene.homeLayer.refresh();
		charaState(script);
	}

	private void charaState(StoryScript script) {
		Logger.debug("story chara state");
		HomeStoryChara chara = this.storyCharas.get(script.target_id);
		float[] posXY = new float[2];
		PositionUtil.getHomePosition(posXY, script.position_x, script.position_y);
		// The home position from PositionUtil is shifted by +30 in x and -30 in y and used as the
		// bottom-centre anchor.
		chara.setPosition(posXY[0]+30, posXY[1]-30, Align.bottom);
		chara.setAngle(script.position_angle);
		nextAction();
	}

	private void charaMove(StoryScript script) {
		final HomeStoryChara chara = this.storyCharas.get(script.target_id);
		// attribute is in milliseconds: 1500 gives 1.5 seconds, while 0 or a negative value passes
		// -1 to moveTo.
		float duration = script.attribute > 0? script.attribute / 1000.0f : -1;
		String charaName = chara.chara.getName(rootStage.gameData.sessionData.lang);
		String text = script.getSentence(rootStage.gameData.sessionData.lang);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The mode is reset to 0 once the move finishes.
				chara.setMode(0);
				nextAction();
			}
		};
		float[] posXY = new float[2];
		PositionUtil.getHomePosition(posXY, script.position_x, script.position_y);
		// Half the width is subtracted from x here, whereas charaState anchors at the bottom
		// centre; the +30/-30 offsets are the same.
		chara.moveTo(posXY[0]-chara.getWidth()/2+30, posXY[1]-30, duration, runnable);
	}

	private void charaAnimation(StoryScript script) {
		final HomeStoryChara chara = this.storyCharas.get(script.target_id);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		};
		// Advances only when the animation's callback fires.
		chara.setAnimation(script.attribute, script.adjust_position, runnable);
	}

	private void charaMode(StoryScript script) {
		HomeStoryChara chara = this.storyCharas.get(script.target_id);
		// Mode and angle change immediately, and the script advances on a later frame.
		chara.setMode(script.attribute);
		chara.setAngle(script.position_angle);
		nextAction();
	}

	/**
	 * Removes the character from the map and the first matching entry, by identity, from the home
	 * layer's list, then refreshes the layer. An id that is not found still refreshes and
	 * advances.
	 */
	private void charaDelete(StoryScript script) {
		this.storyCharas.remove(script.target_id);

		HomeStoryChara findModel = null;
		for(HomeStoryChara model : this.homeScene.homeLayer.storyCharas) {
			if(model.chara.id == script.target_id) {
				findModel = model;
				break;
			}
		}
		if(findModel != null) {
			Logger.debug("delete story chara/id = " + findModel.chara.id);
			this.homeScene.homeLayer.storyCharas.removeValue(findModel, true);
		}
		this.homeScene.homeLayer.refresh();
		nextAction();
	}

	private void storyStart(StoryScript script) {
		Logger.debug("story start");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				scriptListener.init();
				homeScene.defaultCamera();
				nextAction();
			}
		};
		// If either tutorial progress is below 100, the start runs at once; otherwise it runs only
		// after the talk layer fades out. Either way init runs, the camera resets to default and
		// the script advances.
		if(rootStage.gameData.coreData.tutorial_progress < 100
				|| rootStage.gameData.userData.second_tutorial_progress < 100) {
			runnable.run();
		} else {
			storyTalkLayer.fadeOut(runnable);
		}
	}

	private void storyEnd(StoryScript script) {
		Logger.debug("story end");
		nextAction();
	}

	/**
	 * No camera movement here; the row only advances.
	 */
	private void screenCameraImmediate(StoryScript script) {
		Logger.debug("story camera immediate");
		nextAction();
	}

	private void screenCamera(StoryScript script) {
		Logger.debug("story camera");
		// Waits one second, then updates the scroll view before advancing.
		Action act = Actions.delay(1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				homeScene.scroll.updateVisualScroll();
				nextAction();
			}
		}));
		this.storyTalkLayer.addAction(act);
	}

	private void screenFadeIn(StoryScript script) {
		Logger.debug("story fade in");
		storyTalkLayer.fadeIn(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void screenFadeOut(StoryScript script) {
		Logger.debug("story fade out");
		storyTalkLayer.fadeOut(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	private void screenWhite(StoryScript script) {
		Logger.debug("story white");
		rootStage.fadeLayer.white(new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * No advance here: the script stays on this row until something outside this method calls
	 * next() or nextAction().
	 */
	private void program(StoryScript script) {
		Logger.debug("story program");
		if(this.scriptListener != null) {
			this.scriptListener.onProgram(script);
		}
	}

	/**
	 * target_id holds the wait in milliseconds, e.g. 2000 gives a 2-second delay. A stage-sized
	 * empty group is added on top so taps land on it, and the home scroll is made untouchable.
	 * Both are undone before advancing.
	 */
	private void wait(final StoryScript script) {
		final Group dummyGroup = new Group();
		dummyGroup.setSize(this.rootStage.getWidth(), this.rootStage.getHeight());
		Action act = Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						rootStage.addActor(dummyGroup);
						homeScene.scroll.setTouchable(Touchable.disabled);
					}
				}),
				Actions.delay(script.target_id / 1000f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						homeScene.scroll.setTouchable(Touchable.enabled);
						dummyGroup.remove();
						nextAction();
					}
				})
		);
		storyTalkLayer.addAction(act);
	}

	/**
	 * attribute is passed through to the help layer; the row advances when the help text's
	 * callback runs.
	 */
	private void helpText(StoryScript script) {
		Logger.debug("story help text");
		String[] title = script.getHelpTitle(this.rootStage.gameData.sessionData.lang);
		String[] text = script.getHelpSentence(this.rootStage.gameData.sessionData.lang);
		this.rootStage.helpLayer.showHelpText(title, text, script.attribute, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * target_id and image_file go to the help window; the row advances when its callback runs.
	 */
	private void helpWindow(StoryScript script) {
		Logger.debug("story help window");
		String[] images = script.image_file;
		String[] title = script.getHelpTitle(this.rootStage.gameData.sessionData.lang);
		String[] text = script.getHelpSentence(this.rootStage.gameData.sessionData.lang);
		this.rootStage.helpLayer.showHelpWindow(script.target_id, images, title, text, new Runnable() {
			@Override
			public void run() {
				nextAction();
			}
		});
	}

	/**
	 * True from a successful startHome until end() runs.
	 */
	public boolean isActive() {
		return this.active;
	}
}
