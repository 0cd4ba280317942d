/*
 * Overlay that hosts tutorial messages and help scenes and passes the caller's onFinish through to
 * each. Every showHelpText call builds and adds a new message window, anchored by the alignment
 * for the given position. showHelpWindow opens a help scene on this layer and calls onFinish after
 * the scene's close animation.
 */
package com.quatera.school.framework;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.school.component.AbstractComponent;
import com.quatera.school.component.TutorialHelpScene;
import com.quatera.school.component.TutorialMessageWindow;

public class HelpLayer extends AbstractComponent {

	private final RootStage rootStage;

	public HelpLayer(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {}

	public void showHelpText(final String[] title, final String[] sentence, final int position, final Runnable onFinish) {
		final TutorialMessageWindow.VALIGN valign
				= TutorialMessageWindow.getValign(position);

		final TutorialMessageWindow container = new TutorialMessageWindow(
				rootStage, valign == TutorialMessageWindow.VALIGN.TOP,
				rootStage.getEnvironment().getLang());
		addActor(container);
		container.setScale(0.7f);
		// setAnchor also sets the origin to the alignment, so the 0.7 scale shrinks toward the
		// anchored edge.
		PositionUtil.setAnchor(container, valign.getAlign(), 0, valign.getOffset());
		// Showing waits for this layer's next act, after the window has been added and placed.
		addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				container.show(title, sentence, onFinish);
			}
		}));

	}

	public void showHelpWindow(final int id, final String[] title, final String[] description, final String[] image, final Runnable onFinish) {
		TutorialHelpScene scene = new TutorialHelpScene(rootStage, id, title, description, image) {
			@Override
			public void onCloseAnimation() {
				super.onCloseAnimation();
				if(onFinish != null) {
					onFinish.run();
				}
			}
		};
		scene.showScene(this);
	}
}
