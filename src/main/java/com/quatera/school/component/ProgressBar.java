/*
 * Draws a horizontal progress bar whose fill is shown by clipping, not by scaling the bar image.
 * The inner bar keeps localRect and scissor in step with its own position and size. update, and
 * the starting progress, change only localRect's width. Each draw turns localRect into screen
 * coordinates and clips the bar to it with the scissor stack. init sizes the component to the base
 * image and adds frame, bar and the shadowed base, in that order.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

public class ProgressBar extends AbstractComponent {

    protected final Rectangle scissor = new Rectangle();
    protected final Rectangle localRect = new Rectangle();
    protected final AtlasImage bar = new AtlasImage(0, 0) {
        @Override
        protected void sizeChanged() {
            super.sizeChanged();
            localRect.setSize(getWidth(), getHeight());
            scissor.setSize(getWidth(), getHeight());
        }


        @Override
        protected void positionChanged() {
            super.positionChanged();
            localRect.setPosition(getX(), getY());
            scissor.setPosition(getX(), getY());
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Flushing before the push keeps sprites already batched from being clipped. Flushing
            // again before the pop makes the bar's own sprites draw under the clip.
            batch.flush();
            rootStage.calculateScissors(localRect, scissor);
            // pushScissors returns false for an area with no size, such as progress 0, and then
            // the bar is not drawn at all.
            if(ScissorStack.pushScissors(scissor)) {
                super.draw(batch, parentAlpha);
                batch.flush();
                ScissorStack.popScissors();
            }
        }
    };

    protected float startProgress = 0;

    protected final RootStage rootStage;

	public ProgressBar(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	public ProgressBar(RootStage rootStage, float progress) {
		this.rootStage = rootStage;
		startProgress = MathUtils.clamp(progress, 0f, 1f);
	}

	@Override
	public void init() {
		final TextureAtlas loading = rootStage.assetManager.get("image/loading_1.txt", TextureAtlas.class);

        final AtlasImage base = new AtlasImage(loading.findRegion("add_bar_base")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.35f, 5f, -4f);
				super.draw(batch, parentAlpha);
			}
		};
		setSize(base.getWidth(), base.getHeight());

		final AtlasImage frame = new AtlasImage(loading.findRegion("add_bar", 2));
		addActor(frame);
		PositionUtil.setCenter(frame, 0, 0);

		bar.updateAtlasRegion(loading.findRegion("add_bar", 1));
        addActor(bar);

        // Example: a bar 300 wide with startProgress 0.4 shows its first 120 units.
        localRect.setSize(bar.getWidth() * startProgress, bar.getHeight());
        PositionUtil.setCenter(bar, 0, 0);

		addActor(base);
		PositionUtil.setCenter(base, 0, 0);
	}

	public void update(float progress) {
        // Example: progress 1.5 clamps to 1, which shows the full width; -0.2 clamps to 0, which
        // hides the bar.
        final float clamp = MathUtils.clamp(progress, 0f, 1f);
        localRect.setWidth(bar.getWidth() * clamp);
    }

	public void setBarColor(Color color) {
		bar.setColor(color);
	}
}
