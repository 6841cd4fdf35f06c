/*
 * Maps app ids to the names of the instances that serve them, and picks one instance per call.
 * setAppSplitService parses a configuration map whose keys hold an instance name in parentheses
 * and whose values are comma-separated app ids. It builds a fresh id-to-names map and a flat name
 * list, then assigns both static fields at the end. getAppSplitService looks an id up directly,
 * falls back to a "cloud--" key for the cloud the app is deployed on, and chooses among the
 * candidates through getByBalanceType.
 */
package kd.bos.mservice.appsplit;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.instance.Cluster;
import kd.bos.instance.Instance;
import kd.bos.mservice.appsplit.loadbalance.AppLoadBalanceParam;
import kd.bos.mservice.appsplit.loadbalance.AppLoadBalanceType;
import kd.bos.mservice.appsplit.loadbalance.AppRandomLoadBalance;

public class AppSplitServiceManager {
	/**
	 * Keys are app ids or "cloud--" tags; setAppSplitService replaces the whole map on each
	 * refresh rather than editing it.
	 */
	private static Map<String, List<String>> appInstanceMap = new ConcurrentHashMap<>(8);
	/**
	 * Holds one entry per configured app id, so an instance listed with three ids appears three
	 * times and is three times as likely to be drawn by getAnyAppName.
	 */
	private static List<String> appNames = new ArrayList<>(2);
	private static final SecureRandom random = new SecureRandom();

	public static void setAppSplitService(Map<String, String> appidConfigures) {
		Map<String, List<String>> appTempMap = new ConcurrentHashMap<>(8);
		List<String> appTempNames = new ArrayList<>(2);
		// Locks the caller's map while iterating; this only holds off writers that synchronize on
		// the same map.
		synchronized (appidConfigures) {
			for (Map.Entry<String, String> entry : appidConfigures.entrySet()) {
				String appName = getAppName(entry.getKey());// 实例名称
				String value = entry.getValue();// 拆分的appid
				if (value != null && value.length() > 0) {
					String[] appids = value.split(",");
					for (String appid : appids) {
						if (appid.length() > 0) {
							appTempNames.add(appName);
							setAppNameByAppId(appTempMap, appid, appName);
						}
					}
				}
			}
		}
		// Both collections are built in temporaries and assigned last, so lookups keep using the
		// previous map until the new one is complete.
		appInstanceMap = appTempMap;
		appNames = appTempNames;
	}

	public static String getAnyAppName() {
		// With no configured appids the list is empty and nextInt(0) throws
		// IllegalArgumentException. The field is read once, so a concurrent refresh can't swap lists
		// between the size and the get.
		List<String> names = appNames;
		return names.get(random.nextInt(names.size()));
	}

	public static String getAppSplitService(String appId) {
		if (null != appId) {
			// The balance type comes from a JVM system property and defaults to "random".
			String balanceType = System.getProperty("mservice.appsplit.balance.type", "random");
			return getAppSplitService(appId, new AppLoadBalanceParam(AppLoadBalanceType.type(balanceType)));
		} else {
			return Instance.getAppName();
		}
	}

	public static String getAppSplitService(String appId, AppLoadBalanceParam param) {
		if (null != appId) {
			List<String> appNameList = appInstanceMap.get(appId);
			// The cloud fallback runs only when the id has no entry or an empty one. For example,
			// an id with no entry of its own whose app is deployed on cloud c is looked up under
			// "cloud--c".
			if (appNameList == null || appNameList.isEmpty()) {
				// 未按 appid 拆分时，按应用部署的云查找实例
				RequestContext rc = RequestContext.get();
				String deployCloud = Cluster.getCloudByApp(appId, rc == null ? null : rc.getAccountId());
				if (deployCloud != null) {
					String cloudtag = "cloud--" + deployCloud;
					appNameList = appInstanceMap.get(cloudtag);
				}
			}
			// Returns null when neither lookup finds any instance.
			return null == appNameList || appNameList.size() == 0 ? null : getByBalanceType(appNameList, param);
		}
		return Instance.getAppName();
	}

	private static void setAppNameByAppId(Map<String, List<String>> appTempMap, String appId, String appName) {
		List<String> list = appTempMap.get(appId);
		// New lists are always created with their first element, so an existing list is simply
		// appended to.
		if (null != list && list.size() > 0) {
			list.add(appName);
		} else {
			list = new ArrayList<>(1);
			list.add(appName);
			appTempMap.put(appId, list);
		}
	}

	private static String getAppName(String instanceIdAndName) {
		// Takes the text between the first "(" and the first ")", so "node1(appA)" yields "appA".
		// A key without ")" makes substring throw StringIndexOutOfBoundsException.
		return instanceIdAndName.substring(instanceIdAndName.indexOf("(") + 1, instanceIdAndName.indexOf(")"));
	}

	private static String getByBalanceType(List<String> list, AppLoadBalanceParam param) {
		// A single candidate is returned without consulting the balance type.
		if (list.size() == 1) {
			return list.get(0);
		}
		// Only the default branch exists, so every balance type is served by AppRandomLoadBalance.
		switch (param.getLoadBalanceType()) {
			default:
				return new AppRandomLoadBalance().select(list, param);
		}
	}
}
