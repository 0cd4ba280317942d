/*
 * Builds a framed board component. init picks a sheet image from the common atlas according to
 * Type, then hands the sheet and an inner group to three subclass hooks in a fixed order: board
 * position, then header, then content. After the hooks, both the component and the sheet are sized
 * to whatever size the group then has, and the group is centred in the component.
 */
package com.quatera.school.scene.characterhouse.layout.selection;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public abstract class AbstractBoardComponent extends AbstractComponent {
    protected final RootStage rootStage;
    private final Type type;
    protected AtlasImage board;
    /**
     * Holds the sheet and every actor the subclass hooks add. Its size after the hooks becomes the
     * size of both the component and the sheet.
     */
    private Group boardGroup = new Group();

    public AbstractBoardComponent(RootStage rootStage, Type type) {
        super();
        this.rootStage = rootStage;
        this.type = type;
    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // BONUS uses sheet region index 1 and PERIOD uses index 2. Both anonymous subclasses only
        // pass draw through to AtlasImage.
        switch (type) {
            case BONUS:
                board = new AtlasImage(atlas.findRegion("common_seet", 1)) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        super.draw(batch, parentAlpha);
                    }
                };
                break;
            case PERIOD:
                board = new AtlasImage(atlas.findRegion("common_seet", 2)) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        super.draw(batch, parentAlpha);
                    }
                };
                break;
        }
        // The sheet is added to the group before the hooks run, so onBoardLayout can position it
        // inside the group.
        boardGroup.addActor(board);
        onBoardLayout(board);
        onBoardHeaderLayout(boardGroup);
        onBoardContentLayout(boardGroup);
        // Sizing comes after the hooks so that it picks up anything they did to the group's size.
        setSize(boardGroup.getWidth(), boardGroup.getHeight());
        board.setSize(boardGroup.getWidth(), boardGroup.getHeight());
        addActor(boardGroup);
        PositionUtil.setCenter(boardGroup, 0, 0);
    }

    abstract void onBoardLayout(AtlasImage image);

    abstract void onBoardHeaderLayout(Group group);

    abstract void onBoardContentLayout(Group group);

    enum Type {
        BONUS,
        PERIOD
    }
}
