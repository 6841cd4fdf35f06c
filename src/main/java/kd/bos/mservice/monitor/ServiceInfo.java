/*
 * Describes one service instance: its cluster and app names, instance id, network addresses and
 * ports, start time, registration flags, app ids, and web or gateway role. It is a plain bean of
 * getters and setters. The constructor stamps the start time. The host-level getters fall back to
 * the instance-level address and monitor port when no host value is set, and getMonitorUrl builds
 * on them. ServiceInfoManger fills instances of this class from node JSON.
 */
package kd.bos.mservice.monitor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceInfo {

	private String clusterName;
	private String appName;
	private String configAppName;
	private String instanceId;
	private String ip;
	private String monitorPort;
	/**
	 * When this stays null, getHostIp reports ip instead.
	 */
	private String hostIp;
	private String hostMonitorPort;
	private String webPort;
	private String rpcPort;
	private String rpcToken;
	private String mservicePort;
	private String hostName;
	private String nodePath;
	/**
	 * Epoch milliseconds captured in the constructor; this class has no setter for it.
	 */
	private long startTimestamp;
	/**
	 * The same instant as startTimestamp, formatted as "yyyy-MM-dd HH:mm:ss" in the JVM's default
	 * time zone.
	 */
	private String startTime;
	/**
	 * Both registration flags start as true and turn false only when set explicitly.
	 */
	private boolean dubboRegister = true;
	private boolean mqConsumerRegister = true;
	/**
	 * The getter and setter pass the same array reference through, so changes to the array made on
	 * either side are visible to the other.
	 */
	private String[] appIds;
	private boolean isWebNode;
	private boolean isGateWay;

	public ServiceInfo() {
		// SimpleDateFormat is not thread-safe, so each object creates its own local instance
		// instead of sharing one.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.startTimestamp = System.currentTimeMillis();
		this.startTime = format.format(new Date(this.startTimestamp));
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getConfigAppName() {
		return configAppName;
	}

	public void setConfigAppName(String configAppName) {
		this.configAppName = configAppName;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMonitorPort() {
		return monitorPort;
	}

	public void setMonitorPort(String monitorPort) {
		this.monitorPort = monitorPort;
	}

	public String getHostIp() {
		// Falls back to ip when no separate host address was set. For example, with hostIp null
		// and ip h, the result is h.
		return (hostIp == null ? ip : hostIp);
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public String getHostMonitorPort() {
		// Applies the same fallback to the port: the instance's monitorPort is used when no host
		// monitor port was set.
		return (hostMonitorPort == null ? monitorPort : hostMonitorPort);
	}

	public void setHostMonitorPort(String hostMonitorPort) {
		this.hostMonitorPort = hostMonitorPort;
	}

	public String getWebPort() {
		return webPort;
	}

	public void setWebPort(String webPort) {
		this.webPort = webPort;
	}

	public String getMservicePort() {
		return mservicePort;
	}

	public void setMservicePort(String mservicePort) {
		this.mservicePort = mservicePort;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getRpcPort() {
		return rpcPort;
	}

	public void setRpcPort(String rpcPort) {
		this.rpcPort = rpcPort;
	}

	public String getMonitorUrl(boolean https) {

		return (https ? "https://" : "http://") + getHostIp() + ":" + getHostMonitorPort();

	}

	public String getNodePath() {
		return nodePath;
	}

	public void setNodePath(String nodePath) {
		this.nodePath = nodePath;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public String getStartTime() {
		return startTime;
	}

	public boolean isDubboRegister() {
		return dubboRegister;
	}

	public void setDubboRegister(boolean dubboRegister) {
		this.dubboRegister = dubboRegister;
	}

	public boolean isMqConsumerRegister() {
		return mqConsumerRegister;
	}

	public void setMqConsumerRegister(boolean mqConsumerRegister) {
		this.mqConsumerRegister = mqConsumerRegister;
	}

	public String[] getAppIds() {
		return appIds;
	}

	public void setAppIds(String[] appIds) {
		this.appIds = appIds;
	}

	/**
	 * 返回此实例是否为kapp web实例
	 * @return 此实例是否为kapp web实例
	 */
	public boolean isWebNode() {
		return isWebNode;
	}

	/**
	 * 设置此实例是否为kapp web实例
	 * @param webNode 此实例是否为kapp web实例
	 */
	public void setWebNode(boolean webNode) {
		isWebNode = webNode;
	}

	/**
	 * 返回此实例是否为kapp网关实例
	 * @return 此实例是否为kapp网关类型实例
	 */
	public boolean isGateWay() {
		return isGateWay;
	}

	/**
	 * 设置此实例是否为kapp网关实例
	 * @param gateWay 是否为kapp网关实例
	 */
	public void setGateWay(boolean gateWay) {
		isGateWay = gateWay;
	}

	public String getRpcToken() {
		return rpcToken;
	}

	public void setRpcToken(String rpcToken) {
		this.rpcToken = rpcToken;
	}
}
