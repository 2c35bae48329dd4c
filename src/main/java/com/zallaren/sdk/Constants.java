/*
 * Shared constants for the SDK: the MQTT topic names and prefixes IoTManager subscribes and
 * publishes on, the JSON keys used to build and read payloads, the job subtopic names, the worker
 * pool size, and the enums that type actions, properties and jobs. Nothing here holds state. The
 * values are fixed strings and numbers read by the other classes.
 */
package com.zallaren.sdk;

public class Constants {

	protected static final String SUBTOPIC = "subTopic";
	static final String toDeviceTopic = "CONNECTORTODEVICE/";
	/**
	 * Prefix of the per-thing job topic. IoTManager appends the thing ID, a slash and the account
	 * ID, so thing T1 under account A9 listens on CONNECTORTODEVICE/T1/A9.
	 */
	protected static final String CONNECTORTODEVICE_TOPIC = "CONNECTORTODEVICE/";
	/**
	 * Fixed topic that every outgoing publish uses. The thing and account are not part of it, so
	 * the topic alone does not tell which thing sent a message.
	 */
	protected static final String DEVICETOCONNECTOR_TOPIC = "DEVICETOCONNECTOR";
	/**
	 * Base of the per-account topic IoTManager subscribes to as broadcast/<accountID>. A message
	 * there reports the gateway as disabled and disconnects the thing.
	 */
	protected static final String GATEWAY_DISABLED_TOPIC = "broadcast";
	
	//Success response body constant.
	protected static final String STRING = "string";
	protected static final String NUMBER = "number";
	protected static final String BOOLEAN = "boolean";
	/**
	 * ActionInput stores the lowercase action type name, such as "file" or "number", under this
	 * key.
	 */
	protected static final String TYPE = "type";
	protected static final String VALUE = "value";
	protected static final String LABEL = "label";
	protected static final String READONLY = "readOnly";
	protected static final String THINGDATA = "thingData";
	protected static final String MINIMUM = "minimum";
	protected static final String MAXIMUM = "maximum";
	protected static final String DESCRIPTION = "description";
	protected static final String INPUTS = "inputs";

	//Common constants
	protected static final String ACCOUNT_ID = "customerId";
	protected static final String THING_ID = "thingId";
	protected static final String MODEL = "model";
	/**
	 * ActionInput puts the input's name under this key for every action type.
	 */
	protected static final String NAME = "name";
	protected static final String CONNECTOR_VERSION = "connectorVersion";
	protected static final String PROPERTIES = "properties";
	protected static final String ACTIONS = "actions";
	protected static final String DATA = "data";
	protected static final String SUREMDM_PROPERTY = "SUREMDM_PROPERTY";
	protected static final String DEVICE_NAME = "deviceName";
	protected static final String UPDATERESPONSE = "updateResponse";
	protected static final String REASON = "reason";
	
	//For job control
	protected static final int THREAD_POOL_COUNT = 50;
	protected static final String REFRESH_SUBTOPIC = "update";
	protected static final String PROPERTYJOB_SUBTOPIC = "propertyJob";
	protected static final String ACTIONJOB_SUBTOPIC = "actionJob";
	protected static final String DELETE_DEVICE_SUBTOPIC = "DeleteDevice";
	protected static final String SECRET_PASSWORD_SUBTOPIC = "secretPassword";
	protected static final String REGISTRATION_FAILED_SUBTOPIC = "registrationFailed";
	protected static final String NAME_CHANGE_SUBTOPIC = "nameChange";
	
	
	//Message 
	protected static final String PROPERTYJOBRESPONSE = "propertyJobResponse";
	protected static final String IS_SUCCESS = "isSuccess";
	protected static final String ACTIONJOBRESPONSE = "actionJobResponse";
	protected static final String DELETE_DEVICE_RESPONSE = "DeleteDeviceResponse";
	protected static final String SECRET_PASSWORD = "secretPassword";
	protected static final String NAME_CHANGE = "nameChange";
	protected static final String NAME_CHANGE_JOB_PAYLOAD = "nameChangeJobPayload";
	protected static final String NAME_CHANGE_RESPONSE = "nameChangeResponse";
	protected static final String PROPERTY_PAYLOAD = "propertyPayload";
	protected static final String JOBDETAILS = "jobDetails";
	protected static final String CUSTOMERID = "customerId";
	protected static final String GATEWAYPASSWORD = "gatewayPassword";
	
	//GetBroker URL + API 
	protected static final String URL_GETBROKER = "https://*DOMAIN*/mqttgateway/brokerurl";
	
	static final String PROPERTYJOB = "propertyJob";
	static final String ACTIONJOB = "actionJob";	
	
	/**
	 * Same separator that IoTManager places between the thing ID and the account ID in topic
	 * names.
	 */
	protected static final String IDS_SEGREGATOR = "/";
	
	protected static final int RESPONSE_STATUS_OK = 200;
	protected static final String ACTION_PAYLOAD = "actionPayload";
	/**
	 * JobResponse uses this both as the reason and as the exception message when a successful
	 * property or refresh job reports properties that Utility.compareProperties rejects.
	 */
	protected static final String PROPERTY_MISMATCH = "Failed due to property mismatch";

	/**
	 * List of action types.
	 */
	public enum ACTION_TYPE {
		/**
		 * For file type operation and expects inputs as file.
		 */
		FILE, /**
		 * For string type operation and expects inputs as
		 * String.
		 */
		STRING, /**
				 * For boolean type operation and expects inputs as
				 * boolean
				 */
		BOOLEAN, NUMBER;
	}
	
	/**
	 * list of property types
	 *
	 */
	public enum PROPERTY_TYPE {
		BOOLEAN, INTEGER, STRING; 
	}
	
	/**
	 * Every Message's JobResponse carries one of these. Only PROPERTY_JOB and REFRESH_JOB make
	 * setResponse compare the reported properties and apply them to the thing.
	 */
	protected enum JOB_TYPE {
		ACTION_JOB, PROPERTY_JOB, REFRESH_JOB, ACK_JOB, NO_ACK_JOB;
	}

	public enum SUREMDM_PROPERTY {
		IP_ADDRESS,MAC_ADDRESS,BATTERYPERCENT,AVAILABLE_PHYSICAL_MEMORY,TOTAL_PHYSICAL_MEMORY,
		AVAILABLE_STORAGE_MEMORY,TOTAL_STORAGE_MEMORY,DEVICE_TIME_ZONE,DEVICE_DATE_TIME,NOTES,NETWORKTYPE,
		LATITUDE,LONGITUDE;
	}

}
