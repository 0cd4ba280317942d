/*
 * Contract with two calls, register and stop, supplied by implementations.
 */
package com.quatera.school.framework;

public interface NotificationManager {
	void register();
	void stop();
}
