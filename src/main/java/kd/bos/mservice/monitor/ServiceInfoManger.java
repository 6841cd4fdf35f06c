/*
 * Keeps an in-memory list of ServiceInfo for the cluster's nodes and answers lookups by ip or app
 * name. The static initializer registers a watch on the monitor root path. Each change
 * notification calls initServiceInfos, which re-reads every node's JSON, parses it into
 * ServiceInfo and swaps the whole list in. Lookups scan the current list and return the first
 * match. If the watch cannot be registered after three attempts, the process exits.
 */
package kd.bos.mservice.monitor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.framework.instance.ClusterInstances;
import kd.bos.framework.zoowhisper.NodeChangeListener;
import kd.bos.framework.zoowhisper.ZooEventifyCenter;
import kd.bos.framework.zoowhisper.ZooEventifyCenterFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.MserviceInfo;
import kd.bos.util.CoreConstants;
import kd.bos.util.JSONUtils;

public class ServiceInfoManger implements MserviceInfo {
	private static final Log log = LogFactory.getLog(ServiceInfoManger.class);

	/**
	 * initServiceInfos replaces this list as a whole, and a running scan keeps iterating whichever
	 * list it read.
	 */
	private static CopyOnWriteArrayList<ServiceInfo> serviceList = new CopyOnWriteArrayList<>();

	/**
	 * Declared before the static block, so the singleton exists before the watch is registered.
	 */
	private static MserviceInfo instance = new ServiceInfoManger();

	public static MserviceInfo getInstance() {
		return ServiceInfoManger.instance;
	}

	static {
		ZooEventifyCenter messageCenter = ZooEventifyCenterFactory.getMessageCenter();
		boolean clinitError = false;
		Throwable throwable = null;
		// 注册监听最多尝试3次，全部失败则退出进程
		for (int i = 0; i < 3; i++) {
			try {
				// Any change under the watched path triggers a full reload; the key and value
				// passed to the listener are ignored.
				messageCenter.addWatch("configUrl", CoreConstants.MONITORROOTPATH, new NodeChangeListener() {
					@Override
					public void onChange(String key, String value) {
						initServiceInfos();
					}
				});
				// Reset so that a success after an earlier failed attempt does not trigger the
				// exit below.
				clinitError = false;
				break;
			} catch (Throwable t) {
				clinitError = true;
				throwable = t;
				log.error("ZooEventifyCenter.addWatch error,path: {}", CoreConstants.MONITORROOTPATH, throwable);
			}
		}
		// Runs only when all three attempts threw; throwable then holds the last error.
		if (clinitError) {
			throwable.printStackTrace();
			log.error("ServiceInfoManger clinit error,Execute System.exit(-1), Starting to exit the service;",
					throwable);
			try {
				// Waits 30 seconds before exiting with status -1. An interrupt only shortens the
				// wait; the exit still happens.
				Thread.sleep(30 * 1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			System.exit(-1);
		}
	}

	public static void initServiceInfos() {
		CopyOnWriteArrayList<ServiceInfo> tempServiceList = new CopyOnWriteArrayList<>();

		// The map values are node JSON strings; the keys are not used.
		Map<String, String> nodesMap = ClusterInstances.getAllOriginNodesString();

		try {
			for (Map.Entry<String, String> entry : nodesMap.entrySet()) {
				ServiceInfo serviceInfo = JSONUtils.cast(entry.getValue(), ServiceInfo.class, true);
				tempServiceList.add(serviceInfo);
			}
			// Assigned only when every entry parsed. On any exception the previous list stays in
			// place and the partial one is dropped.
			serviceList = tempServiceList;
		} catch (Exception e) {
			log.warn("ServiceInfoManger.initServiceInfos JSONUtils.cast error,path: {}", CoreConstants.MONITORROOTPATH,
					e);
		}
	}

	@Override
	public String getInstanceIdByIp(String ip) {
		if (null == ip) {
			return null;
		}
		String instanceId = null;
		// Drops a port suffix, so "h:8080" is matched as "h"; a value without a colon is used as
		// is.
		String[] ips = ip.split(":");
		if (ips.length > 1) {
			ip = ips[0];
		}
		// The first entry with an equal ip wins; the result is null when nothing matches.
		for (ServiceInfo serviceInfo : serviceList) {
			if (ip.equals(serviceInfo.getIp())) {
				instanceId = serviceInfo.getInstanceId();
				break;
			}
		}
		return instanceId;
	}

	@Override
	public String getAppNameByIp(String ip) {
		if (null == ip) {
			return null;
		}
		String appName = null;
		String[] ips = ip.split(":");
		if (ips.length > 1) {
			ip = ips[0];
		}
		for (ServiceInfo serviceInfo : serviceList) {
			if (ip.equals(serviceInfo.getIp())) {
				appName = serviceInfo.getAppName();
				break;
			}
		}
		return appName;
	}

	@Override
	public ServiceInfo getServiceInfoByIp(String ip) {
		if (null == ip) {
			return null;
		}
		ServiceInfo serviceInfoTemp = null;
		String[] ips = ip.split(":");
		if (ips.length > 1) {
			ip = ips[0];
		}
		for (ServiceInfo serviceInfo : serviceList) {
			if (ip.equals(serviceInfo.getIp())) {
				serviceInfoTemp = serviceInfo;
				break;
			}
		}
		return serviceInfoTemp;
	}

	@Override
	public ServiceInfo getServiceInfoByAppName(String appName) {
		if (null == appName) {
			return null;
		}
		ServiceInfo service = null;
		// The same first-match scan, this time comparing app names.
		for (ServiceInfo serviceInfo : serviceList) {
			if (serviceInfo.getAppName().equals(appName)) {
				service = serviceInfo;
				break;
			}
		}
		return service;
	}

	@Override
	public List<ServiceInfo> getServiceList() {
		// Returns the live list object. A later refresh replaces the field, so a caller holding
		// this reference keeps seeing the older snapshot.
		return serviceList;
	}
}
