// Stand-in for the platform's constants: only the one this library reads.
package kd.bos.util;

public class CoreConstants {
	/**
	 * ZooKeeper path under which each running instance keeps one child node holding its
	 * ServiceInfo JSON.
	 */
	public static final String MONITORROOTPATH = "/mservice/monitor";
}
