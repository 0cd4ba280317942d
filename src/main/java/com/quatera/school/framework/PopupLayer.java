/*
 * Queues popup scenes and shows one at a time. The head of the queue is the popup on screen. post
 * shows a popup at once only when the queue was empty. Each shown popup's close callback removes
 * it and shows the next. Touchable.childrenOnly lets touches on empty parts of the layer pass
 * through. initForReturnToTitle closes the current popup and its child scenes without animation
 * and drops the rest of the queue.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

public class PopupLayer extends Group {
	private final Array<SceneObject> queue = new Array<>();
	private final RootStage rootStage;

	public PopupLayer(RootStage rootStage) {
		this.rootStage = rootStage;
		setTouchable(Touchable.childrenOnly);
	}

	public synchronized void post(SceneObject scene) {
		queue.add(scene);
		// A size of 1 means nothing was showing before this post.
		if (queue.size == 1) {
			showNext();
		}
	}

	public synchronized int getQueueSize() {
		return queue.size;
	}

	private void showNext() {
		if (queue.size == 0) {
			return;
		}
		final SceneObject next = queue.first();
		next.setOnClose(new Runnable() {
			@Override
			public void run() {
				// The head is removed only on close, so it stays counted while it is visible.
				queue.removeIndex(0);
				showNext();
			}
		});
		next.showScene(this);
	}

	synchronized void clearQueueOnNetworkError() {
		if (queue.size <= 1) {
			return;
		}
		// libGDX removeRange includes the end index, so every entry after the shown popup is
		// dropped.
		queue.removeRange(1, queue.size - 1);
	}

	public void initForReturnToTitle() {
		rootStage.gameData.sessionData.isSuspensionSaveData = true;

		if (rootStage.loadingLayer.isVisible()) {
			rootStage.loadingLayer.clearWaitAction();
			rootStage.loadingLayer.setVisible(false);
		}

		if (queue.size >= 1) {
			final SceneObject sc = queue.first();
			for (Actor a : sc.getChildren()) {
				if (a instanceof SceneObject) {
					final SceneObject child = (SceneObject) a;
					child.useAnimation = false;
					child.closeScene();
				}
			}
			sc.useAnimation = false;
			// The queue is cut to the shown popup before it closes, so if closing fires its
			// callback, the removal empties the queue and no queued popup appears.
			queue.truncate(1);
			sc.closeScene();
		}
		rootStage.gameData.sessionData.isSuspensionSaveData = false;
		// Empties the queue even if no close callback removed the head.
		queue.clear();
	}
}
