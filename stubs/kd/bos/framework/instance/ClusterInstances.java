// Stand-in for the platform's cluster registry: reads the instance nodes from the ZooKeeper that the
// system property configUrl names.
package kd.bos.framework.instance;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.zookeeper.ZooKeeper;

import kd.bos.framework.zoowhisper.ZooEventifyCenter;
import kd.bos.util.CoreConstants;

public class ClusterInstances {

	/**
	 * Each child of CoreConstants.MONITORROOTPATH: its name to its data as UTF-8 text.
	 */
	public static Map<String, String> getAllOriginNodesString() {
		try {
			ZooKeeper zk = ZooEventifyCenter.connect(System.getProperty("configUrl"));
			Map<String, String> nodes = new LinkedHashMap<>();
			for (String child : zk.getChildren(CoreConstants.MONITORROOTPATH, false)) {
				byte[] data = zk.getData(CoreConstants.MONITORROOTPATH + "/" + child, false, null);
				nodes.put(child, new String(data, StandardCharsets.UTF_8));
			}
			return nodes;
		} catch (Exception e) {
			throw new IllegalStateException("Can't read " + CoreConstants.MONITORROOTPATH, e);
		}
	}
}
