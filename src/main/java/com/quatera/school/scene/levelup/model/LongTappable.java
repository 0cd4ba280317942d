package com.quatera.school.scene.levelup.model;

import com.quatera.school.constant.Lang;

/**
 * Elements that cannot give a name or description throw UnsupportedOperationException instead of
 * returning text.
 */
public interface LongTappable {
    /**
     * 名前をStringで取得する．
     *
     * @param lang 言語
     * @return 名前
     * @throws UnsupportedOperationException もし名前を持たない要素の場合
     */
    String getName(Lang lang) throws UnsupportedOperationException;

    /**
     * 説明文をStringで取得する．
     *
     * @param lang 言語
     * @return 説明文
     * @throws UnsupportedOperationException もし説明を持たない要素の場合
     */
    String getDetail(Lang lang) throws UnsupportedOperationException;
}
