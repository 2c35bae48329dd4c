/*
 * Runs jobs against one connector started in setUp with two attached scanners, which waits until
 * both report thingData so that jobs reach registered things. The order values matter because
 * tests share state. The Order 1 tests answer jobs on the running connector, among them renaming
 * TS1001 to Desk and deleting it. Order 2 disables the gateway, Order 3 restarts the connector and
 * finds TS1001 still deleted, and Order 4 reads the name and deletion from the database.
 */
package com.zallaren.dsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hivemq.client.mqtt.mqtt5.Mqtt5BlockingClient;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs sent over MQTT to a running connector and their answers on DEVICETOCONNECTOR (job 5). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {
	static Harness harness;
	/**
	 * Kept for its process id, which the thread dump in gatewayDisabledDisconnects needs.
	 */
	static Process connector;

	@BeforeAll
	static void setUp() throws Exception {
		harness = new Harness("jobs");
		harness.writeConf(Harness.ACCOUNT, Harness.PASSWORD, "0");
		harness.attach("TableScanner", "TS1001", "TS9800", "27");
		harness.attach("HandScanner", "HS2002", "HS4590", "5");
		harness.startServer();
		connector = harness.startConnector();
		assertNotNull(harness.next("thingData", "TS1001", 60));
		assertNotNull(harness.next("thingData", "HS2002", 30));
	}

	@AfterAll
	static void tearDown() throws Exception {
		harness.close();
	}

	/**
	 * Returns null when no matching answer arrives within 10 seconds.
	 */
	private static JSONObject answer(String job, String subTopic, String thingId) throws Exception {
		harness.sendJob(thingId, job);
		return harness.next(subTopic, thingId, 10);
	}

	@Test
	@Order(1)
	void updateAnswersLatestValues() throws Exception {
		JSONObject data = answer("{\"subTopic\":\"update\",\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"j1\"}}",
				"updateResponse", "TS1001");
		assertTrue(data.getBoolean("isSuccess"));
		assertEquals("j1", data.getString("jobDetails"));
		// 27 is the scan count attach wrote for TS1001 in setUp.
		assertEquals("27", data.getJSONObject("properties").getString("scancount"));
	}

	@Test
	@Order(1)
	void propertyAndActionJobsAreEchoed() throws Exception {
		JSONObject property = answer("{\"subTopic\":\"propertyJob\",\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"j2\",\"propertyPayload\":{\"vendor\":\"x\"}}}",
				"propertyJobResponse", "TS1001");
		assertEquals("j2", property.getString("jobDetails"));
		// The jobDetails value is echoed even though the property job reports failure.
		assertFalse(property.getBoolean("isSuccess"));
		JSONObject action = answer("{\"subTopic\":\"actionJob\",\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"j3\",\"actionPayload\":{}}}",
				"actionJobResponse", "TS1001");
		assertEquals("j3", action.getString("jobDetails"));
	}

	@Test
	@Order(1)
	void nameChangeAndDeleteAreAnswered() throws Exception {
		JSONObject name = answer("{\"subTopic\":\"nameChange\",\"data\":{\"thingId\":\"TS1001\",\"nameChangeJobPayload\":{\"deviceName\":\"Desk\"}}}",
				"nameChangeResponse", "TS1001");
		assertTrue(name.getBoolean("isSuccess"));
		JSONObject delete = answer("{\"subTopic\":\"DeleteDevice\",\"data\":{\"thingId\":\"TS1001\"}}",
				"DeleteDeviceResponse", "TS1001");
		// The delete answer carries the account ID as customerId.
		assertEquals(Harness.ACCOUNT, delete.getString("customerId"));
	}

	@Test
	@Order(1)
	void registrationFailedForgetsTheScanner() throws Exception {
		harness.sendJob("HS2002", "{\"subTopic\":\"registrationFailed\",\"data\":{\"thingId\":\"HS2002\",\"reason\":\"r\"}}");
		// forgotten, the scanner is registered afresh on the next discovery pass
		assertNotNull(harness.next("thingData", "HS2002", 15));
	}

	@Test
	@Order(1)
	void invalidMessagesGetNoAnswer() throws Exception {
		// The three messages are not JSON, lack a subTopic, or are a propertyJob without
		// jobDetails; none of them may produce an answer.
		harness.sendJob("TS1001", "not json");
		harness.sendJob("TS1001", "{\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"bad1\"}}");
		harness.sendJob("TS1001", "{\"subTopic\":\"propertyJob\",\"data\":{\"thingId\":\"TS1001\",\"propertyPayload\":{}}}");
		JSONObject valid = answer("{\"subTopic\":\"update\",\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"ok\"}}",
				"updateResponse", "TS1001");
		assertEquals("ok", valid.getString("jobDetails"));
		// The valid job is sent last, so its answer shows the connector has read this far; the
		// pause leaves time for any late answer, which would stay queued and fail the emptiness
		// check, printing the queue as the message.
		Thread.sleep(1000);
		assertTrue(harness.answers.isEmpty(), () -> harness.answers.toString());
	}

	@Test
	@Order(2)
	void gatewayDisabledDisconnects() throws Exception {
		// A "disabled" message on broadcast/<account> should disconnect the account's things.
		harness.send("broadcast/" + Harness.ACCOUNT, "disabled");
		Thread.sleep(3000);
		// a client under the thing's identifier is not taken over: the disabled thing stays away
		Mqtt5BlockingClient probe = Mqtt5Client.builder().identifier("TS1001," + Harness.ACCOUNT)
				.serverHost("localhost").serverPort(1883).buildBlocking();
		// In MQTT, a second connection with the same client identifier ends the first, so if the
		// connector reconnected TS1001 the probe would be dropped; it must still be connected
		// after the 8-second wait.
		probe.connect();
		harness.sendJob("TS1001", "{\"subTopic\":\"update\",\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"j4\"}}");
		// With the thing disconnected, the job gets no answer.
		assertNull(harness.next("updateResponse", "TS1001", 3));
		Thread.sleep(8000);
		assertTrue(probe.getState().isConnected(), "the disabled thing reconnected");
		probe.disconnect();
		String threads = new String(new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jcmd").toString(),
				String.valueOf(connector.pid()), "Thread.print").start().getInputStream().readAllBytes());
		// Threads named pool-N-thread-M come from the Executors default thread factory; none may
		// remain in the dump taken with jcmd.
		assertFalse(threads.contains("\"pool-"), "the job threads of the disconnected things were kept");
	}

	@Test
	@Order(3)
	void deletedScannerIsNotRegisteredAgain() throws Exception {
		harness.stopConnector();
		harness.startConnector();
		// After the restart, HS2002 registers again while TS1001, deleted in an Order 1 test, does
		// not answer jobs.
		assertNotNull(harness.next("thingData", "HS2002", 60));
		harness.sendJob("TS1001", "{\"subTopic\":\"update\",\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"j5\"}}");
		assertNull(harness.next("updateResponse", "TS1001", 3));
	}

	/** Last: reads the database the stopped connector left. */
	@Test
	@Order(4)
	void nameAndDeletionAreStored() throws Exception {
		// Stopping first lets this JVM open the database the connector wrote, found through the
		// dsc.programFiles property the Harness constructor set; Desk and the deletion come from
		// the Order 1 tests.
		harness.stopConnector();
		assertEquals("Desk", DBHelper.getName("TS1001"));
		assertTrue(DBHelper.isDeleted("TS1001"));
	}
}
