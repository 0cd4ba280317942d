/*
 * Empty holder class whose private constructor prevents any instance from being created.
 */
package com.quatera.school.framework.ad.supersonic;

public class SuperSonicLogic {

	private SuperSonicLogic() {
	}
}
