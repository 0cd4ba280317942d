/*
 * Shows a short text bubble that closes itself, with an optional title line above a body line. The
 * constructor chain fills in a default font size, display time and fade time. It builds one or two
 * TextObject children, keeps the wider of their measured widths, plays a sound and turns off
 * touch. Attaching the popup to a parent starts a delay-then-fade sequence that ends by disposing
 * the text objects and detaching the popup. closeRightNow runs the same teardown at once, and the
 * isRemoved flag makes teardown run only once and blocks re-attaching.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;

public class MiniPopup extends BubbleObject {
	private static final float DEFAULT_TEXT_SIZE = 30f;
	private static final float DEFAULT_DIPLAY_SEC = 3.0f;
	private static final float DEFAULT_ANIME_SEC =2.0f;

    protected final int textWidth;

    private boolean isRemoved = false;

    private final TextObject toTitle;
    private final TextObject toText;

    private final float fontSize;

    private final float showTime;
    private final float animeTime;

	private static final float BASE_OFFSET_Y = -25f;

	/***
	 * タイトルなしの吹き出し
	 */
	public MiniPopup(final RootStage rs, String text, Color textColor) {
		this(rs, null, null, text, textColor);
	}

	/***
	 * タイトルありの吹き出し
	 */
	public MiniPopup(final RootStage rs, String title, Color titleColor,
			String text, Color textColor) {
		this(rs, title, titleColor, text, textColor, DEFAULT_TEXT_SIZE);
	}

	/**
	 * フォントサイズ指定の吹き出し
	 */
	public MiniPopup(final RootStage rs, String title, Color titleColor,
			String text, Color textColor, float fontSize) {
		this(rs, title, titleColor, text, textColor, fontSize, DEFAULT_DIPLAY_SEC, DEFAULT_ANIME_SEC);
	}

	public MiniPopup(final RootStage rs, String title, Color titleColor,
			String text, Color textColor, float fontSize, float showTime, float animeTime) {
		super(rs);

		// タイトル
		int wt = 0;
		// The title is built only when its string is non-empty and a color is given. Otherwise
		// toTitle stays null and wt stays 0, so textWidth comes from the body alone.
		if (title != null && !title.isEmpty() && titleColor != null) {
		    toTitle = new TextObject(rs, 512, 64);
			toTitle.setFont(1);
			final int[] size = toTitle.setText(title, fontSize, 1, titleColor, 370);	//size have title width and height
			wt = size[0];
			addActor(toTitle);
			PositionUtil.setAnchor(toTitle, 2, 0, BASE_OFFSET_Y+5f);
		} else {
		    toTitle = null;
		}

		// 本文
        toText = new TextObject(rs, 512, 128);
        toText.setFont(1);
		final int[] size2 = toText.setText(text, fontSize, 0, textColor, 370);		//size have text width and height
		// Example: a body 200 wide under a title 250 wide gives textWidth 250; with no title, wt
		// is 0 and the body's 200 wins.
		textWidth = size2[0] > wt ? size2[0] : wt;		//larger of text and title width
		addActor(toText);
		PositionUtil.setAnchor(toText, 1, 0, 0);

		rs.seManager.play("se/ok_mes.wav");

		setTouchable(Touchable.disabled);

		this.fontSize = fontSize;
		this.showTime = showTime;
		this.animeTime = animeTime;
	}

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // setParent is also called with null when the actor is removed, and returning here keeps
        // removal from starting another close sequence.
        if(parent == null) {
            return;
        }
        // Once teardown has run, attaching the popup to any parent throws instead of starting a
        // second fade.
        if(isRemoved) {
            throw new UnsupportedOperationException("コンポーネントの再配置はできません");
        }
        closeWithAnime();
    }

    /**
     * The fade runs over the whole group, so the title and body fade together, and the final run
     * step tears the popup down after showTime + animeTime seconds.
     */
    private void closeWithAnime() {
        final Action action = Actions.sequence(
                Actions.delay(showTime),
                Actions.fadeOut(animeTime, Interpolation.fade),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        disposeAndRemove();
                    }
                })
        );
        addAction(action);
    }

	/**
	 * y is added to the same base offset the constructor uses for the title, BASE_OFFSET_Y + 5.
	 */
	public void setTitlePosition(float y) {
		PositionUtil.setAnchor(toTitle, 2, 0, BASE_OFFSET_Y+5f+y);
	}

    public void setTextPosition(float y) {
        PositionUtil.setCenter(toText, 0, y);
    }

    public void closeRightNow() {
	    disposeAndRemove();
    }

    private void disposeAndRemove() {
        // Both the timed action and closeRightNow lead here, so a second call returns without
        // disposing the text objects again.
        if(isRemoved) {
            return;
        }

        isRemoved = true;

        if(toTitle != null) {
        	toTitle.dispose();
        }
        toText.dispose();
        remove();
    }
}
