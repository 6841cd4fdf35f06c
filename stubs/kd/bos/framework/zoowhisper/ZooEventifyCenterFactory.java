// Stand-in for the platform's ZooKeeper event center: gives the one ZooEventifyCenter.
package kd.bos.framework.zoowhisper;

public class ZooEventifyCenterFactory {
	private static final ZooEventifyCenter messageCenter = new ZooEventifyCenter();

	public static ZooEventifyCenter getMessageCenter() {
		return messageCenter;
	}
}
