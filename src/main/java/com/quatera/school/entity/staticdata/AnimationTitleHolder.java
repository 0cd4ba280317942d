/*
 * Holder for the animation_title table that adds nothing to the inherited load, findAll and
 * findById.
 */
package com.quatera.school.entity.staticdata;

public class AnimationTitleHolder extends AbstractHolder<AnimationTitle> {
	public static final AnimationTitleHolder INSTANCE = new AnimationTitleHolder();

	public AnimationTitleHolder() {
		super("animation_title", AnimationTitle.class);
	}
}
