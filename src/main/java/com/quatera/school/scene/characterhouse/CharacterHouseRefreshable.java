/*
 * Contract for a component that rebuilds its display from a supplied input value of type I.
 */
package com.quatera.school.scene.characterhouse;

public interface CharacterHouseRefreshable<I> {
	void refresh(final I indata);
}
