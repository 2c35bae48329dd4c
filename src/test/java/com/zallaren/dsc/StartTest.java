/*
 * Covers getting the broker from the HTTPS server and keeping it for later starts. The Order 1
 * test calls IoTSDK.initializeSDK in this JVM: matching credentials return a value and set
 * IoTSDK.broker, a wrong account or password throws InvalidCredentialsException, and a port with
 * nothing listening throws InvalidServerPathException. Order 2 checks that the connector exits
 * without usable settings. Order 3 checks that a start without the server reuses the stored
 * enrollment and name until the account changes.
 */
package com.zallaren.dsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallaren.sdk.IoTSDK;
import com.zallaren.sdk.exception.InvalidCredentialsException;
import com.zallaren.sdk.exception.InvalidServerPathException;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Start, enrollment from the server and the stored enrollment (jobs 1 to 3). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {
	static Harness harness;

	@BeforeAll
	static void setUp() throws Exception {
		harness = new Harness("start");
		harness.attach("TableScanner", "TS1001", "TS9800", "27");
		harness.startServer();
	}

	@AfterAll
	static void tearDown() throws Exception {
		harness.close();
	}

	@Test
	@Order(1)
	void serverAnswerDecidesEnrollment() throws Exception {
		String server = "localhost:" + harness.serverPort;
		assertNotNull(IoTSDK.initializeSDK(server, Harness.ACCOUNT, Harness.PASSWORD));
		assertEquals(Harness.BROKER, IoTSDK.broker);
		assertThrows(InvalidCredentialsException.class, () -> IoTSDK.initializeSDK(server, Harness.ACCOUNT, "wrong"));
		assertThrows(InvalidCredentialsException.class, () -> IoTSDK.initializeSDK(server, "other", Harness.PASSWORD));
		String closed;
		// The port of a just-closed socket gives an address where nothing listens.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = "localhost:" + socket.getLocalPort();
		}
		assertThrows(InvalidServerPathException.class, () -> IoTSDK.initializeSDK(closed, Harness.ACCOUNT, Harness.PASSWORD));
	}

	@Test
	@Order(2)
	void startEndsWithoutUsableSettings() throws Exception {
		Files.deleteIfExists(harness.home.resolve("42GearsDSC/DSC.conf"));
		assertStartEnds();
		// A blank account ID counts as unusable.
		harness.writeConf(" ", Harness.PASSWORD, "0");
		assertStartEnds();
		harness.writeConf(Harness.ACCOUNT, "wrong", "0");
		assertStartEnds();
		// Any thingData from the three runs would already sit in the queue, so a one-second wait
		// suffices to show that none of them registered the scanner.
		assertNull(harness.next("thingData", "TS1001", 1));
	}

	/** Last: it leaves the database open in this JVM. */
	@Test
	@Order(3)
	void enrollmentAndNamesAreKeptForTheNextStart() throws Exception {
		String secretJob = "{\"subTopic\":\"secretPassword\",\"data\":{\"thingId\":\"TS1001\",\"secretPassword\":\"s3cret\"}}";
		harness.writeConf(Harness.ACCOUNT, Harness.PASSWORD, "0");
		harness.startConnector();
		assertEquals("Datalogic TS9800", harness.next("thingData", "TS1001", 60).getString("name"));
		// The name is padded with spaces; the later start reports it trimmed to Desk.
		harness.sendJob("TS1001", "{\"subTopic\":\"nameChange\",\"data\":{\"thingId\":\"TS1001\",\"nameChangeJobPayload\":{\"deviceName\":\" Desk \"}}}");
		assertTrue(harness.next("nameChangeResponse", "TS1001", 10).getBoolean("isSuccess"));
		harness.sendJob("TS1001", secretJob);
		// No answer to the secretPassword job is checked, so the pause gives the connector time to
		// handle it before it is stopped.
		Thread.sleep(2000);
		harness.stopConnector();
		// With the server gone, the next start can only connect through what the database stored.
		harness.stopServer();

		// without the server, the stored secret and broker connect, and the stored name is used
		harness.startConnector();
		JSONObject thing = harness.next("thingData", "TS1001", 60);
		assertEquals("Desk", thing.getString("name"));
		assertEquals(Harness.ACCOUNT, thing.getString("customerId"));
		harness.sendJob("TS1001", secretJob);
		Thread.sleep(2000);
		harness.stopConnector();

		// a secretPassword after a stored start keeps the stored broker
		harness.startConnector();
		assertNotNull(harness.next("thingData", "TS1001", 60), "the stored enrollment was lost");
		harness.stopConnector();

		// another account discards the stored enrollment, so the start needs the server again
		harness.writeConf("other-account", Harness.PASSWORD, "0");
		// With the server stopped and the stored enrollment dropped, the start has nothing to
		// connect with and must end.
		assertStartEnds();
		// These DBHelper reads open the database in this JVM: the secret is gone, while the name
		// stored for the thing stays.
		assertNull(DBHelper.getSecret());
		assertEquals("Desk", DBHelper.getName("TS1001"));
	}

	private static void assertStartEnds() throws Exception {
		// waitFor returns false if the process is still running after 60 seconds.
		assertTrue(harness.startConnector().waitFor(60, TimeUnit.SECONDS), "start did not end");
	}
}
