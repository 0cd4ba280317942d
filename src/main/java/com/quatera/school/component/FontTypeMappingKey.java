/*
 * Key describing a font setup (size, type, fill color, border color and border size) for
 * hash-based lookup. Its fields are public and mutable, so a key must not be changed while it is
 * stored in a hash map.
 */
package com.quatera.school.component;

import com.badlogic.gdx.graphics.Color;

class FontTypeMappingKey {
    public int size = 32;
    public LabelObject.FontType type = LabelObject.FontType.DEFAULT;
    public Color fontColor = Color.WHITE;
    public Color borderColor = null;
    public float borderSize;

    /**
     * Hashes only fontColor, so keys that differ in size, type or border share a hash and are told
     * apart by equals.
     */
    @Override
    public int hashCode() {
        return this.fontColor.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FontTypeMappingKey other = (FontTypeMappingKey) obj;
        if (size != other.size)
            return false;
        if(Float.floatToIntBits(borderSize) != Float.floatToIntBits(other.borderSize)) {
            return false;
        }
        if (type != other.type)
            return false;
        // The border color is compared only when fontColor is null or matches. A null color on
        // this side matches any color on the other.
        if (fontColor != null && !fontColor.equals(other.fontColor)) {
            return false;
        } else if (borderColor != null && !borderColor.equals(other.borderColor)) {
            return false;
        }
        return true;
    }
}
