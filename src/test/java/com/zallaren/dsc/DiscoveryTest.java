/*
 * Checks how the connector finds scanners and reports them over MQTT. One Harness, whose HTTPS
 * broker-URL server starts once, serves the whole class. Each test writes its own settings, starts
 * the connector and stops it at the end, so the next test starts afresh.
 */
package com.zallaren.dsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Scanner discovery through the DLRMU stand-in, and the dummy scanners (job 4). */
class DiscoveryTest {
	static Harness harness;

	@BeforeAll
	static void setUp() throws Exception {
		harness = new Harness("discovery");
		harness.startServer();
	}

	@AfterAll
	static void tearDown() throws Exception {
		harness.close();
	}

	@Test
	void parseDataKeepsKeyValueLines() {
		// Per the expected map, lines without a colon, with an empty value or with a second colon
		// (the time) are dropped, and the comma in "OEM, USB" is removed.
		JSONObject data = Utils.parseData("DLMRU, Version=1.14\r\nChange State: Connected\r\nSerialNumber : TS1001\r\n"
				+ "ConfigurationFileID :\r\nStart: 07:30\r\nInterface : OEM, USB\r\n");
		assertEquals(Map.of("Change State", "Connected", "SerialNumber", "TS1001", "Interface", "OEM USB"), data.toMap());
	}

	@Test
	void scannersAreRegisteredUpdatedAndDisconnected() throws Exception {
		harness.writeConf(Harness.ACCOUNT, Harness.PASSWORD, "0");
		harness.attach("TableScanner", "TS1001", "TS9800", "27");
		harness.attach("HandScanner", "HS2002", "HS4590", "5");
		harness.startConnector();
		assertEquals("TS9800", harness.next("thingData", "TS1001", 60).getString("model"));
		JSONObject hand = harness.next("thingData", "HS2002", 30);
		// The second property carries the scan count, here the 5 given to attach.
		assertEquals("5", hand.getJSONArray("properties").getJSONObject(1).getString("value"));

		harness.attach("HandScanner", "HS2002", "HS4590", "6");
		// The pause gives the connector time to read the rewritten count before the update job
		// asks for the latest values.
		Thread.sleep(6000);
		harness.sendJob("HS2002", "{\"subTopic\":\"update\",\"data\":{\"thingId\":\"HS2002\",\"jobDetails\":\"j1\"}}");
		assertEquals("6", harness.next("updateResponse", "HS2002", 10).getJSONObject("properties").getString("scancount"));

		harness.detach("HandScanner");
		Thread.sleep(6000);
		harness.sendJob("HS2002", "{\"subTopic\":\"update\",\"data\":{\"thingId\":\"HS2002\",\"jobDetails\":\"j2\"}}");
		harness.sendJob("TS1001", "{\"subTopic\":\"update\",\"data\":{\"thingId\":\"TS1001\",\"jobDetails\":\"j3\"}}");
		assertNotNull(harness.next("updateResponse", "TS1001", 10));
		// TS1001 is asked first so its answer shows the connector still serves jobs; the detached
		// HS2002 must then stay silent for 3 seconds.
		assertNull(harness.next("updateResponse", "HS2002", 3));
		harness.stopConnector();
	}

	@Test
	void enrollDummyRegistersTwoFixedScanners() throws Exception {
		// With enrollDummy=1, things appear whose model equals their thingId, TS001 and HS001.
		harness.writeConf(Harness.ACCOUNT, Harness.PASSWORD, "1");
		harness.startConnector();
		assertEquals("TS001", harness.next("thingData", "TS001", 60).getString("model"));
		assertEquals("HS001", harness.next("thingData", "HS001", 30).getString("model"));
		harness.stopConnector();
	}
}
