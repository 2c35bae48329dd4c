package com.zallaren.sdk;

import com.zallaren.sdk.exception.ClientNotConnectedException;
import com.zallaren.sdk.exception.InvalidCredentialsException;
import com.zallaren.sdk.exception.InvalidServerPathException;
import com.zallaren.sdk.logger.Log;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry point for using the sdk: initializes server information and registers things.
 */
public class IoTSDK {
	private static ConcurrentHashMap<String, Thing> listOfThings = new ConcurrentHashMap<String, Thing>();
	protected static ConcurrentHashMap<String, IoTManager> listOfIoTManager = new ConcurrentHashMap<String, IoTManager>();
	protected static ServerInfoModel _serverInfo = null;
	private static Logger logger;
	private static String sdkVersion = "0.0.0";
	public static String broker;
	private static Log logThread;

	private IoTSDK() {
	}

	private IoTSDK(ServerInfoModel serverInfo) {
		_serverInfo = serverInfo;
	}

	/**
	 * Starts the Log thread that writes the sdk's queued log lines, once for the process.
	 */
	private static synchronized void startLog() {
		if (logThread == null) {
			logThread = new Log();
			logThread.setDaemon(true);
			logThread.start();
		}
	}

	protected static Thing getThing(String thingID) {
		// Check for thing in listofThings
		if (listOfThings.containsKey(thingID)) {
			return listOfThings.get(thingID);
		} else {
			return null;
		}
	}

	protected static void publishToThing(String thingID, String data, String accountID) throws ClientNotConnectedException {
		if(listOfIoTManager.containsKey(thingID)) {
			IoTManager manager = listOfIoTManager.get(thingID);
			Mqtt5Client mqttClient = manager.client;
			if (mqttClient.getState().isConnected()) {
		        manager.publish(thingID,  data, accountID);
		    } else {
		      throw new ClientNotConnectedException("Client is not initialized or connected!");
		    }
		} else {
			throw new ClientNotConnectedException("Thing is not registred!");
		}
	}

	/**
	 * To register the Things for creating client, subscriber, publisher.
	 *
	 * @param thing - thing that needs to be registered.
	 * @param callbacks - sdk callback
	 * @throws Exception is generated when unable to create client
	 */
	public void registerThing(Thing thing, MQTTCallbacks callbacks) throws Exception {
		if (!listOfIoTManager.containsKey(thing.getThingID())) {
			IoTManager iot = new IoTManager();
			iot.createClient(thing, callbacks);
			listOfIoTManager.put(thing.getThingID(), iot);
		}
		listOfThings.put(thing.getThingID(), thing);
		thing.publishThing();
	}

	/**
	 * To get sdk version.
	 *
	 * @return sdk version
	 */
	public String getSDKVersion() {
		return sdkVersion;
	}

	/**
	 * Initialize SDK using the broker details fetched from the server.
	 * 
	 * @param serverpath - for getting broker URL details from the server
	 * @param customerID - customerID is the account ID of User
	 * @param password   - password is the gateway password
	 * @return Instance of the IoTSDK
	 * @throws Exception is raised when unable to initialize IOTSDK
	 */
	public static IoTSDK initializeSDK(String serverpath, String customerID, String password) throws Exception {
		try {
			logger = LogManager.getLogger(IoTSDK.class);
			startLog();
			Thread.sleep(1);
		} catch (Exception e) {
			logger.error("Error in main. ", e);
		}
		ServerInfoModel serverCred = getServerCred(serverpath, customerID, password);
		if (serverCred == null || !serverCred.isServerInfoCorrect()) {
			return null;
		}

		_serverInfo = serverCred;
		return new IoTSDK(serverCred);
	}

	/**
	 *Initialize SDK.
	 * @param serverCredential  - It is object of ServerInfoModel that contain server information
	 * @return Instance of the IoTSDK
	 * @throws Exception is raised when unable to initialize IOTSDK
	 */
	public static IoTSDK initializeSDK(ServerInfoModel serverCredential) throws Exception {
		try {
			logger = LogManager.getLogger(IoTSDK.class);
			startLog();
			Thread.sleep(1);
		} catch (Exception e) {
			logger.error("Error in main. ", e);
		}

		if (serverCredential == null || !serverCredential.isServerInfoCorrect()) {
			return null;
		}
		_serverInfo = serverCredential;
		return new IoTSDK(serverCredential);
	}
	
	/**
	 * Function to fetch the broker details and build the server information.
	 * 
	 * @param serverpath - Server path is the domain name of the server
	 * @param customerID - customerID is the account ID of User
	 * @param password - password is the gateway password
	 * @return server information, marked correct when the broker details were parsed
	 * @throws Exception if the server path or the credentials are invalid
	 */
	private static ServerInfoModel getServerCred(String serverpath, String customerID, String password)
			throws Exception {
		ServerInfoModel serverCred = new ServerInfoModel();
		String result = Utility.getBroker(serverpath, customerID, password);
		if (result == null) {
			// Broker details could not be fetched.
			throw new InvalidServerPathException("Invalid serverpath!");
		} else {
			if (!result.contains(":")) {
				// invalid params
				throw new InvalidCredentialsException(result);
			}
			String[] payload = result.split(":");
			// trying to creating server credential using response
			if (payload.length >= 3) {
				broker = result;
				boolean isTLSEnable = Boolean.parseBoolean(payload[0].replace("\"", ""));
				String brokerUrl = payload[1];
				int port = Integer.parseInt(payload[2].replace("\"", ""));
				serverCred.setTLSEnable(isTLSEnable);
				serverCred.setURL(brokerUrl);
				serverCred.setPort(port);
				serverCred.setServerInfoCorrect(true);
				serverCred.setAccountID(customerID);
				serverCred.setPassword(password);
				serverCred.setServerPath(serverpath);
				// return server info object after setting attributes
				return serverCred;
			}
		}
		return serverCred;
	}

	
	/**
	 * To disconnect the given thing from the broker.
	 * 
	 * @param thingId - ID of the thing to disconnect
	 * @return boolean isDisconnected
	 */
	public static boolean disconnect(String thingId) {
		try {
			if (!listOfIoTManager.containsKey(thingId)) {
				return false;
			}else {
							IoTManager manager = listOfIoTManager.get(thingId);
							if(manager != null ) {
								return manager.disconnect(thingId);
							} else {
								return false;
							}
				}	
	        	
		} catch (Exception e) {
            logger.error(e);
        	return false;
        	}
		}
	}
