/*
 * Receives the price strings from IapManager.queryPriceStrings as a string map, or a failure.
 */
package com.quatera.school.framework.iap;

import com.badlogic.gdx.utils.ObjectMap;

public interface QueryCallback {
  void onResult(ObjectMap<String, String> priceStrings);

  void onFailure();
}
