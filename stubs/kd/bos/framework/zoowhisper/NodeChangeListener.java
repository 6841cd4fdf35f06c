// Stand-in for the platform's ZooKeeper event center: the listener of changes under a watched path.
package kd.bos.framework.zoowhisper;

public interface NodeChangeListener {

	/**
	 * @param key the path of the node that was added, changed or removed
	 * @param value its data as UTF-8 text, null when it was removed
	 */
	void onChange(String key, String value);
}
