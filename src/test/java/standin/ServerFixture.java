/*
 * Binds a loopback listener on a port the system picks, serves it with a GameServer on a
 * background thread, and returns that port.
 */
package standin;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Starts the game-server stand-in in this process, on a free port of 127.0.0.1. */
public class ServerFixture {
	public static int start(String worldFile) throws Exception {
		final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final GameServer server = new GameServer("127.0.0.1:" + listener.getLocalPort() + "~1", worldFile);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					server.serve(listener);
				} catch (Exception e) {
				}
			}
		});
		// A daemon thread, so the blocked server never keeps the JVM from exiting.
		thread.setDaemon(true);
		thread.start();
		return listener.getLocalPort();
	}
}
