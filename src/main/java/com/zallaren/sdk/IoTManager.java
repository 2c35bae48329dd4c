/*
 * Keeps one MQTT 5 connection per registered thing. createClient builds a HiveMQ client from the
 * SDK-wide server info, connects it, then subscribes to the thing's job topic and to the account's
 * broadcast topic. Job payloads are decoded as UTF-8 and passed to MessageProcessor on one pool. A
 * broadcast message reports the gateway as disabled and disconnects the thing on a second pool.
 * Outgoing data goes through publish, and every outcome is reported through the IMQTTCallbacks
 * given to createClient.
 */
package com.zallaren.sdk;

import com.zallaren.sdk.exception.ClientNotConnectedException;
import com.zallaren.sdk.interfaces.IMQTTCallbacks;
import com.zallaren.sdk.logger.Log;
import com.hivemq.client.mqtt.mqtt5.Mqtt5Client;
import com.hivemq.client.mqtt.mqtt5.Mqtt5ClientBuilder;
import com.hivemq.client.mqtt.mqtt5.lifecycle.Mqtt5ClientConnectedContext;
import com.hivemq.client.mqtt.mqtt5.lifecycle.Mqtt5ClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttDisconnectSource;
import com.hivemq.client.util.TypeSwitch;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * IoTManager handles connection and subscription to the MQTT broker for publishing and receiving messages.
 */
public class IoTManager {
	
	/**
	 * Set by connect and cleared to null by disconnect. IoTSDK.publishToThing reads it directly to
	 * check the connection state.
	 */
	protected Mqtt5Client client;
	/**
	 * Shut down by disconnect, after which this manager cannot run any more job messages.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(Constants.THREAD_POOL_COUNT);
	private ExecutorService gatewayDisableExecutor = Executors.newFixedThreadPool(Constants.THREAD_POOL_COUNT);
	private IMQTTCallbacks mqttCallbacks ; 
	
	/**
	 * Method to create Client and connect it.
	 * @param thing - object of the thing
	 * @param mqtt - IMQTTCallbacks to initialize callbacks
	 * @throws Exception when some error happens
	 */
	protected void createClient(Thing thing, IMQTTCallbacks mqtt) throws Exception{
		// Stored before connecting, because the connected and disconnected listeners and connect's
		// error path all call it.
		mqttCallbacks = mqtt;	
		// _serverInfo is static, shared by all managers and set by IoTSDK.initializeSDK.
		if(IoTSDK._serverInfo != null) {
			connect(IoTSDK._serverInfo,  thing);
		} else {
			throw new ClientNotConnectedException("Thing client is missing, please initialize sdk again!");
		}
	}

	private void connect(ServerInfoModel serverInfo, Thing thing){
		try {
			 // The identifier joins the thing ID and the account ID with a comma, for example
			 // T1,A9, so each thing of an account connects under its own client ID.
			 Mqtt5ClientBuilder builder = Mqtt5Client.builder()
					 .identifier(thing.getThingID() + "," +  serverInfo.getAccountID())
					 .serverHost(serverInfo.getURL())
					 .serverPort(serverInfo.getPort())
					 .addDisconnectedListener(context -> 					
					 TypeSwitch.when(context)
							 .is(Mqtt5ClientDisconnectedContext.class, (cxt) -> 
							 disconnectCallback(cxt, thing.getThingID(), serverInfo.getAccountID(), serverInfo.getPassword())))
	                 //Connected Listener
					 .addConnectedListener(context -> {
						 
					 TypeSwitch.when(context)
							 .is(Mqtt5ClientConnectedContext.class, (cxt) -> 
							 connectCallback(serverInfo, thing));
					 });
			 //Use TLS only when the server requires it.
			 if(serverInfo.isTLSEnable()) {
				 client = builder.sslWithDefaultConfig()
				 .build();
			 } else {
				 client = builder.build();
			 }
			 
			 // Blocking connect that logs in with the account ID and the gateway password. It
			 // returns only once the broker has answered, so subscribe runs on a connected client.
			 client.toBlocking()
			 .connectWith()
			 .simpleAuth()
			 .username(serverInfo.getAccountID())
			 .password(serverInfo.getPassword().getBytes())
			 .applySimpleAuth()
			 .cleanStart(false)
			 .send();
	
			subscribe(thing.getThingID(),serverInfo.getAccountID());
		} catch (Exception e) {
			Log.logError(e);
			mqttCallbacks.OnError(e, thing.getThingID());
			// registerThing keeps no manager whose connect failed, so a later registration connects anew
			throw e;
		}
	}

	/**
	 * Reports every disconnect first. For a lost connection it then sets up a reconnect with the
	 * same credentials.
	 */
	private void disconnectCallback(Mqtt5ClientDisconnectedContext cxt, String thingID, String accountID, String password) {
		try {
			mqttCallbacks.OnDisconnected(thingID);
			// disconnect() ends the client on purpose; only a lost connection is reconnected
			if (cxt.getSource() == MqttDisconnectSource.USER) return;
			System.out.println("Reconnecting...!");
			  // The reconnector only schedules the attempt: the client reconnects after this
			  // listener returns and after the 10-second delay, and the connected listener then
			  // fires again.
			  cxt.getReconnector()
			  .connectWith()
			  .simpleAuth()
			  .username(accountID)
			  .password(password.getBytes())
			  .applySimpleAuth()
			  .applyConnect()
			  .reconnect(true)
			  .delay(10, TimeUnit.SECONDS);
			System.out.println("Reconnected");
			Log.logInfo("Reconnecting...");
		} catch (Exception e) {
			Log.logError(e);
			mqttCallbacks.OnError(e, thingID);
		}
	}
       
	/**
	 * Runs on the first connect and on each reconnect, calling thing.publishThing every time the
	 * client is still connected.
	 */
	private void connectCallback(ServerInfoModel serverInfo, Thing thing){
			try {
			if (client.getState().isConnected()) {
				thing.publishThing();
				mqttCallbacks.OnConnected(thing.getThingID());
			}
			} catch (Exception e) {
				Log.logError(e);
				mqttCallbacks.OnError(e, thing.getThingID());
			}
	}
	
	/**
	 * Both send() calls return futures that are not awaited, so the code continues without waiting
	 * for the broker to acknowledge the subscriptions.
	 */
	private void subscribe(String thingID, String accountID) {
		try {
		    client.toAsync()
		            .subscribeWith()
		            .topicFilter(Constants.CONNECTORTODEVICE_TOPIC + thingID + "/" + accountID)
		            .callback(publish -> {
		                String str = new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8);
		                Log.logInfo("Received message on topic " + publish.getTopic() + ": " + str);
		                // Processing is moved off the delivery thread, so a slow job does not hold
		                // up later messages.
		                executor.submit(() -> {
		                	try {
		                		MessageProcessor.processMessage(str, thingID, accountID); 
		                	} catch (Exception e) {
		                		Log.logError(e);
		                	}
		                });
		            })
		            .send();
		    client.toAsync()
            .subscribeWith()
            .topicFilter(Constants.GATEWAY_DISABLED_TOPIC + "/" + accountID)
            .callback(publish -> {
                String str = new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8);
                Log.logInfo("Received message on topic " + publish.getTopic() + ": " + str);
                mqttCallbacks.OnGatewayDisabled(str, thingID);
                // The blocking disconnect runs on its own pool rather than on the thread that
                // delivered the broadcast message.
                gatewayDisableExecutor.submit(()->{
                		disconnect(thingID);
                });
            })
            .send();
		    
            Log.logInfo("Started subscribing on " + Constants.CONNECTORTODEVICE_TOPIC + thingID + "/" + accountID);
            mqttCallbacks.OnConnected(thingID);
		} catch (Exception e) {
			Log.logError(e);
			mqttCallbacks.OnError(e, thingID);
		}
	}

	
	/**
	 * For publishing the data into broker.
	 * @param thingID - ID of the thing to which message need to be sent
	 * @param data - data that will be sent
	 * @param accountID - AccountID of the user
	 */
	protected void publish(String thingID, String data, String accountID) {
		try {
			// Failures go to OnError instead of the caller, so IoTSDK.publishToThing returns
			// normally even when sending fails.
			client.toBlocking()
			.publishWith()
			.topic(Constants.DEVICETOCONNECTOR_TOPIC)
			.payload(data.getBytes()).send();
			Log.logInfo("Payload sent for :" + thingID + "/" + accountID);
			Log.logDebug("Payload :" + data);
		} catch (Exception e) {
			Log.logError(e);
			mqttCallbacks.OnError(e, thingID);
		}
	}
	
	/**
	 * The blocking disconnect fires disconnectCallback with source USER, so no reconnect is
	 * scheduled. Removing the map entry lets a later registerThing build a fresh manager, since
	 * both pools end here.
	 */
	public boolean disconnect(String thingID) {
		try {
			mqttCallbacks.OnDisconnecting(thingID);
			Log.logInfo("Disconnecting..");
			if(client != null) {
				client.toBlocking().disconnect();
				// Null lets a second call skip the broker disconnect.
				client = null;
			}
			Log.logInfo("Disconnected...");
			IoTSDK.listOfIoTManager.remove(thingID);
			executor.shutdown();
			gatewayDisableExecutor.shutdown();
			mqttCallbacks.OnDisconnected(thingID);
			return true;
		} catch (Exception e) {
            System.out.println(e);
			mqttCallbacks.OnError(e, thingID);
        	return false;
        	}
		}
}
