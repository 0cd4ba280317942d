/*
 * Keeps a strip of side-view characters wandering across the layer. The constructor fills a pool
 * of collected character ids. init places at most one walker at once, then once a second adds a
 * walker from off-screen while the count stays under a limit based on how many characters are
 * collected, and re-sorts the children by Y. Walkers remove themselves once they pass either edge
 * and put their id back in the pool, so the two public arrays are shared between the layer and
 * RandomSideViewChara.
 */
package com.quatera.school.component;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.entity.staticdata.Chara;
import com.quatera.school.entity.staticdata.CharaHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.CharacterHouseLogic;
import com.quatera.school.logic.CollectionManager;

import java.util.Comparator;

public class SideViewCharaLayer extends AbstractComponent {
    /**
     * Costume ids of the walkers now in the layer; the spawn step compares its size with the limit
     * from randomCharaCount, and walkers take their entry out when they leave.
     */
    public final Array<Integer> currentCharacters = new Array();

    /**
     * Pool of original character ids that may still be spawned; ids leave it on spawn and come
     * back when a walker exits the screen.
     */
    public final Array<Integer> candidateCharacters = new Array();

    private final RootStage rootStage;

    public SideViewCharaLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        // Only characters with collection status id of at least 2 join the pool, and id 1 is
        // always left out.
        CharaHolder.INSTANCE.findAll().forEach(chara -> {
            if (chara.id != 1 && CollectionManager.getCharaStatusId(rootStage.gameData, chara.id) >= 2) {
                candidateCharacters.add(chara.id);
            }
        });
    }

    @Override
    public void init() {
        // Walkers are decoration only, so the whole layer ignores touches.
        setTouchable(Touchable.disabled);

        // firstCharaCount is 1 only with 12 or more collected characters, so this loop places zero
        // or one walker.
        int firstCharaCount = firstCharaCount();
        for (int i = 0; i < firstCharaCount; i++) {
            // A random candidate is mapped to its original id and then to the costume now set for
            // it; removeValue with identity false compares by equals, so the boxed Integer is
            // matched by value.
            Integer charaId = CharacterHouseLogic.getOriginalCharaId(candidateCharacters.random());
            int costumeId = CharacterHouseLogic.getCostumeId(rootStage.gameData, charaId);
            currentCharacters.add(costumeId);
            candidateCharacters.removeValue(charaId, false);

            RandomSideViewChara charaActor = new RandomSideViewChara(rootStage, costumeId, this);
            addActor(charaActor);
            // The first walker starts wandering straight away from a random x that keeps it fully
            // inside the layer width.
            charaActor.addAction(charaActor.randomWalkAction());
            PositionUtil.setAnchor(charaActor, 12, MathUtils.random(0, getWidth() - charaActor.getWidth()), 0);
        }

        // The limit is read once here, so characters collected later do not raise it until init
        // runs again.
        int randomCharaCount = randomCharaCount();
        addAction(Actions.forever(
                Actions.delay(1f,
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Spawns while size - 1 < limit, so the layer can hold limit + 1
                                // walkers: with 8 collected the limit is 2 and spawning goes on
                                // while there are 0, 1 or 2 walkers, stopping at 3.
                                if (currentCharacters.size - 1 < randomCharaCount) {
                                    Integer charaId = CharacterHouseLogic.getOriginalCharaId(candidateCharacters.random());
                                    int costumeId = CharacterHouseLogic.getCostumeId(rootStage.gameData, charaId);
                                    currentCharacters.add(costumeId);
                                    candidateCharacters.removeValue(charaId, false);

                                    RandomSideViewChara charaActor = new RandomSideViewChara(rootStage, costumeId, SideViewCharaLayer.this);
                                    addActor(charaActor);
                                    // The walker starts just past the edge it enters from:
                                    // direction 1 starts one scaled width left of 0, otherwise at
                                    // the layer's right edge. Its y gets a random shift from -10
                                    // to 5.
                                    PositionUtil.setAnchor(charaActor, 12,
                                            charaActor.direction == 1 ? (charaActor.getWidth() * charaActor.getScaleX()) * -1 : getWidth(),
                                            MathUtils.random(-10, 5));
                                    // It first walks in with a move of 3 in its own direction,
                                    // then hands over to the random wandering.
                                    charaActor.addAction(Actions.sequence(
                                            charaActor.direction == 1 ? charaActor.moveRight(3) : charaActor.moveLeft(3),
                                            charaActor.randomWalkAction()));
                                }
                                //Zオーダー設定
                                Array<Actor> children = SideViewCharaLayer.this.getChildren();
                                // The sort runs every second, even when nothing spawns. It orders
                                // by descending Y, so actors lower on screen get higher z-indexes
                                // and draw over those behind them.
                                children.sort(new Comparator<Actor>() {
                                    @Override
                                    public int compare(Actor o1, Actor o2) {
                                        return Float.compare(o2.getY(), o1.getY());
                                    }
                                });
                                // The z-indexes are written back in sorted order so the draw order
                                // follows the sort.
                                for (int i = 0; i < children.size; i++) {
                                    children.get(i).setZIndex(i);
                                }
                            }
                        }))
        ));
    }

    /**
     * Counts every character with status id of at least 2, including id 1, which the candidate
     * pool leaves out.
     */
    private int friendCharaCount() {
        int count = 0;
        for (Chara chara : CharaHolder.INSTANCE.findAll()) {
            if (CollectionManager.getCharaStatusId(rootStage.gameData, chara.id) >= 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * The result is 0 below 12 collected characters and 1 from 12 up.
     */
    private int firstCharaCount() {
        int charaCount = friendCharaCount();
        if (charaCount < 12) {
            return 0;
        }

        return 1;
    }

    /**
     * Limit by collected count: below 4 gives 0, 4 to 6 gives 1, 7 to 16 gives 2, and 17 or more
     * gives 3.
     */
    private int randomCharaCount() {
        int charaCount = friendCharaCount();
        if (charaCount < 4) {
            return 0;
        } else if (charaCount < 7) {
            return 1;
        } else if (charaCount < 17) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Scans all children and keeps the last SideViewChara whose chara.id matches, so duplicates
     * resolve to the one added last; returns null when none match.
     */
    public SideViewChara findChara(int charaId) {
        SideViewChara chara = null;
        for (Actor actor : this.getChildren()) {
            if (actor instanceof SideViewChara) {
                SideViewChara someChara = (SideViewChara) actor;
                if (someChara.chara.id == charaId) {
                    chara = someChara;
                }
            }
        }

        return chara;
    }

    /**
     * A walker whose direction is fixed at creation: it pauses or walks only that way, and takes
     * itself out of the layer once it is fully past an edge.
     */
    public static class RandomSideViewChara extends SideViewChara {
        private final RootStage rootStage;
        private final SideViewCharaLayer charaLayer;
        public final int direction;

        public RandomSideViewChara(RootStage rootStage, int costumeId, SideViewCharaLayer charaLayer) {
            // The direction is picked at random: 1 walks right, -1 walks left.
            this(rootStage, costumeId, charaLayer, MathUtils.randomBoolean() ? 1 : -1);
        }

        public RandomSideViewChara(RootStage rootStage, int costumeId, SideViewCharaLayer charaLayer, int direction) {
            super(rootStage, costumeId);
            this.rootStage = rootStage;
            this.charaLayer = charaLayer;
            this.direction = direction;
        }

        @Override
        public Action nextAction() {
            // Each call picks one of two moves with equal odds: a pause of 4 to 6 or a walk of 3
            // to 6 in the fixed direction, both ranges inclusive.
            int stopSec = MathUtils.random(4, 6);
            int walkSec = MathUtils.random(3, 6);

            if (MathUtils.randomBoolean()) {
                return stop(stopSec);
            } else {
                return Actions.sequence(
                        direction == 1 ? moveRight(walkSec) : moveLeft(walkSec),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                boolean reachLeft = false;
                                boolean reachRight = false;
                                // The left exit is taken once the walker's right edge, x plus its
                                // scaled width, is at or below 0.
                                if (getX() + (getWidth() * getScaleX()) <= 0) {
                                    reachLeft = true;
                                }

                                float scaleX = getParent().getScaleX();
                                // Both sides are multiplied by the parent's scaleX, so for a
                                // positive scale this is just x at or past the parent width.
                                if (getX() * scaleX >= getParent().getWidth() * scaleX) {
                                    reachRight = true;
                                }

                                if (reachLeft || reachRight) {
                                    // 画面外に出たら退場し、候補に戻す
                                    remove();

                                    // After removal, the costume id found from chara.id is dropped
                                    // from currentCharacters and the original id goes back into
                                    // the pool, so the spawner can choose this character again.
                                    Integer charaId = CharacterHouseLogic.getOriginalCharaId(chara.id);
                                    int costumeId = CharacterHouseLogic.getCostumeId(rootStage.gameData, chara.id);
                                    charaLayer.currentCharacters.removeValue(costumeId, false);
                                    charaLayer.candidateCharacters.add(charaId);
                                }
                            }
                        })
                );
            }
        }
    }
}
