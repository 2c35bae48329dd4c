/*
 * Notifications for the connection lifecycle: connected, disconnecting, disconnected, gateway
 * disabled with a default cloud path, and errors tagged with a topic.
 */
package com.zallaren.sdk.interfaces;

public interface IMQTTCallbacks {
	
	public void OnConnected(String serverURI);
	
	public void OnDisconnected(String reason);
	
	public void OnDisconnecting(String reason);
	
	public void OnGatewayDisabled(String reason, String defaultCloudPath);
	
	public void OnError(Exception ex,String topic);

}
