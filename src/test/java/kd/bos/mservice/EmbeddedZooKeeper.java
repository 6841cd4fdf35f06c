/*
 * Test support that runs a standalone ZooKeeper in the same JVM, creates the monitor root path,
 * and writes instance nodes the way running instances register themselves. start must be called
 * first, because it sets configUrl, and both client and ZooEventifyCenter.connect read that
 * property to reach the server. writeNode then creates or replaces nodes under
 * CoreConstants.MONITORROOTPATH, which is where the code under test reads instances and watches
 * for changes.
 */
package kd.bos.mservice;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.embedded.ExitHandler;
import org.apache.zookeeper.server.embedded.ZooKeeperServerEmbedded;

import kd.bos.framework.zoowhisper.ZooEventifyCenter;
import kd.bos.util.CoreConstants;

/**
 * The host's part for the tests and the example: an in-process ZooKeeper on a free loopback port,
 * with the system property configUrl pointed at it and an empty CoreConstants.MONITORROOTPATH.
 */
public final class EmbeddedZooKeeper {

	public static ZooKeeperServerEmbedded start() throws Exception {
		int port;
		// Binding port 0 on loopback lets the OS choose a free port, and the socket is closed
		// again at once so that ZooKeeper can bind that same port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Properties config = new Properties();
		config.setProperty("clientPort", String.valueOf(port));
		config.setProperty("clientPortAddress", InetAddress.getLoopbackAddress().getHostAddress());
		// Turning off the AdminServer keeps the embedded server from taking its own HTTP port,
		// which defaults to 8080.
		config.setProperty("admin.enableServer", "false");
		// With ExitHandler.LOG_ONLY a fatal server error is logged instead of calling System.exit,
		// so the test JVM keeps running.
		ZooKeeperServerEmbedded server = ZooKeeperServerEmbedded.builder()
				.baseDir(Files.createTempDirectory("zookeeper")).configuration(config)
				.exitHandler(ExitHandler.LOG_ONLY).build();
		server.start();
		// Every later connection reads configUrl, so it must be set before client() is called
		// below.
		System.setProperty("configUrl", server.getConnectionString());
		ZooKeeper zk = client();
		// ZooKeeper's create makes no missing parents, so /mservice has to exist before its child
		// CoreConstants.MONITORROOTPATH can be created.
		zk.create("/mservice", null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		zk.create(CoreConstants.MONITORROOTPATH, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		return server;
	}

	public static ZooKeeper client() throws Exception {
		return ZooEventifyCenter.connect(System.getProperty("configUrl"));
	}

	/**
	 * Creates or changes an instance node, as a running instance does.
	 */
	public static void writeNode(String node, String json) throws Exception {
		// For node "i1" this gives CoreConstants.MONITORROOTPATH + "/i1".
		String path = CoreConstants.MONITORROOTPATH + "/" + node;
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		ZooKeeper zk = client();
		if (zk.exists(path, false) == null) {
			zk.create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		} else {
			// Version -1 skips the version check and replaces whatever data is there; both this
			// branch and create fire the watch events that the tests wait for.
			zk.setData(path, data, -1);
		}
	}
}
