/*
 * Four-valued mode for the farm, from NORAML to HARVEST.
 */
package com.quatera.school.entity;

public enum FarmMode {
	NORAML, NEW_DECO, MOVE_DECO, HARVEST
}
