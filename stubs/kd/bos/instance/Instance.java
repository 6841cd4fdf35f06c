// Stand-in for the platform's view of this instance: its app name, from the system property appName.
package kd.bos.instance;

public class Instance {

	public static String getAppName() {
		return System.getProperty("appName");
	}
}
