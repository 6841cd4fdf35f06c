/*
 * Runs the library end to end against an embedded ZooKeeper. It registers two instance nodes,
 * configures appid routing and prints where several appids go, then loads the instance snapshot
 * and queries it, and finally formats a localized message. The nodes must be written before
 * initServiceInfos, which reads them. The shared client and then the server are closed at the end.
 */
package kd.bos.mservice;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.zookeeper.server.embedded.ZooKeeperServerEmbedded;

import kd.bos.mservice.appsplit.AppSplitServiceManager;
import kd.bos.mservice.monitor.ServiceInfoManger;
import kd.bos.mservice.monitor.lang.LangResBundle;

/**
 * The README's example: the library called as an application server calls it.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ZooKeeperServerEmbedded server = EmbeddedZooKeeper.start();
		EmbeddedZooKeeper.writeNode("i1", "{\"instanceId\":\"i1\",\"appName\":\"app1\",\"ip\":\"10.0.0.1\",\"monitorPort\":\"8081\"}");
		EmbeddedZooKeeper.writeNode("i2", "{\"instanceId\":\"i2\",\"appName\":\"app2\",\"ip\":\"10.0.0.2\",\"monitorPort\":\"8082\"}");

		Map<String, String> config = new HashMap<>();
		// A key of the form instanceId(appName) maps to a comma-separated list of appids; an entry
		// such as cloud--finance names a cloud instead, and the cloud.gl property below puts gl in
		// that cloud.
		config.put("i1(app1)", "sales,hr");
		config.put("i2(app2)", "hr,cloud--finance");
		AppSplitServiceManager.setAppSplitService(config);
		System.setProperty("cloud.gl", "finance");
		// As in the unit test, sales always goes to app1 and hr to app1 or app2 at random; unknown
		// has neither a mapping entry nor a cloud property.
		for (String appId : new String[] { "sales", "hr", "gl", "unknown" }) {
			System.out.println("appid " + appId + " -> " + AppSplitServiceManager.getAppSplitService(appId));
		}
		System.out.println("any -> " + AppSplitServiceManager.getAnyAppName());

		MserviceInfo info = ServiceInfoManger.getInstance();
		ServiceInfoManger.initServiceInfos();
		System.out.println("instances: " + info.getServiceList().size());
		System.out.println("10.0.0.2:8080 -> " + info.getInstanceIdByIp("10.0.0.2:8080") + ", "
				+ info.getAppNameByIp("10.0.0.2"));
		System.out.println("app1 monitor -> " + info.getServiceInfoByAppName("app1").getMonitorUrl(false));

		// The default "Hi {0}" is used only when no bundle gives the key; either way {0} is filled
		// with Ann.
		System.out.println("zh_CN greeting -> "
				+ LangResBundle.getInstance().get("i18n.msg", Locale.SIMPLIFIED_CHINESE, "greeting", "Hi {0}", "Ann"));
		EmbeddedZooKeeper.client().close();
		server.close();
	}
}
