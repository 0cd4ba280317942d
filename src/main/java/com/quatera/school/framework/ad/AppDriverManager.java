/*
 * Declares one showOffers call, leaving how offers are displayed to implementations.
 */
package com.quatera.school.framework.ad;

public interface AppDriverManager {
    void showOffers();
}
