/*
 * Integration test of ServiceInfoManger against an embedded ZooKeeper. It checks the snapshot
 * built by initServiceInfos, the reloads that the ZooKeeper watch triggers with no further calls,
 * and that a node which does not parse leaves the snapshot as it was. A single test method starts
 * the server and the AfterAll hook closes it. Each step depends on the nodes left by the steps
 * before it, so their order must be kept.
 */
package kd.bos.mservice.monitor;

import static kd.bos.mservice.EmbeddedZooKeeper.writeNode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.zookeeper.server.embedded.ZooKeeperServerEmbedded;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import kd.bos.mservice.EmbeddedZooKeeper;
import kd.bos.mservice.MserviceInfo;
import kd.bos.util.CoreConstants;

class ServiceInfoMangerTest {
	/**
	 * Static so that the static AfterAll method can close it.
	 */
	private static ZooKeeperServerEmbedded server;

	@AfterAll
	static void stop() {
		server.close();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 10000 ms, about 500 checks, and fails with the message once
		// the deadline has passed; watch events are delivered asynchronously, so the assertions
		// cannot follow the writes directly.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "the watch did not reload the snapshot");
			Thread.sleep(20);
		}
	}

	@Test
	void keepsTheSnapshotOfRunningInstances() throws Exception {
		// the nodes are there before ServiceInfoManger is loaded, so only initServiceInfos reads them
		server = EmbeddedZooKeeper.start();
		// i1 also carries notInServiceInfo, yet it is still counted among the two instances read
		// below.
		writeNode("i1", "{\"instanceId\":\"i1\",\"appName\":\"app1\",\"ip\":\"10.0.0.1\",\"monitorPort\":\"8081\","
				+ "\"startTimestamp\":1700000000000,\"startTime\":\"2023-11-14 22:13:20\",\"notInServiceInfo\":1}");
		writeNode("i2", "{\"instanceId\":\"i2\",\"appName\":\"app2\",\"ip\":\"10.0.0.2\",\"monitorPort\":\"8082\","
				+ "\"hostIp\":\"192.168.0.2\",\"hostMonitorPort\":\"9092\"}");
		MserviceInfo info = ServiceInfoManger.getInstance();
		ServiceInfoManger.initServiceInfos();

		assertEquals(2, info.getServiceList().size());
		// The ":8080" suffix is ignored: only the IP part is matched.
		assertEquals("i1", info.getInstanceIdByIp("10.0.0.1:8080"));
		assertEquals("app2", info.getAppNameByIp("10.0.0.2"));
		// An IP that belongs to no instance gives null.
		assertNull(info.getAppNameByIp("10.0.0.9"));
		ServiceInfo i1 = info.getServiceInfoByIp("10.0.0.1");
		assertEquals("http://10.0.0.1:8081", i1.getMonitorUrl(false));
		assertEquals(1700000000000L, i1.getStartTimestamp());
		assertEquals("2023-11-14 22:13:20", i1.getStartTime());
		// getMonitorUrl(true) switches the scheme to https.
		assertEquals("https://192.168.0.2:9092", info.getServiceInfoByAppName("app2").getMonitorUrl(true));

		// the watch alone reloads on a node added, removed and changed
		writeNode("i3", "{\"instanceId\":\"i3\",\"appName\":\"app3\",\"ip\":\"10.0.0.3\"}");
		await(() -> "i3".equals(info.getInstanceIdByIp("10.0.0.3")));
		// The node is deleted directly through the shared client, and the await below then waits
		// until the watch has dropped i1.
		EmbeddedZooKeeper.client().delete(CoreConstants.MONITORROOTPATH + "/i1", -1);
		await(() -> info.getServiceInfoByIp("10.0.0.1") == null);
		writeNode("i2", "{\"instanceId\":\"i2\",\"appName\":\"app2b\",\"ip\":\"10.0.0.2\"}");
		await(() -> "app2b".equals(info.getAppNameByIp("10.0.0.2")));
		// After i1 is removed, i3 and the changed i2 remain, so there are two instances.
		assertEquals(2, info.getServiceList().size());

		// a node whose JSON does not parse keeps the previous snapshot
		List<ServiceInfo> before = info.getServiceList();
		writeNode("i4", "{not json");
		ServiceInfoManger.initServiceInfos();
		assertSame(before, info.getServiceList());
	}
}
