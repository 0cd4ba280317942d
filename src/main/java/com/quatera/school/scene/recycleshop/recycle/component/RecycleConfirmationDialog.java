/*
 * Shows a confirmation dialog for recycling the decorations currently selected in the recycle tab
 * model: a scaled, non-touchable preview grid of them, a red note, an OK button and a close
 * button, all laid out on the base message dialog's window. The title and content strings are
 * built by static helpers because they are passed to the superclass constructor before
 * recycleTabModel is assigned. When the content string is empty, the title is moved lower. OK runs
 * the subclass hook onOk, clears closeSe and closes the scene; the close button only closes the
 * scene.
 */
package com.quatera.school.scene.recycleshop.recycle.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.school.component.CloseButton;
import com.quatera.school.component.CommonSmallButton;
import com.quatera.school.component.LabelObject;
import com.quatera.school.component.TextObject;
import com.quatera.school.component.dialog.CommonMessageDialog;
import com.quatera.school.constant.ColorConstants;
import com.quatera.school.entity.staticdata.LocalizeHolder;
import com.quatera.school.framework.PositionUtil;
import com.quatera.school.framework.RootStage;
import com.quatera.school.scene.recycleshop.recycle.model.RecyclableDecoModel;
import com.quatera.school.scene.recycleshop.recycle.model.RecycleTabModel;

public abstract class RecycleConfirmationDialog extends CommonMessageDialog {
	/**
	 * 選択中の飾りを表示（プレビュー）するときの一マトリックスの最大サイズ.
	 * ２行x５列＝１０
	 */
	private final static int MAX_DECO_MATRIX_ROW = 2;
	private final static int MAX_DECO_MATRIX_COLUMN = 5;
	/**
	 * Assigned only after the superclass constructor returns, so createContentText receives the
	 * model as a parameter instead of reading this field.
	 */
	private RecycleTabModel recycleTabModel;
	private Actor decoMatrix;
	private LabelObject noteLabel;
	private CommonSmallButton okButton;
	private LabelObject okLabel;

	public RecycleConfirmationDialog(RootStage rootStage, RecycleTabModel recycleTabModel) {
		super(rootStage, createTitleText(), createContentText(recycleTabModel), false);
		this.recycleTabModel = recycleTabModel;
	}

	private static String createTitleText() {
		return LocalizeHolder.INSTANCE.getText("recycle_text3");
	}

	private static String createContentText(RecycleTabModel recycleTabModel) {
		int numberOfDecorationsRecycledAtOnce = recycleTabModel.getCurrentRecycleResult();
		// Returns an empty string when the result is below 1, for example 3 yields the
		// "recycle_text4" text filled with 3 and 0 yields "". showTitle relies on that empty
		// string to choose the title position.
		return numberOfDecorationsRecycledAtOnce >= 1 ?
				LocalizeHolder.INSTANCE.getText("recycle_text4", numberOfDecorationsRecycledAtOnce) : "";
	}

	@Override
	public void init(Group group) {
		super.init(group);

		// Each preview component has touch disabled so the grid cannot be clicked, and it is
		// registered in autoDisposables so it is released with the dialog.
		Array<RecyclableDecoComponent> decos = new Array<RecyclableDecoComponent>();
		for (RecyclableDecoModel decoModel : recycleTabModel.getSelectingDecos()) {
			RecyclableDecoComponent decoComponent = new RecyclableDecoComponent(rootStage, decoModel, false);
			decoComponent.setTouchable(Touchable.disabled);
			decos.add(decoComponent);
			autoDisposables.add(decoComponent);
		}
		// The row count is a ceiling division by the column limit: 7 decorations give (6 / 5) + 1
		// = 2 rows and 5 columns, while 3 give 1 row and 3 columns.
		int rowNum = (decos.size-1) / MAX_DECO_MATRIX_COLUMN + 1;
		int colNum = Math.min(decos.size, MAX_DECO_MATRIX_COLUMN);
		decoMatrix = RecyclableDecoList.createDecoMatrix(decos, 0, rowNum, colNum);
		window.addActor(decoMatrix);
		// The scale can only be computed here, after createDecoMatrix has given the matrix its
		// width and height, and it must be set before centering.
		decoMatrix.setScale(calcDecoMatrixScale(rowNum, colNum));
		PositionUtil.setCenter(decoMatrix, 0f, 20f);

		noteLabel = new LabelObject(LabelObject.FontType.DEFAULT, 20, rootStage.getEnvironment().getLang());
		noteLabel.setColor(Color.RED);
		noteLabel.setText(LocalizeHolder.INSTANCE.getText("recycle_text8"));
		noteLabel.pack();
		window.addActor(noteLabel);
		PositionUtil.setAnchor(noteLabel, Align.bottom, 0f, 115f);

		okButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				onOk();
				// closeSe is cleared after onOk runs and before closeScene, so the OK path closes
				// with no closeSe while the close button leaves it set.
				RecycleConfirmationDialog.this.closeSe = null;
				closeScene();
			}
		};
		autoDisposables.add(okButton);
		window.addActor(okButton);
		okButton.setScale(0.66f);
		PositionUtil.setAnchor(okButton, Align.bottom, 0, 45f);

		okLabel = new LabelObject(LabelObject.FontType.ALPHABET, 36, rootStage.getEnvironment().getLang());
		okLabel.setText(LocalizeHolder.INSTANCE.getText("recycle_text2"));
		okLabel.setColor(Color.WHITE);
		okLabel.pack();
		// The label goes into the button's imageGroup, so it takes the button's 0.66 scale and
		// moves with it.
		okButton.imageGroup.addActor(okLabel);
		PositionUtil.setCenter(okLabel, 0f, 0f);

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		autoDisposables.add(closeButton);
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		closeButton.se = null;
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 5f, 5f);
	}

	/**
	 * Divides the actual size by the used rows or columns to get one cell, then multiplies by the
	 * full 2x5 grid, so the scale does not depend on how many decorations are shown. For example,
	 * width 300 over 3 columns predicts 500, and a window 600 wide allows 420, giving a scale of
	 * 0.84. The height limit can only lower the scale further, and the scale never exceeds 1.
	 */
	private float calcDecoMatrixScale(int rowNum, int colNum) {
		float predictedWidth = decoMatrix.getWidth() / colNum * MAX_DECO_MATRIX_COLUMN;
		float predictedHeight = decoMatrix.getHeight() / rowNum * MAX_DECO_MATRIX_ROW;
		float maxWidth = window.getWidth() * 0.7f;
		float maxHeight = window.getHeight() * 0.5f;
		float scale = 1;
		if (predictedWidth > maxWidth) {
			scale = maxWidth / predictedWidth;
		}
		if (predictedHeight > maxHeight) {
			scale = Math.min(scale, maxHeight / predictedHeight);
		}
		return scale;
	}

	protected abstract void onOk();

	@Override
	protected void showTitle(String titleText) {
		title = new TextObject(rootStage, 1024, 64);
		title.setFont(1);
		title.setText(titleText, 27, 0, ColorConstants.TEXT_BASIC, 650);
		autoDisposables.add(title);
		// Alpha starts at 0 so that the fadeIn below brings the title in over 0.3 seconds.
		title.getColor().a = 0f;
		window.addActor(title);
		float titleOffsetY = isMiniWindow ? 15f : 0;
		// With no content text, the title sits 60 below the top edge instead of 37.5, taking the
		// space the content line would use. isMiniWindow moves both positions up by 15.
		if ("".equals(createContentText(recycleTabModel))) {
			PositionUtil.setAnchor(title, Align.top, 0f, -52f + titleOffsetY -8f);
		} else {
			PositionUtil.setAnchor(title, Align.top, 0f, -29.5f + titleOffsetY - 8f);
		}
		title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void showContent(String contentText) {
		content = new TextObject(rootStage, 1024, 64);
		content.setFont(1);
		content.setText(contentText, 27, 0, ColorConstants.TEXT_BASIC,490);
		autoDisposables.add(content);
		content.getColor().a = 0f;
		window.addActor(content);
		float contentOffsetY = isMiniWindow ? 15f : 0;
		// At 72.5 below the top, or 57.5 in a mini window, the content line falls just under the
		// title's 37.5 position.
		PositionUtil.setAnchor(content, Align.top, 0f, -64.5f + contentOffsetY -8f);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}
}
