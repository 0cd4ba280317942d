/*
 * Runs a scripted story scene on the farm screen by stepping through the StoryScript rows that
 * StoryScriptHolder holds for one story id. start() loads the rows, clears the farm's normal
 * characters and sets the session flags, then calls next(). next() passes the current row to one
 * handler by its action code. Each handler starts its visual step and moves on only from a
 * completion callback, through nextAction(). The index, the talk layer, the listener and the
 * storyCharas map are shared by every handler, and once the rows run out, end() restores the farm
 * and notifies the listener.
 */
package com.quatera.school.logic;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.entity.TileData;
import com.quatera.school.entity.staticdata.StoryScript;
import com.quatera.school.entity.staticdata.StoryScriptHolder;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.farm.FarmScene;
import com.quatera.school.scene.farm.FarmScroll;
import com.quatera.school.scene.farm.TutorialArrow;
import com.quatera.school.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.school.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.school.scene.farm.farmlayer.chara.StoryChara;
import com.quatera.school.scene.farm.farmlayer.deco.EffectDecoObject;

public class StoryManager {
    /**
     * Action codes matched against StoryScript.action in the switch in next(); a row whose code
     * has no case there is skipped with no visible effect.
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

    public static final int ACTION_SCREEN_FADEIN = 100;
    public static final int ACTION_SCREEN_FADEOUT = 101;
    public static final int ACTION_SCREEN_WHITE = 102;

    public static final int ACTION_SCREEN_CAMERA_IMMEDIATE = 500;
    public static final int ACTION_SCREEN_CAMERA = 501;

    public static final int ACTION_STORY_START = 1000;
    public static final int ACTION_STORY_END = 1001;

    public static final int ACTION_CHAR_HELP_TEXT = 30;
    public static final int ACTION_CHAR_HELP_WINDOW = 31;

    public static final int ACTION_PROGRAM = 9999;

    public static final int ACTION_WAIT = 9000;

    /**
     * init() is called from the STORY_START step, onProgram() for each PROGRAM row, and
     * onComplete() once after the last row has been dispatched.
     */
    public interface ScriptListener {
        void onProgram(StoryScript script);
        void init();
        void onComplete();
    }

    /**
     * Story characters keyed by character id; charaNew adds entries, charaDelete removes them, and
     * every character handler looks its target up here by the row's target_id.
     */
    public ObjectMap<Integer, StoryChara> storyCharas = new ObjectMap<>();
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private boolean active;

    /**
     * Position of the row next() will dispatch; it is incremented only after the handler returns,
     * which works because the handlers here advance through the deferred nextAction() rather than
     * calling next() directly.
     */
    int index;
    /**
     * Decides whether end() clears the suspension-save flag that start() sets.
     */
    private boolean completeSave;
    Array<StoryScript> scriptArray;
    public int story_id;
    private StoryTalkLayer storyTalkLayer;
    private final TutorialArrow arrow;
    public TutorialArrow currentArrow;
    public ScriptListener scriptListener;

    /**
     * One TutorialArrow is created here and reused by every addArrow call.
     */
    public StoryManager(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.arrow = new TutorialArrow(rootStage);
    }

    /**
     * Same as the four-argument start with completeSave set to true.
     */
    public void start(StoryTalkLayer storyTalkLayer, int story_id, ScriptListener listener) {
        this.start(storyTalkLayer, story_id, listener,true);
    }

    public void start(StoryTalkLayer storyTalkLayer, int story_id, ScriptListener listener, boolean completeSave) {
        this.storyTalkLayer = storyTalkLayer;
        this.story_id = story_id;
        this.scriptListener = listener;
        this.completeSave = completeSave;
        Logger.debug("story start:story_id="+story_id);
        // With no rows for the id, the layer is closed and nothing else changes: the session flags
        // and active stay as they were, and the listener is never called.
        scriptArray = StoryScriptHolder.INSTANCE.findByStoryId(story_id);

        if(scriptArray == null || scriptArray.size == 0) {
            Logger.debug("story not found:story_id="+story_id);

            Logger.debug("story skip:story_id="+story_id);
            storyTalkLayer.close();
            return;
        }

        // Stops the animation of every effect decoration on the non-null tiles before the scene
        // takes over the farm.
        TileData[][] tiles = rootStage.gameData.tiles;
        int len = tiles.length;
        for(int i = 0; i < len; i++) {
            TileData[] td = tiles[i];
            for(TileData data : td) {
                if(data != null && data.deco instanceof EffectDecoObject) {
                    ((EffectDecoObject)data.deco).cancelAnimation();
                }
            }
        }
        // Empties the farm's character list so that only characters added by charaNew appear
        // during the story; end() rebuilds the usual ones through setupFarmChara.
        farmScene.farmLayer.farmCharas.clear();
        farmScene.farmLayer.refresh();

        rootStage.gameData.sessionData.isSuspensionSaveData = true;
        rootStage.gameData.sessionData.storyActive = true;
        active = true;

        // Each run starts at the first row, even when the manager was used before.
        this.index = 0;
        this.next();
    }

    /**
     * Called from next() once the index passes the last row. With completeSave true the
     * suspension-save flag drops back to false; with false it stays true as start() left it.
     */
    public void end() {
        Logger.debug("script end");
        farmScene.farmLayer.setupFarmChara(true);
        farmScene.farmLayer.refresh();

        rootStage.gameData.sessionData.isSuspensionSaveData = !completeSave;
        rootStage.gameData.sessionData.storyActive = false;
        active = false;

        // The layer is captured so that the close after the fade acts on this story's layer even
        // if storyTalkLayer has been replaced meanwhile.
        final StoryTalkLayer endedLayer = storyTalkLayer;
        endedLayer.fadeIn(new Runnable() {
            @Override
            public void run() {
                endedLayer.close();
                // A story started during the fade keeps its own layer.
                if (storyTalkLayer == endedLayer) {
                    storyTalkLayer = null;
                }
            }
        });
    }

    /**
     * Dispatches the row at index and then moves the index on; the handler itself decides when the
     * following row runs.
     */
    public void next() {
        if (index >= scriptArray.size) {
            end();
            // The listener is cleared after onComplete so a later call past the end does not
            // notify it again.
            if (scriptListener != null) {
                scriptListener.onComplete();
                scriptListener = null;
            }
            return;
        }

        StoryScript script = scriptArray.get(index);
        Logger.debug("script_id=" + script.id);

        // The balloon is shown only for TALK and TALK_ANIMATION rows and is hidden for all others,
        // TALK_ANIMATION2 included.
        if (script.action == ACTION_CHAR_TALK || script.action == ACTION_CHAR_TALK_ANIMATION) {
            storyTalkLayer.setBaloonVisible(true);
        } else {
            storyTalkLayer.setBaloonVisible(false);
        }

        // The whole talk layer is hidden during a PROGRAM row and shown for every other action.
        if(script.action == ACTION_PROGRAM) {
            storyTalkLayer.setVisible(false);
        } else {
            storyTalkLayer.setVisible(true);
        }

        switch (script.action) {
            case ACTION_CHAR_TALK:
                charaTalk(script);
                break;
            case ACTION_CHAR_TALK_ANIMATION:
                charaTalkAnimation(script);
                break;
            case ACTION_CHAR_TALK_ANIMATION2:
                charaTalkAnimation2(script);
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

            case ACTION_SCREEN_FADEIN:
                screenFadeIn(script);
                break;

            case ACTION_SCREEN_FADEOUT:
                screenFadeOut(script);
                break;

            case ACTION_SCREEN_WHITE:
                screenWhite(script);
                break;

            default:
                // Unknown action codes just advance to the next row.
                nextAction();
                break;
        }
        index++;
    }

    /**
     * Schedules next() as a run action on the talk layer, so it executes on the layer's next act
     * pass rather than inside the current call, after next() has already incremented index.
     */
    public void nextAction() {
        RunnableAction action = Actions.run(new Runnable() {
            @Override
            public void run() {
                next();
            }
        });
        storyTalkLayer.addAction(action);
    }

    /**
     * Detaches the arrow from any earlier group first, so the shared arrow is attached to only one
     * group at a time.
     */
    public void addArrow(Group group) {
        removeArrow();
        group.addActor(currentArrow = arrow);
    }

    /**
     * currentArrow is null exactly when the arrow is not attached through addArrow.
     */
    public void removeArrow() {
        if(currentArrow == null) return;
        currentArrow.remove();
        currentArrow = null;
    }

    /**
     * Shows one line of dialogue for the target character and advances once the talk layer reports
     * the line finished. Because index has not been incremented yet, index + 1 and index - 1 are
     * the neighbouring rows.
     */
    private void charaTalk(StoryScript script) {
        Logger.debug("story chara talk");
        final StoryChara chara = storyCharas.get(script.target_id);
        final String name = chara.chara.getName(rootStage.gameData.sessionData.lang);
        final String text = script.getSentence(rootStage.gameData.sessionData.lang);
        StoryScript nextScript = scriptArray.get(index + 1);
        Runnable complete;
        // If the following row is another line of the same kind by the same speaker, only the text
        // is hidden so the balloon stays open for it; otherwise the balloon is closed before
        // advancing.
        if (nextScript == null || nextScript.action != script.action || nextScript.target_id != script.target_id) {
            complete =  new Runnable() {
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
        } else {
            complete =  new Runnable() {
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
        }

        // A nonzero angle counts as facing the other way and makes the balloon flipped.
        boolean isFlip = chara.getAngle() != 0;
        chara.setOriginX(chara.getWidth() / 2);
        chara.setOriginY(0);

        // The balloon anchor is the character's top-centre, converted from character space to
        // stage space and then into the talk layer's own coordinates.
        Vector2 vec = new Vector2();
        vec.x = chara.getWidth() / 2;
        vec.y = chara.getHeight();
        chara.localToStageCoordinates(vec);

        storyTalkLayer.stageToLocalCoordinates(vec);
        Logger.debug("talk-position=" + vec.x + "," + vec.y);

        // A line continuing the same speaker's run updates the open balloon instead of opening a
        // new one.
        StoryScript pastScript = scriptArray.get(index - 1);
        if(pastScript != null && pastScript.action == script.action && pastScript.target_id == script.target_id) {
            storyTalkLayer.updateBaloonText(chara, vec.x, vec.y, isFlip, name, text, complete);
        } else {
            storyTalkLayer.showBaloon(chara, vec.x, vec.y, isFlip, name, text, complete,false);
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
     * Talk step that also plays a character animation; talkTypeAnimation is passed only to
     * showBaloon, so it matters only for the first line of a run.
     */
    private void charaTalkAnimation(final StoryScript script, boolean talkTypeAnimation) {
        final StoryChara storyChara = storyCharas.get(script.target_id);

        // The animation's completion does nothing, so the pace is set by the dialogue completion,
        // not by the animation.
        Runnable animComplete = new Runnable() {
            @Override
            public void run() {
            }
        };

        storyChara.setAnimation(script.attribute, script.adjust_position, animComplete);

        final String name = storyChara.chara.getName(rootStage.gameData.sessionData.lang);
        final String text = script.getSentence(rootStage.gameData.sessionData.lang);
        StoryScript nextScript = scriptArray.get(index + 1);
        Runnable complete;

        if (nextScript == null || nextScript.action != script.action || nextScript.target_id != script.target_id) {
            complete =  new Runnable() {
                    @Override
                    public void run() {
                        storyTalkLayer.closeBalloon(new Runnable() {
                            @Override
                            public void run() {
                                // Actions are cleared and the mode reset to 0 so the animation
                                // does not carry over into the next row.
                                storyChara.clearActions();
                                storyChara.setMode(0);
                                nextAction();
                            }
                        });
                    }
            };
        } else {
            complete =  new Runnable() {
                      @Override
                      public void run() {
                          storyTalkLayer.hideTalkText(new Runnable() {
                              @Override
                              public void run() {
                                  storyChara.clearActions();
                                  storyChara.setMode(0);
                                  nextAction();
                              }
                          });
                      }
            };
        }

        boolean isFlip = storyChara.getAngle() != 0;
        storyChara.setOriginX(storyChara.getWidth() / 2);
        storyChara.setOriginY(0);

        Vector2 vec = new Vector2();
        vec.x = storyChara.getWidth() / 2;
        vec.y = storyChara.getHeight();
        storyChara.localToStageCoordinates(vec);

        storyTalkLayer.stageToLocalCoordinates(vec);
        Logger.debug("talk-position=" + vec.x + "," + vec.y);

        StoryScript pastScript = scriptArray.get(index - 1);
        if(pastScript != null && pastScript.action == script.action && pastScript.target_id == script.target_id) {
            storyTalkLayer.updateBaloonText(storyChara, vec.x, vec.y, isFlip, name, text, complete);
        } else {
            storyTalkLayer.showBaloon(storyChara, vec.x, vec.y, isFlip, name, text, complete, talkTypeAnimation);
        }
    }

    /**
     * Creates the character and adds it to the map and to the farm layer, then lets charaState
     * place it; charaState also advances, so this method must not call nextAction itself.
     */
    private void charaNew(StoryScript script) {
        Logger.debug("story chara new");

        StoryChara storyChara = new StoryChara(rootStage, script.target_id);
        storyCharas.put(storyChara.chara.id, storyChara);
        farmScene.farmLayer.farmCharas.add(storyChara);
        farmScene.farmLayer.refresh();

        charaState(script);
    }

    private void charaState(StoryScript script) {
        Logger.debug("story chara state");
        StoryChara storyChara = storyCharas.get(script.target_id);

        // Converts the row's farm position; with Align.bottom that point becomes the character's
        // bottom-centre.
        float[] pos = PositionUtil.getFarmPosition(script.position_x,script.position_y);
        storyChara.setPosition(pos[0], pos[1], Align.bottom);
        storyChara.setAngle(script.position_angle);

        nextAction();
    }

    private void charaMove(StoryScript script) {
        final StoryChara storyChara = storyCharas.get(script.target_id);

        // A positive attribute is read in thousandths, so 1500 gives a speed of 1.5; zero or less
        // passes -1 to moveTo.
        float speed = -1;
        if (script.attribute > 0) {
            speed = (float) script.attribute / 1000;
        }

        storyChara.chara.getName(rootStage.gameData.sessionData.lang);
        script.getSentence(rootStage.gameData.sessionData.lang);

        Runnable moveComplete = new Runnable() {
            @Override
            public void run() {
                storyChara.setMode(0);
                nextAction();
            }
        };

        float[] pos = PositionUtil.getFarmPosition(script.position_x, script.position_y);
        // The x is shifted left by half the character's width, unlike charaState, which places the
        // point through Align.bottom.
        storyChara.moveTo(pos[0] - storyChara.getWidth()/2, pos[1], speed, moveComplete);
    }

    /**
     * Plays the row's animation and advances only when it completes.
     */
    private void charaAnimation(final StoryScript script) {
        final StoryChara chara = storyCharas.get(script.target_id);

        Runnable animComplete = new Runnable() {
            @Override
            public void run() {
                nextAction();
            }
        };

        chara.setAnimation(script.attribute, script.adjust_position, animComplete);
    }

    /**
     * Sets mode and facing, then advances at once without waiting for anything.
     */
    private void charaMode(StoryScript script) {
        StoryChara storyChara = storyCharas.get(script.target_id);
        storyChara.setMode(script.attribute);

        storyChara.setAngle(script.position_angle);
        nextAction();
    }

    private void charaDelete(StoryScript script) {
        storyCharas.remove(script.target_id);

        FarmChara selected = null;
        // Removes the first StoryChara with the target id, by identity, from the farm list; the
        // map entry is removed whether or not one is found.
        for (FarmChara farmChara : farmScene.farmLayer.farmCharas) {
            if (farmChara instanceof StoryChara && farmChara.chara.id == script.target_id) {
                selected = farmChara;
                break;
            }
        }
        if (selected != null) {
            farmScene.farmLayer.farmCharas.removeValue(selected, true);
        }
        farmScene.farmLayer.refresh();

        nextAction();
    }

    /**
     * Opens the story: calls the listener's init, applies the starting scale, then advances.
     */
    private void storyStart(final StoryScript script) {
        Logger.debug("story start");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                scriptListener.init();

                FarmScroll scroll = farmScene.scroll;
                scroll.updateVisualScroll();
                // The first argument is 0.75 divided by startScale, so a startScale of 1.5 gives
                // 0.5.
                float farmScale = farmScene.farmLayer.startScale;

                farmScene.farmLayer.setFarmScale(0.75f / farmScale, farmScale, scroll.getScrollX(), scroll.getScrollY());
                scroll.updateVisualScroll();

                nextAction();
            }
        };

        // While tutorial_progress is below 100 the setup runs straight away; otherwise the talk
        // layer fades out first and the setup runs from its callback.
        if( rootStage.gameData.coreData.tutorial_progress < 100) {
            runnable.run();
        } else {
            storyTalkLayer.fadeOut(runnable);
        }
    }

    /**
     * Only advances; the teardown happens in end() once the index passes the last row.
     */
    private void storyEnd(final StoryScript script) {
        Logger.debug("story end");
        nextAction();
    }

    private void screenCameraImmediate(final StoryScript script) {
        Logger.debug("story camera immediate");
        // Jumps the camera and advances in the same step.
        farmScene.scrollToImmediate(script.position_x, script.position_y, 1);
        nextAction();
    }

    private void screenCamera(final StoryScript script) {
        Logger.debug("story camera");
        // The scroll starts here, and the fixed one-second delay on the talk layer holds the next
        // row until the visual scroll is refreshed.
        farmScene.scrollTo(script.position_x, script.position_y, 1);

        DelayAction action = Actions.delay(1f,
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    FarmScroll scroll = farmScene.scroll;
                    scroll.updateVisualScroll();
                    nextAction();
                }
            })
        );

        storyTalkLayer.addAction(action);
    }

    private void screenFadeIn(final StoryScript script) {
        Logger.debug("story fade in");
        // Advances once the talk layer's fade-in finishes.
        storyTalkLayer.fadeIn(new Runnable() {
            @Override
            public void run() {
                nextAction();
            }
        });
    }

    private void screenFadeOut(final StoryScript script) {
        Logger.debug("story fade out");
        // Advances once the talk layer's fade-out finishes.
        storyTalkLayer.fadeOut(new Runnable() {
            @Override
            public void run() {
                nextAction();
            }
        });
    }

    private void screenWhite(final StoryScript script) {
        Logger.debug("story white");
        // Advances once the root stage's fade layer reports completion.
        rootStage.fadeLayer.white(new Runnable() {
            @Override
            public void run() {
                nextAction();
            }
        });
    }

    /**
     * Never advances on its own: the story stays on this row until the listener or other code
     * calls next() or nextAction().
     */
    private void program(final StoryScript script) {
        Logger.debug("story program");
        if(scriptListener != null) {
            scriptListener.onProgram(script);
        }
    }

    /**
     * target_id holds the wait in milliseconds, so 2500 pauses for 2.5 seconds. For that time a
     * stage-sized group is placed on the root stage and farm touch is turned off; both are undone
     * before advancing.
     */
    private void wait(final StoryScript script) {
        final Group blocker = new Group();
        blocker.setSize(rootStage.getWidth(), rootStage.getHeight());

        storyTalkLayer.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.addActor(blocker);
                        farmScene.setFarmTouchEnabled(false);
                    }
                }),
                Actions.delay(script.target_id / 1000f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.setFarmTouchEnabled(true);
                        blocker.remove();
                        nextAction();
                    }
                })
        ));
    }

    private void helpText(final StoryScript script) {
        Logger.debug("story help text");
        // Shows the help text in the session language and advances when the help layer calls back.
        String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
        String[] sentence = script.getHelpSentence(rootStage.gameData.sessionData.lang);
        rootStage.helpLayer.showHelpText(title, sentence, script.attribute, new Runnable() {
            @Override
            public void run() {
                nextAction();
            }
        });
    }

    private void helpWindow(final StoryScript script) {
        Logger.debug("story help window");

        // Passes target_id, the image files and the localized texts to the help window, and
        // advances from its callback.
        String[] filename = script.image_file;

        String[] title = script.getHelpTitle(rootStage.gameData.sessionData.lang);
        String[] sentence = script.getHelpSentence(rootStage.gameData.sessionData.lang);
        rootStage.helpLayer.showHelpWindow(script.target_id, filename, title, sentence, new Runnable() {
            @Override
            public void run() {
                nextAction();
            }
        });
    }

    /**
     * True from a start() that found rows until end() runs.
     */
    public boolean isActive() {
        return active;
    }
}
