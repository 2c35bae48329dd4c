package com.zallaren.dsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

	@BeforeAll
	static void setUp() throws Exception {
		harness = new Harness("jobs");
		harness.writeConf(Harness.ACCOUNT, Harness.PASSWORD, "0");
		harness.attach("TableScanner", "TS1001", "TS9800", "27");
		harness.attach("HandScanner", "HS2002", "HS4590", "5");
		harness.startServer();
		harness.startConnector();
		assertNotNull(harness.next("thingData", "TS1001", 60));
		assertNotNull(harness.next("thingData", "HS2002", 30));
	}

	@AfterAll
	static void tearDown() throws Exception {
		harness.close();
	}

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
		assertEquals("27", data.getJSONObject("properties").getString("scancount"));
	}

	@Test
	@Order(1)
	void propertyAndActionJobsAreEchoed() throws Exception {
		JSONObject property = answer("{\"subTopic\":\"propertyJob\",\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"j2\",\"propertyPayload\":{\"vendor\":\"x\"}}}",
				"propertyJobResponse", "TS1001");
		assertEquals("j2", property.getString("jobDetails"));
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
		harness.sendJob("TS1001", "not json");
		harness.sendJob("TS1001", "{\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"bad1\"}}");
		harness.sendJob("TS1001", "{\"subTopic\":\"propertyJob\",\"data\":{\"thingId\":\"TS1001\",\"propertyPayload\":{}}}");
		JSONObject valid = answer("{\"subTopic\":\"update\",\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"ok\"}}",
				"updateResponse", "TS1001");
		assertEquals("ok", valid.getString("jobDetails"));
		Thread.sleep(1000);
		assertTrue(harness.answers.isEmpty(), () -> harness.answers.toString());
	}

	@Test
	@Order(2)
	void gatewayDisabledDisconnects() throws Exception {
		harness.send("broadcast/" + Harness.ACCOUNT, "disabled");
		Thread.sleep(3000);
		harness.sendJob("TS1001", "{\"subTopic\":\"update\",\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"j4\"}}");
		assertNull(harness.next("updateResponse", "TS1001", 3));
	}

	/** Last: reads the database the stopped connector left. */
	@Test
	@Order(3)
	void nameAndDeletionAreStored() throws Exception {
		harness.stopConnector();
		assertEquals("Desk", DBHelper.getName("TS1001"));
		assertTrue(DBHelper.isDeleted("TS1001"));
	}
}
