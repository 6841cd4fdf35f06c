/*
 * Carries the AppLoadBalanceType into a balancer's select call as one parameter object; the type
 * is fixed when the object is built.
 */
package kd.bos.mservice.appsplit.loadbalance;

public class AppLoadBalanceParam {
	private final AppLoadBalanceType loadBalanceType;

	public AppLoadBalanceParam(AppLoadBalanceType loadBalanceType) {
		this.loadBalanceType = loadBalanceType;
	}

	public AppLoadBalanceType getLoadBalanceType() {
		return loadBalanceType;
	}
}
