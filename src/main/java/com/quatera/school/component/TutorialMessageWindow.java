/*
 * A tutorial speech bubble that steps through title and message pairs, one tap at a time. show
 * stores the pairs, optionally hides the main status layer, and pops the bubble in; the pop ends
 * by showing the first pair. Each later tap runs next, which fades the old text out and the new
 * text in. A tap after the last pair closes the bubble, restores the status layer, runs onFinish,
 * disposes the text objects and removes the component. isAnimating makes taps be ignored while any
 * fade or scale is running.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.constant.Lang;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.logic.ShadowUtils;

public class TutorialMessageWindow extends AbstractComponent {
	private static final float ANIMATION_SCALE = 0.3f;
	private static final int TEXT_SIZE = 39;
	private final Array<String> titles = new Array<String>();
	private final Array<String> messages = new Array<String>();
	private Runnable onFinish;
	private TextureAtlas atlas;
	private Group contentLayer;
	private Group titleAndText;
	private AtlasImage arrow;
	private TextObject toTitle;
	private TextObject toText;
	private int index = 0;
	private boolean isAnimating;
	private final RootStage rootStage;
	/**
	 * When true, show hides the main status layer and close restores the visibility it had before.
	 */
	private final boolean isRestorMainStatus;
	private final Lang lang;
	private boolean isShowMainStatus;

	/**
	 * Pairs an Align constant with a vertical offset: +10 for bottom, -10 for top and 0 for
	 * centre.
	 */
	public static enum VALIGN {
		BOTTOM(Align.bottom, 10),
		TOP(Align.top, -10),
		CENTER(Align.center, 0);

		private final int align;
		private final int offset;
		private VALIGN(int align, int offset) {
			this.align = align;
			this.offset = offset;
		}

		public int getAlign() {
			return align;
		}
		public int getOffset() {
			return offset;
		}
	}

	/**
	 * Maps 0, 1 and 2 to BOTTOM, TOP and CENTER; any other value falls back to TOP.
	 */
	public static VALIGN getValign(int valign) {
		switch (valign) {
			case 0:
				return VALIGN.BOTTOM;
			case 1:
				return VALIGN.TOP;
			case 2:
				return VALIGN.CENTER;
			default:
				return VALIGN.TOP;
		}
	}

	public TutorialMessageWindow(RootStage rootStage, boolean isRestorMainStatus, Lang lang) {
		this.rootStage = rootStage;
		this.isRestorMainStatus = isRestorMainStatus;
		this.lang = lang;
	}

	@Override
	public void init() {
		atlas = rootStage.assetManager.get("image/tutorial_1.txt", TextureAtlas.class);
		{
			contentLayer = makeContentLayer();
			contentLayer.setVisible(false);
			setSize(contentLayer.getWidth(), contentLayer.getHeight());
			addActor(contentLayer);
			PositionUtil.setCenter(contentLayer, 0, 0);
		}
		addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count,
					int button) {
				// Taps are dropped while an animation runs or while the bubble is hidden, so a
				// quick double tap cannot skip a pair.
				if (isAnimating) return;
				if (!contentLayer.isVisible()) return;
				next();
			}
		});
	}

	public void show(String[] titles, String[] messages, Runnable onFinish) {
		if (isRestorMainStatus) {
			isShowMainStatus = rootStage.mainStatusLayer.isVisible();
			rootStage.mainStatusLayer.setVisible(false);
		}
		setting(titles, messages, onFinish);
		initComponent();
		index = 0;
		// Taps stay blocked through the 0.5 s delay and the pop-in. The pop overshoots to 1.3 and
		// settles at 1, then the final run clears the flag and calls next to show the first pair.
		isAnimating = true;
		contentLayer.setScale(0);
		contentLayer.addAction(Actions.sequence(
				Actions.delay(0.5f),
				Actions.show(),
				Actions.scaleTo(1.3f, 1.3f, 0.25f),
				Actions.scaleTo(1, 1, 0.15f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						isAnimating = false;
						next();
					}
				})));
	}

	private void setting(String[] titles, String[] messages, Runnable onFinish) {
		// A length mismatch throws before any stored pair or callback is replaced.
		if (titles.length != messages.length) {
			throw new IllegalArgumentException("タイトルとメッセージの数は同じ");
		}

		this.titles.clear();
		for (String title : titles) {
			this.titles.add(title);
		}

		this.messages.clear();
		for (String message : messages) {
			this.messages.add(message);
		}

		// A null callback becomes a no-op, so close can run onFinish without checking.
		this.onFinish = (onFinish == null ? new Runnable() {
			@Override
			public void run() {
			}
		} : onFinish);

	}

	private void initComponent() {
		titleAndText.getColor().a = 0;
		toTitle.setText("", TEXT_SIZE, 0, ColorConstants.TEXT_BASIC, -1);
		toText.setText("", TEXT_SIZE, 0, ColorConstants.TEXT_BASIC, -1);
		arrow.getColor().a = 0;
	}

	private void next() {
		if (hasNext()) {
			final int current = index % titles.size;
			// The first pair is shown without a fade-out because nothing is on screen yet. Later
			// pairs fade the previous text out first.
			if (current == 0) {
				showText(titles.get(current), messages.get(current));
			} else {
				hideText(new Runnable() {
					@Override
					public void run() {
						showText(titles.get(current), messages.get(current));
					}
				});
			}
		} else {
			close();
		}
		// index advances even on the closing tap, so the number of next calls equals pairs plus
		// one.
		index++;
	}

	private void showText(String title, String message) {
		isAnimating = true;

		// Clearing the text and zeroing alpha first makes each fade-in start from fully
		// transparent.
		initComponent();
		toTitle.setText(title, TEXT_SIZE, 0, ColorConstants.TEXT_BASIC, 1024);
		switch (lang) {
			case JA:
				toText.setText(message, TEXT_SIZE, 0, ColorConstants.TEXT_BASIC, 1024);
				break;
			default:
				toText.setText(message, TEXT_SIZE, 4, ColorConstants.TEXT_BASIC, 1024);
				break;
		}

		titleAndText.addAction(Actions.sequence(
				Actions.fadeIn(0.5f, Interpolation.linear),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						isAnimating = false;
						// The arrow appears only once the text is fully visible, which is also
						// when taps are accepted again.
						arrow.getColor().a = 1;
					}
				})));
	}

	private void hideText(final Runnable onFinish) {
		isAnimating = true;
		titleAndText.addAction(Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						arrow.getColor().a = 0;
					}
				}),
				Actions.fadeOut(0.5f, Interpolation.linear),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						isAnimating = false;
						if (onFinish != null) {
							onFinish.run();
						}
					}
				}))
				);
	}

	private void close() {
		// The bubble overshoots to 1.3, shrinks to 0 and hides, and its scale is then reset to 1.
		// The last step restores the status layer, runs onFinish, disposes the text objects and
		// removes the component from its parent.
		isAnimating = true;
		contentLayer.addAction(Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						arrow.getColor().a = 0;
					}
				}),
				Actions.scaleTo(1.3f, 1.3f, 0.1f),
				Actions.scaleTo(0, 0, 0.2f),
				Actions.hide(),
				Actions.scaleTo(1, 1),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (isRestorMainStatus) {
							rootStage.mainStatusLayer.setVisible(isShowMainStatus);
						}
						isAnimating = false;
						isShowMainStatus = false;
						if (onFinish != null) {
							onFinish.run();
						}
						dispose();
						remove();
					}
				})));
	}

	@Override
	public void dispose() {
		if (toTitle != null) {
			toTitle.dispose();
		}
		if (toText != null) {
			toText.dispose();
		}
	}

	private Group makeContentLayer() {
		Group group = new Group();

		{
			TextureAtlas messageAtlas = rootStage.assetManager.get("image/tutori_window_message_1.txt", TextureAtlas.class);
			{
				AtlasRegion r = messageAtlas.findRegion("tutori_window_message");
				AtlasImage image = new AtlasImage(r) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
						super.draw(batch, parentAlpha);
					}
				};
				group.addActor(image);
				image.setScale(image.getScaleX() * 0.7f / 0.63f);
				// The group takes the bubble image's scaled size, and init copies that size onto
				// the component.
				group.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
				PositionUtil.setCenter(image, 0, 0);
			}

			titleAndText = makeTitleAndText(group.getWidth(), group.getHeight());
			group.addActor(titleAndText);
			PositionUtil.setCenter(titleAndText, 0, 0);

			{
				AtlasRegion r = atlas.findRegion("tutori_icon_serifu");
				arrow = new AtlasImage(r) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2f, -2f);
						super.draw(batch, parentAlpha);
					}
				};
				group.addActor(arrow);
				PositionUtil.setAnchor(arrow, Align.bottom, 0, 0);
				// The arrow bobs 8 units up and back once a second forever; whether it shows is
				// controlled only by its alpha.
				RepeatAction ra = Actions.forever(Actions.sequence(
						Actions.moveBy(0, 8, 0.5f, Interpolation.linear),
						Actions.moveBy(0, -8, 0.5f, Interpolation.linear)));
				arrow.addAction(ra);
				arrow.getColor().a = 0;
			}
		}
		return group;
	}

	private Group makeTitleAndText(float windowW, float windowH) {
		final Group group = new Group();
		group.setSize(windowW, windowH);
		{
			toTitle = new TextObject(rootStage, 1024, 128);
			toTitle.setFont(1);
			group.addActor(toTitle);
			PositionUtil.setAnchor(toTitle, Align.top, 0, 5);
		}
		{
			toText = new TextObject(rootStage, 1024, 256);
			toText.setFont(1);
			group.addActor(toText);
			PositionUtil.setAnchor(toText, Align.center, 0, -15);
		}
		return group;
	}

	private boolean hasNext() {
		// With 2 pairs: index 0 and 1 give 0 % 3 and 1 % 3, both below 2, so a pair is shown;
		// index 2 gives 2, which is not below 2, so next closes instead.
		return index % (titles.size + 1) < titles.size;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Returns this for any point, so this component receives every touch its parent routes to
		// it, even outside the bubble.
		return this;
	}

}
