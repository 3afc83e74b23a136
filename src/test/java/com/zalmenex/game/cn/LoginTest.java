/*
 * Checks how the game picks an account. A robot login takes a number between 1 and 11252 as its
 * account name, and an HTTP login asks the RandomPlayerServer for a player. With the server down,
 * no account is set at all. Whichever name is chosen also becomes Tapjoy's user ID.
 */
package com.zalmenex.game.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapjoy.TapjoyConnect;

import gameserver.RandomPlayerServer;

import org.junit.Test;

public class LoginTest extends LaunchedGame {
	String executeHttpGetOffMainThread() throws Exception {
		final String[] result = new String[1];
		// executeHttpGet blocks on the network, so it runs on its own thread and is joined. The
		// main looper is then idled, so that any work it posted runs before the result is read.
		Thread thread = new Thread(() -> result[0] = game.executeHttpGet());
		thread.start();
		thread.join();
		idle();
		return result[0];
	}

	@Test
	public void robotLoginTakesALineOfRobotTxt() {
		game.getPlayerInfo();
		idle();
		String robot = game.userProperties.get("accountname");
		int line = Integer.parseInt(robot);
		assertTrue(line >= 1 && line <= 11252);
		assertEquals(robot, TapjoyConnect.getTapjoyConnectInstance().userId);
	}

	@Test
	public void randomPlayerFromGameServerLogsIn() throws Exception {
		RandomPlayerServer server = new RandomPlayerServer();
		server.start();
		try {
			String player = executeHttpGetOffMainThread();
			assertTrue(player.startsWith("player"));
			assertEquals(player, TapjoyConnect.getTapjoyConnectInstance().userId);
		} finally {
			server.stop();
		}
	}

	@Test
	public void withGameServerDownNobodyLogsIn() throws Exception {
		assertNull(executeHttpGetOffMainThread());
		assertNull(game.userProperties);
	}
}
