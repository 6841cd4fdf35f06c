/*
 * Declares the lookups of running instances by IP or app name, and the full list;
 * ServiceInfoManger.getInstance() returns an implementation.
 */
package kd.bos.mservice;

import java.util.List;

import kd.bos.mservice.monitor.ServiceInfo;

/**
 * Looks up the running instances of the cluster.
 */
public interface MserviceInfo {

	String getInstanceIdByIp(String ip);

	String getAppNameByIp(String ip);

	ServiceInfo getServiceInfoByIp(String ip);

	ServiceInfo getServiceInfoByAppName(String appName);

	List<ServiceInfo> getServiceList();
}
