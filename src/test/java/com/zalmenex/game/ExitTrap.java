/*
 * Permits every check except exit, which it turns into a SecurityException whose message is "exit"
 * and the status, e.g. "exit 0".
 */
package com.zalmenex.game;

import java.security.Permission;

/**
 * While installed, System.exit throws instead of ending the test JVM. It stays outside the
 * packages that Robolectric instruments, whose checks would call back into it.
 */
public class ExitTrap extends SecurityManager {
	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkExit(int status) {
		throw new SecurityException("exit " + status);
	}
}
