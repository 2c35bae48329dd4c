/*
 * Receives the SDK's MQTT lifecycle callbacks for registered scanner things and writes one info
 * log line per event, naming the thing ID.
 */
package com.zallaren.dsc;

import com.zallaren.sdk.MQTTCallbacks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LifecycleCalls extends MQTTCallbacks {

	static Logger logger = LogManager.getLogger(LifecycleCalls.class);
	@Override
	public void OnConnected(String thingID) {
		Utils.logInfo(logger, thingID+" Connected");
	}

	@Override
	public void OnDisconnected(String thingID) {
		Utils.logInfo(logger, thingID+" Disconnected");
	}

	@Override
	public void OnDisconnecting(String thingID) {
		Utils.logInfo(logger, thingID+" Disconnecting");
	}

	/**
	 * Only the thing ID and the event name are written; the message argument is not.
	 */
	@Override
	public void OnGatewayDisabled(String message,String thingID) {
		Utils.logInfo(logger, thingID+" Gateway Disabled");
	}

	/**
	 * Logged at info level with the thing ID only; the exception's details are not written.
	 */
	@Override
	public void OnError(Exception exception,String thingID) {
		Utils.logInfo(logger, thingID+" Error");
	}

}
