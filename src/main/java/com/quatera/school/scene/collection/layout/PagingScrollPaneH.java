/*
 * A horizontal scroll pane that snaps to whole pages. Flick scrolling is off, and a drag listener
 * moves the view with the finger while dragging. On release it turns at most one page, and only if
 * the drag covered a tenth of the width. The page, drag start and scroll origin live in the
 * listener, so a maxPage lowered through setMaxPage is applied at the next touch.
 */
package com.quatera.school.scene.collection.layout;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.quatera.school.component.ScrollPaneH;
import com.quatera.school.framework.RootStage;

/**
 * ページング可能
 */
public class PagingScrollPaneH extends ScrollPaneH {
	private int maxPage;


	public PagingScrollPaneH(RootStage rootStage, Actor contents, int maxPage) {
		super(rootStage, contents);
		this.maxPage = maxPage;

		setFlickScroll(false);
		addListener(new DragListener() {
			private float downX;
			private float scrollX = 0;
			private int page = 0;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				this.downX = x;
				// If maxPage has shrunk below the current page, the view jumps to the last page
				// before the drag begins.
				if (page > getMaxPage() - 1) {
					this.page = getMaxPage() - 1;
					setScrollPercentX(1f);
					this.scrollX = getScrollX();
				}
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void drag(InputEvent event, float x, float y, int pointer) {
				float diff = downX - x;
				setScrollX(scrollX + diff);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				float diff = downX - x;
				// With a width of 800, a drag of 80 or more to the left advances a page, and 80 or
				// more to the right goes back one.
				if (diff >= getWidth() / 10) {
					page++;
				} else if (diff <= -getWidth() / 10) {
					page--;
				}
				page = MathUtils.clamp(page, 0, getMaxPage() - 1);
				// The page maps to a scroll fraction of page/(maxPage-1): page 2 of 5 gives 0.5. A
				// single page stays at 0, which also avoids dividing by zero.
				setScrollPercentX(getMaxPage() > 1 ? ((float) page) / (getMaxPage() - 1) : 0f);
				// The snapped position becomes the base for the next drag.
				scrollX = getScrollX();
				super.touchUp(event, x, y, pointer, button);
			}
		});
	}

	public int getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}
}
