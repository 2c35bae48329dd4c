package com.zallaren.sdk;

import com.zallaren.sdk.interfaces.IMQTTCallbacks;

/**
 * MQTT Callbacks is an abstract class having abstract methods. It is used to create callbacks for the MQTT.
 */
public abstract class MQTTCallbacks implements IMQTTCallbacks {

}
