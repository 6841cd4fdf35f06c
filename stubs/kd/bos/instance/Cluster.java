// Plain stand-in for the platform's deployment data: the cloud an app is deployed in is read from
// the system property cloud.<appId>, one deployment for every account.
package kd.bos.instance;

public class Cluster {

	public static String getCloudByApp(String appId, String accountId) {
		return System.getProperty("cloud." + appId);
	}
}
