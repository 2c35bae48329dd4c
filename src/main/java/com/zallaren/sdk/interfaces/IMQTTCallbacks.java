/*
 * Notifications for the connection lifecycle of one thing: connected, disconnecting, disconnected,
 * gateway disabled with the broadcast message, and errors. Each names the thing's ID.
 */
package com.zallaren.sdk.interfaces;

public interface IMQTTCallbacks {
	
	public void OnConnected(String thingID);
	
	public void OnDisconnected(String thingID);
	
	public void OnDisconnecting(String thingID);
	
	public void OnGatewayDisabled(String message, String thingID);
	
	public void OnError(Exception ex,String thingID);

}
