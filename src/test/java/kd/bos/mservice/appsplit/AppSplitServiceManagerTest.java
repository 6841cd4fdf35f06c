/*
 * Tests the appid routing of AppSplitServiceManager, which is driven only by the static
 * configuration map, system properties and the thread's RequestContext. Random choices are checked
 * by drawing 200 times and comparing the set of results, so every instance must turn up at least
 * once. System properties set here stay set for the rest of the JVM, so the order of the steps
 * matters.
 */
package kd.bos.mservice.appsplit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class AppSplitServiceManagerTest {

	/**
	 * With two equally likely values, the chance that one never turns up in 200 draws is 2 ×
	 * 0.5^200 = 2^-199, so the set comparison does not fail by chance in practice.
	 */
	private static Set<String> draw(Supplier<String> pick) {
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 200; i++) {
			seen.add(pick.get());
		}
		return seen;
	}

	@Test
	void routesAnAppidToItsInstances() {
		Map<String, String> config = new HashMap<>();
		// a2 is listed under both instances, so it is shared between app1 and app2, while a1
		// belongs to app1 alone.
		config.put("i1(app1)", "a1,a2");
		// cloud--c1 registers app2 for the cloud c1 instead of for an appid.
		config.put("i2(app2)", "a2,cloud--c1");
		AppSplitServiceManager.setAppSplitService(config);
		Set<String> both = new HashSet<>(Arrays.asList("app1", "app2"));

		assertEquals("app1", AppSplitServiceManager.getAppSplitService("a1"));
		assertEquals(both, draw(() -> AppSplitServiceManager.getAppSplitService("a2")));

		// an unmapped appid goes to the instances of the cloud it is deployed in
		System.setProperty("cloud.a3", "c1");
		// The account is taken from the thread's RequestContext, so a context is bound before this
		// lookup and unbound after it.
		RequestContext context = new RequestContext();
		context.setAccountId("acct1");
		RequestContext.set(context);
		assertEquals("app2", AppSplitServiceManager.getAppSplitService("a3"));
		RequestContext.set(null);
		// a4 has neither a mapping entry nor a cloud.a4 property, so no instance is found.
		assertNull(AppSplitServiceManager.getAppSplitService("a4"));

		System.setProperty("appName", "self");
		// A null appid gives this instance's own app name, which the Instance stub reads from the
		// appName property.
		assertEquals("self", AppSplitServiceManager.getAppSplitService(null));

		// An unknown balance type name falls back to RANDOM, so the routing still spreads over
		// both instances.
		System.setProperty("mservice.appsplit.balance.type", "no-such-type");
		assertEquals(both, draw(() -> AppSplitServiceManager.getAppSplitService("a2")));
		// The property is cleared so that later tests see the default type.
		System.clearProperty("mservice.appsplit.balance.type");
	}

	@Test
	void picksAnyConfiguredAppName() {
		Map<String, String> config = new HashMap<>();
		config.put("i1(app1)", "a1,a2,a3");
		config.put("i2(app2)", "b1");
		// app3 has an empty list and never appears in the draws, so only apps with at least one
		// appid can be picked.
		config.put("i3(app3)", "");
		AppSplitServiceManager.setAppSplitService(config);
		assertEquals(new HashSet<>(Arrays.asList("app1", "app2")), draw(AppSplitServiceManager::getAnyAppName));

		AppSplitServiceManager.setAppSplitService(Collections.emptyMap());
		// With no configuration there is nothing to pick, and the call throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, AppSplitServiceManager::getAnyAppName);
	}
}
