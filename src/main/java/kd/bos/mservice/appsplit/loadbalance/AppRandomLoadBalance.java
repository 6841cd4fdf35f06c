/*
 * Picks one entry of a list uniformly at random from one SecureRandom shared by all instances.
 */
package kd.bos.mservice.appsplit.loadbalance;

import java.security.SecureRandom;
import java.util.List;

public class AppRandomLoadBalance {
	private static final SecureRandom random = new SecureRandom();

	public String select(List<String> list, AppLoadBalanceParam param) {
		// With three entries nextInt(3) gives index 0, 1 or 2, each equally likely; an empty list
		// makes nextInt(0) throw IllegalArgumentException.
		return list.get(random.nextInt(list.size()));
	}
}
