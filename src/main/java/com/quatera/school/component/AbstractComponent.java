/*
 * Base for groups that set themselves up when attached: init runs each time setParent receives a
 * non-null parent. Subclasses build child actors in init instead of in their constructor, and
 * dispose does nothing unless overridden.
 */
package com.quatera.school.component;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

/**
 * コンポーネントの基底クラス。
 */
public abstract class AbstractComponent extends Group implements Disposable {

    /**
     * コンストラクタ。
     */
    public AbstractComponent() {
        //nop
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // Removal passes null, which skips init; a second attach runs init again.
        if (parent != null) {
            init();
        }
    }

    /**
     * 初期化。
     */
    public abstract void init();

    @Override
    public void dispose() {
        //nop
    }
}
