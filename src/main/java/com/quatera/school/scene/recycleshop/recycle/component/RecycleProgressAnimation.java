/*
 * Shows recycle progress as a stack of balloon images that appear one per ten percent, together
 * with an "n/max" counter, and plays a balloon fly-away animation. setPercentage only stores a
 * target value. In init, a forever action runs ShowingPercentageManager on every act call; each
 * tick it moves the shown value toward the target by up to 7.3 and pushes the floored result to
 * both the counter and the balloon images. The stepping is paused while the fly animation runs.
 * init must run before the setters, because it creates the child components and the manager they
 * use.
 */
package com.quatera.school.scene.recycleshop.recycle.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.AtlasImage;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.effect.KiraKiraEffectObject;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class RecycleProgressAnimation extends AbstractComponent {
	private final RootStage rootStage;
	/**
	 * Used both as the counter's denominator and as the value at which only the last balloon image
	 * is shown.
	 */
	private final int maxPercentage;
	private final Array<Disposable> disposables;
	private int percentage;
	private ShowingPercentageManager showingPercentageManager;
	private BalloonAnimationComponent balloonAnimation;
	private PercentageDisplay percentageDisplay;
	/**
	 * True from startFlyAnimation until the balloon's fly callback runs, and
	 * ShowingPercentageManager skips its stepping while it is true.
	 */
	boolean isProceedingFlyAnimation;

	public RecycleProgressAnimation(RootStage rootStage, int maxPercentage) {
		this.rootStage = rootStage;
		this.maxPercentage = maxPercentage;
		disposables = new Array<>();
	}

	@Override
	public void init() {
		addActor(balloonAnimation = new BalloonAnimationComponent(rootStage, maxPercentage));
		setSize(balloonAnimation.getWidth(), balloonAnimation.getHeight());
		addActor(percentageDisplay = new PercentageDisplay(maxPercentage, rootStage.assetManager, rootStage.getEnvironment().getLang()));
		PositionUtil.setCenter(percentageDisplay, 0, 0);
		PositionUtil.setAnchor(percentageDisplay, Align.bottomRight, 0, 10);

		disposables.add(percentageDisplay);
		disposables.add(balloonAnimation);

		// The manager is stored so that setShowingPercentage can reach it, and the forever action
		// calls its run once per act call.
		addAction(Actions.forever(Actions.run(showingPercentageManager = new ShowingPercentageManager(this))));
	}

	public void setPercentage(int percentage) {
		// Only stores the target; the display catches up over the following ticks.
		this.percentage = percentage;
	}

	public int getPercentage() {
		return percentage;
	}

	/**
	 * Jumps the shown value at once, bypassing the gradual step, and applies it even while the fly
	 * animation runs.
	 */
	public void setShowingPercentage(float showingPercentage) {
		showingPercentageManager.setShowingPercentage(showingPercentage);
	}

	public void startFlyAnimation(Runnable onFinish) {
		// The flag is raised before the balloon starts and cleared before onFinish, so onFinish
		// already sees isProceedingFlyAnimation as false.
		isProceedingFlyAnimation = true;
		balloonAnimation.startFlyAnimation(new Runnable() {
			@Override
			public void run() {
				isProceedingFlyAnimation = false;
				onFinish.run();
			}
		});
	}


	public boolean isProceedingFlyAnimation() {
		return isProceedingFlyAnimation;
	}

	BalloonAnimationComponent getBalloonAnimation() {
		return balloonAnimation;
	}

	PercentageDisplay getPercentageDisplay() {
		return percentageDisplay;
	}

	public void resetFlyingAnimation() {
		// Only makes the balloon component visible again, after startToFly has hidden it.
		balloonAnimation.restartAnimation();
	}

	@Override
	public void dispose() {
		// Releases just the two child components collected in init.
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	private static class ShowingPercentageManager implements Runnable {
		private final static float PER_SECOND_PERCENTAGE_SPEED = 7.3f;
		private final RecycleProgressAnimation progressAnimation;
		private float showingPercentage;

		public ShowingPercentageManager(RecycleProgressAnimation progressAnimation) {
			showingPercentage = 0f;
			this.progressAnimation = progressAnimation;
		}

		/**
		 * The int target is compared directly with the float shown value. For example, going from
		 * 0 to 20 gives 7.3, then 14.6, then 20 once the min clamps it, and the display shows 7,
		 * 14 and 20. Going downward uses max, so it never drops below the target.
		 */
		public void run() {
			int percentage = progressAnimation.getPercentage();
			if (percentage == showingPercentage) {
				return;
			}
			if (progressAnimation.isProceedingFlyAnimation()) {
				return;
			}
			if (percentage < showingPercentage) {
				showingPercentage = Math.max(showingPercentage - PER_SECOND_PERCENTAGE_SPEED, percentage);
			} else {
				showingPercentage = Math.min(showingPercentage + PER_SECOND_PERCENTAGE_SPEED, percentage);
			}
			applyShowingPercentage();
		}

		private void applyShowingPercentage() {
			int percentage = (int)Math.floor(showingPercentage);
			progressAnimation.getPercentageDisplay().setPercentage(percentage);
			progressAnimation.getBalloonAnimation().showImageForPercentage(percentage);
		}

		public void setShowingPercentage(float showingPercentage) {
			this.showingPercentage = showingPercentage;
			applyShowingPercentage();
		}
	}


	private static class BalloonAnimationComponent extends AbstractComponent {
		private final RootStage rootStage;
		private final int maxPercentage;
		private final AtlasImage[] recycleBalloonImages;
		private int currentPercentage;

		public BalloonAnimationComponent(RootStage rootStage, int maxPercentage){
			this.rootStage = rootStage;
			this.maxPercentage = maxPercentage;
			// Holds one slot for each atlas region index 0 through 10 of "recycle_balloon".
			recycleBalloonImages = new AtlasImage[11];
		}

		@Override
		public void init() {
			TextureAtlas recycleAtlas = rootStage.assetManager.get("image/recycle_1.txt", TextureAtlas.class);
			float maxWidth = 0;
			float maxHeight = 0;
			// Filling the array from the last index down adds image 10 first and image 0 last, so
			// lower indices draw above higher ones. Only image 0 starts visible.
			for (int i = recycleBalloonImages.length - 1; i >= 0; i--) {
				recycleBalloonImages[i] = new AtlasImage(recycleAtlas.findRegion("recycle_balloon", i));
				recycleBalloonImages[i].setScale(0.66f);
				maxWidth = Math.max(maxWidth, recycleBalloonImages[i].getWidth());
				maxHeight = Math.max(maxHeight, recycleBalloonImages[i].getHeight());
				addActor(recycleBalloonImages[i]);
				recycleBalloonImages[i].setVisible(i == 0);
			}
			// インデックス1の画像を最前面に表示する。
			recycleBalloonImages[1].setZIndex(getChildren().size);
			// The actor's width ignores its scale, so the largest region size is multiplied by the
			// same 0.66 used on the images.
			setSize(maxWidth * 0.66f, maxHeight * 0.66f);
			for (int i = 0; i < recycleBalloonImages.length; i++) {
				// Every image is anchored bottom-center so the layers share one baseline.
				PositionUtil.setAnchor(recycleBalloonImages[i], Align.bottom, 0, 0);
			}
			showImageForPercentage(0);
		}

		public void showImageForPercentage(int percentage) {
			currentPercentage = percentage;
			// With maxPercentage 100, a percentage of 47 gives index 4 and shows images 0 through
			// 4. A percentage of 100 or more reaches the cap index 10, and only the last image is
			// shown. With maxPercentage 50, a percentage of 60 gives min(6, 5) = 5, which also
			// hits the cap.
			int index = Math.min(percentage / 10, maxPercentage / 10);
			boolean isMaxPercentage = index == maxPercentage / 10;
			if (!isMaxPercentage) {
				for (int i = 0; i < recycleBalloonImages.length; i++) {
					recycleBalloonImages[i].setVisible(i <= index);
				}
			} else {
				for (int i = 0; i < recycleBalloonImages.length; i++) {
					recycleBalloonImages[i].setVisible(i == recycleBalloonImages.length-1);
				}
			}
		}

		public void startFlyAnimation(Runnable onFinish) {
			KiraKiraEffectObject effectObject = new KiraKiraEffectObject(rootStage);
			// The block layer stays visible until finishFlyAnimation hides it again after the
			// flight.
			rootStage.blockLayer.setVisible(true);
			addActor(effectObject);
			effectObject.setOrigin(Align.left);
			effectObject.setScale(effectObject.getScaleX() * 0.5f);
			effectObject.moveBy(0, -70);
			// The sparkle effect plays for 2 seconds before the balloon starts rising.
			addAction(Actions.delay(2f, Actions.run(new Runnable() {
				@Override
				public void run() {
					startToFly(onFinish);
				}
			})));
		}

		void startToFly(final Runnable onFinish) {
			for (int i = 0; i < recycleBalloonImages.length; i++) {
				recycleBalloonImages[i].setVisible(i == recycleBalloonImages.length-1);
			}

			// The rise distance is measured from the top image's y position up to the game height,
			// so the balloon leaves the screen.
			float distance = RootStage.GAME_HEIGHT - recycleBalloonImages[recycleBalloonImages.length-1].getY();
			final SequenceAction tweenList = Actions.sequence();
			final float originX = getX();
			final float originY = getY();
			tweenList.addAction(Actions.moveBy(0, distance, 2f, Interpolation.pow2));
			// Once the move finishes, the component returns to its captured start position,
			// becomes invisible and restores the images for currentPercentage. The following
			// sequence step then runs onFinish. The component stays hidden until restartAnimation
			// is called.
			tweenList.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					setPosition(originX, originY);
					setVisible(false);
					finishFlyAnimation();
				}
			}));
			tweenList.addAction(Actions.run(onFinish));
			addAction(tweenList);
		}

		void finishFlyAnimation() {
			showImageForPercentage(currentPercentage);
			rootStage.blockLayer.setVisible(false);
		}

		public void restartAnimation() {
			setVisible(true);
		}
	}

	private static class PercentageDisplay extends AbstractComponent {
		private final int denominatorPercentage;
		private final AssetManager assetManager;
		private final Lang lang;
		private AtlasImage background;
		private LabelObject denominator;
		private LabelObject numerator;

		public PercentageDisplay(int denominatorPercentage, AssetManager assetManager, Lang lang) {
			this.denominatorPercentage = denominatorPercentage;
			this.assetManager = assetManager;
			this.lang = lang;
		}

		@Override
		public void init() {
			TextureAtlas commonAtlas = assetManager.get("image/common.txt", TextureAtlas.class);
			background = new AtlasImage(commonAtlas.findRegion("common_window_tile"));
			background.setScale(0.95f, 0.4f);
			addActor(background);
			// The size uses the same 0.95 by 0.4 factors as the background's scale, because
			// getWidth and getHeight ignore scale.
			setSize(background.getWidth() * 0.95f, background.getHeight() * 0.4f);
			PositionUtil.setCenter(background, 0, 0);

			denominator = new LabelObject(LabelObject.FontType.ALPHABET, 18, lang);
			denominator.setText("/" + denominatorPercentage);
			denominator.pack();
			addActor(denominator);
			PositionUtil.setAnchor(denominator, Align.right, -7f, 0f);

			numerator = new LabelObject(LabelObject.FontType.ALPHABET, 18, lang);
			addActor(numerator);
			setPercentage(0);
		}

		public void setPercentage(int percentage) {
			numerator.setText(String.valueOf(percentage));
			// The numerator turns red once it reaches or passes the denominator.
			if (percentage >= denominatorPercentage) {
				numerator.setColor(Color.RED);
			} else {
				numerator.setColor(ColorConstants.TEXT_BASIC);
			}
			numerator.pack();
			// The numerator is re-anchored after every pack, because its width changes with the
			// number of digits.
			PositionUtil.setAnchor(numerator, Align.center, -22.5f, 0f);
		}
	}
}
