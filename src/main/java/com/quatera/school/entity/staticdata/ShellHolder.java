/*
 * Singleton holder for Shell rows, registered with the base under "shell".
 */
package com.quatera.school.entity.staticdata;

public class ShellHolder extends AbstractHolder<Shell> {
	public static final ShellHolder INSTANCE = new ShellHolder();

	private ShellHolder() {
		super("shell", Shell.class);
	}
}
