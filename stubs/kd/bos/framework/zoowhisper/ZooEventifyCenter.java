// Stand-in for the platform's ZooKeeper event center: watches paths through the real ZooKeeper
// client.
package kd.bos.framework.zoowhisper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.AddWatchMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;

public class ZooEventifyCenter {
	private static final Map<String, ZooKeeper> clients = new HashMap<>();

	/**
	 * Connects to the ZooKeeper whose connect string is in the system property configKey and calls
	 * the listener for every node added, changed or removed under path.
	 */
	public void addWatch(String configKey, String path, NodeChangeListener listener)
			throws IOException, InterruptedException, KeeperException {
		ZooKeeper zk = connect(System.getProperty(configKey));
		zk.addWatch(path, event -> {
			if (event.getType() == Watcher.Event.EventType.None) {
				return;
			}
			String value = null;
			try {
				value = new String(zk.getData(event.getPath(), false, null), StandardCharsets.UTF_8);
			} catch (KeeperException | InterruptedException e) {
				// the node was removed
			}
			listener.onChange(event.getPath(), value);
		}, AddWatchMode.PERSISTENT_RECURSIVE);
	}

	/**
	 * The one client of a ZooKeeper; throws when it can't be reached.
	 */
	public static synchronized ZooKeeper connect(String connectString) throws IOException, InterruptedException {
		ZooKeeper zk = clients.get(connectString);
		if (zk == null) {
			CountDownLatch connected = new CountDownLatch(1);
			zk = new ZooKeeper(connectString, 30000, event -> {
				if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
					connected.countDown();
				}
			});
			if (!connected.await(10, TimeUnit.SECONDS)) {
				zk.close();
				throw new IOException("ZooKeeper can't be reached at " + connectString);
			}
			clients.put(connectString, zk);
		}
		return zk;
	}
}
