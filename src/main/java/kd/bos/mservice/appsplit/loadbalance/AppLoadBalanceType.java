/*
 * Lists the strategies for spreading one appid over its instances, only RANDOM so far, and maps a
 * configured name to one of them without ever returning null.
 */
package kd.bos.mservice.appsplit.loadbalance;

/**
 * How AppSplitServiceManager chooses among several instances configured for one appid.
 */
public enum AppLoadBalanceType {
	RANDOM;

	/**
	 * The type named by the value of "mservice.appsplit.balance.type", ignoring case; an unknown
	 * name gives RANDOM.
	 */
	public static AppLoadBalanceType type(String name) {
		// Names are compared with equalsIgnoreCase, so "random" matches RANDOM, and a null name
		// matches nothing and falls through to RANDOM.
		for (AppLoadBalanceType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return RANDOM;
	}
}
