/*
 * Pops up a framed balloon at a given point, showing an item's name and detail on two lines. init
 * builds the hidden frame and an empty front group for the text. Each show call disposes the
 * previous lines, adds new ones scaled down to fit, anchors the balloon at the point and makes it
 * visible. hide only makes it invisible, and dispose releases the texts still tracked. The nested
 * enums compute slice offsets: source offsets add up the preceding cut sizes, and target offsets
 * add up the preceding drawn sizes.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;
import com.quatera.school.scene.levelup.model.LongTappable;

public class ItemBalloon extends AbstractComponent {
    /**
     * The front text group is 40 units shorter than this, so 80, which equals the drawn heights 32
     * + 16 + 32.
     */
    private static final float BALLOON_AREA_HEIGHT = 120;
    private static final float BALLOON_AREA_WIDTH = 270;
    private static final int FONT_SIZE = 18;

    /**
     * Slice sizes in the source image, which move() adds up into source offsets.
     */
    private interface RegionWidths {
        int LEFT = 40;
        int CENTER = 53;
        int RIGHT = 40;
    }

    private interface RegionHeights {
        int TOP = 40;
        int MIDDLE = 26;
        int BOTTOM = 40;
    }

    /**
     * Drawn slice sizes; the three widths add up to 270, the balloon width.
     */
    private interface ImageWidths {
        float LEFT = 32;
        float CENTER = 206;
        float RIGHT = 32;
    }

    private interface ImageHeights {
        float TOP = 32;
        float MIDDLE = 16;
        float BOTTOM = 32;
    }

    private interface BalloonImage {
        int move();

        int cut();
    }

    /**
     * move() gives the source x offset and right() the target x offset, e.g. RIGHT gives 40 + 53 =
     * 93 and 32 + 206 = 238.
     */
    private enum BalloonWidths implements BalloonImage {
        LEFT {
            @Override
            public int cut() {
                return RegionWidths.LEFT;
            }

            @Override
            public int move() {
                return 0;
            }

            @Override
            float right() {
                return 0f;
            }

            @Override
            float width() {
                return ImageWidths.LEFT;
            }
        },
        CENTER {
            @Override
            public int move() {
                return LEFT.cut();
            }

            @Override
            float right() {
                return LEFT.width();
            }

            @Override
            public int cut() {
                return RegionWidths.CENTER;
            }

            @Override
            float width() {
                return ImageWidths.CENTER;
            }
        },
        RIGHT {
            @Override
            public int cut() {
                return RegionWidths.RIGHT;
            }

            @Override
            float width() {
                return ImageWidths.RIGHT;
            }

            @Override
            public int move() {
                return LEFT.cut() + CENTER.cut();
            }

            @Override
            float right() {
                return LEFT.width() + CENTER.width();
            }
        };

        abstract float right();

        abstract float width();
    }

    /**
     * The vertical version: BOTTOM gives source offset 40 + 26 = 66 and target offset 32 + 16 =
     * 48.
     */
    private enum BalloonHeights implements BalloonImage {
        TOP {
            @Override
            public int cut() {
                return RegionHeights.TOP;
            }

            @Override
            float down() {
                return 0f;
            }

            @Override
            float height() {
                return ImageHeights.TOP;
            }

            @Override
            public int move() {
                return 0;
            }
        },
        MIDDLE {
            @Override
            public int cut() {
                return RegionHeights.MIDDLE;
            }

            @Override
            float down() {
                return TOP.height();
            }

            @Override
            float height() {
                return ImageHeights.MIDDLE;
            }

            @Override
            public int move() {
                return TOP.cut();
            }
        },
        BOTTOM {
            @Override
            public int cut() {
                return RegionHeights.BOTTOM;
            }

            @Override
            float down() {
                return TOP.height() + MIDDLE.height();
            }

            @Override
            float height() {
                return ImageHeights.BOTTOM;
            }

            @Override
            public int move() {
                return TOP.cut() + MIDDLE.cut();
            }
        };

        abstract float down();

        abstract float height();
    }

    /**
     * Holds the text objects now in front. show removes the ones it disposes, so dispose() does
     * not release them twice.
     */
    private final Array<Disposable> autoDisposables = new Array<>();
    private final RootStage rootStage;
    private final Group front;

    public ItemBalloon(RootStage rootStage) {
        this.rootStage = rootStage;
        this.front = new Group();
        this.front.setSize(BALLOON_AREA_WIDTH, BALLOON_AREA_HEIGHT - 40);
    }

    @Override
    public void init() {
        // Stays hidden until show supplies text.
        setVisible(false);
        setSize(BALLOON_AREA_WIDTH, BALLOON_AREA_HEIGHT);
        Group group = new Group();
        group.setSize(BALLOON_AREA_WIDTH, BALLOON_AREA_HEIGHT);
        TextureAtlas textureAtlas1 = rootStage.assetManager.get("image/lvup_1.txt", TextureAtlas.class);
        Image image = new Image(textureAtlas1.findRegion("waku")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the frame so it appears behind it.
                ShadowUtils.drawShadow(this, batch, parentAlpha, 0.45f, 4, -4);
                super.draw(batch, parentAlpha);
            }
        };
        // Makes the frame 10% wider than the area, e.g. a region 300 wide gets 270 / 300 * 1.1 =
        // 0.99.
        image.setScale(BALLOON_AREA_WIDTH / image.getWidth() * 1.1f);
        group.addActor(image);
        PositionUtil.setAnchor(image, 2, 0, 0);
        addActor(group);
        PositionUtil.setCenter(group, 0, 0);

        addActor(front);
        // The text group sits 25 units above the balloon's center.
        PositionUtil.setCenter(front, 0, 25);
    }

    public void show(final LongTappable data, float x, float y) {
        Lang lang = rootStage.gameData.sessionData.lang;
        show(data.getName(lang), data.getDetail(lang), x, y);
    }

    public void show(String name, String detail, float x, float y) {
        // Children are copied to an array first, so removing them does not disturb the loop. Each
        // child must be Disposable or the cast throws; show adds only TextObjects.
        for (Actor actor : front.getChildren().toArray(Actor.class)) {
            front.removeActor(actor);
            Disposable ds = (Disposable) actor;
            autoDisposables.removeValue(ds, true);
            ds.dispose();
        }

        TextObject text = new TextObject(rootStage, 512, 32);
        text.setFont(1);
        int[] info = text.setText(name, FONT_SIZE, 0, ColorConstants.TEXT_BASIC, -1);
        // shrink text that does not fit into the balloon
        if (front.getWidth() * 0.9f < info[0]) {
            text.setScale(front.getWidth() * 0.9f / info[0]);
        }
        front.addActor(text);
        // The name sits 13 units above the group's anchor point and the detail 15 units below it.
        PositionUtil.setAnchor(text, 1, 0, 13);
        autoDisposables.add(text);

        text = new TextObject(rootStage, 512, 32);
        text.setFont(1);
        info = text.setText(detail, FONT_SIZE, 0, ColorConstants.TEXT_BASIC, -1);
        if (front.getWidth() * 0.9f < info[0]) {
            text.setScale(front.getWidth() * 0.9f / info[0]);
        }
        front.addActor(text);
        PositionUtil.setAnchor(text, 1, 0, -15);
        autoDisposables.add(text);

        // The whole balloon is anchored at the given point only after its contents are rebuilt.
        PositionUtil.setAnchor(this, 12, x, y);

        setVisible(true);
    }

    public void hide() {
        // The texts stay attached until the next show or dispose.
        setVisible(false);
    }

    @Override
    public void dispose() {
        for (Disposable ds : autoDisposables) {
            ds.dispose();
        }
    }
}
