/*
 * Abstract base for a device reported to the server: it checks its identity fields on
 * construction, collects property and action descriptors in JSON arrays, and turns them into a
 * thingData message that publishThing sends through IoTSDK.publishToThing. Each property is a JSON
 * object with label, readOnly, type and value, plus optional minimum, maximum and SUREMDM_PROPERTY
 * keys. The many add*Property helpers fix readOnly and type, then delegate to one of four
 * addProperty overloads. Incoming jobs change values through updateProperties, which matches
 * labels ignoring case, and getThingValues reads the values back for refresh replies. The account
 * ID is read from IoTSDK._serverInfo in the constructor, so server info must be set before any
 * Thing is built.
 */
package com.zallaren.sdk;

import com.zallaren.sdk.Constants.PROPERTY_TYPE;
import com.zallaren.sdk.Constants.SUREMDM_PROPERTY;
import com.zallaren.sdk.exception.InvalidConnectorVersionException;
import com.zallaren.sdk.exception.InvalidModelException;
import com.zallaren.sdk.exception.InvalidNameException;
import com.zallaren.sdk.exception.InvalidThingIDException;
import com.zallaren.sdk.interfaces.IJobCallbacks;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Thing implements IJobCallbacks {

	public String getModel() {
		return null;
	}
	
	private String thingID;
	private String accountID;
	private String model;
	private String name;
	private String connectorVersion;
	/**
	 * thingInfo and thingData are reused across getThingsInfo calls; each call overwrites their
	 * keys instead of building new objects.
	 */
	private JSONObject thingInfo = new JSONObject();
	private JSONObject thingData = new JSONObject();
	private JSONArray properties = new JSONArray();
	private JSONArray actions = new JSONArray();
	/**
	 * Defaults to this instance. The handlers in MessageProcessor call the On*Job methods on the
	 * object that IoTSDK.getThing returns, not through this field.
	 */
	private IJobCallbacks jobCallback;

	/**
	 * The four arguments must each be non-null and non-empty. They are checked in the order
	 * thingID, model, name, connectorVersion, and the first failure throws its own exception type.
	 * A whitespace-only value such as " " passes.
	 */
	public Thing(String thingID, String name, String model, String connectorVersion)
			throws InvalidThingIDException, InvalidModelException, InvalidNameException,
			InvalidConnectorVersionException {
		if (thingID == null || thingID.length() == 0) {
			throw new InvalidThingIDException("Invalid values found for ThingID.");
		}

		if (model == null || model.length() == 0) {
			throw new InvalidModelException("Invalid values found for Model.");
		}

		if (name == null || name.length() == 0) {
			throw new InvalidNameException("Invalid values found for Name.");
		}

		if (connectorVersion == null || connectorVersion.length() == 0) {
			throw new InvalidConnectorVersionException("Invalid values found for Connector version.");
		}

		
		this.thingID = thingID;
		// Read only once, here, so a later change to the server's account ID does not reach this
		// thing.
		this.accountID = IoTSDK._serverInfo.getAccountID();
		this.model = model;
		this.name = name;
		this.connectorVersion = connectorVersion;
		this.jobCallback = this;
	}
	
	protected void setThingID(String data) {
		this.thingID = data;
	}

	public String getAccountID() {
		return this.accountID;
	}

	public void setModel(String data) {
		this.model = data;
	}

	public void setName(String data) {
		this.name = data;
	}

	public void setConnectorVersion(String data) {
		this.connectorVersion = data;
	}

	public IJobCallbacks getJobCallback() {
		return this.jobCallback;
	}

	public void setJobCallback(IJobCallbacks jobCallback) {
		this.jobCallback = jobCallback;
	}

	/**
	 * Any type other than STRING, BOOLEAN or INTEGER leaves the type key out. A duplicate label is
	 * appended rather than replacing the old one, so getProperty(String) and updatePropertyValue
	 * only ever find the first match.
	 */
	public void addProperty(String label, boolean isReadOnly, PROPERTY_TYPE type, Object value) {
		JSONObject propertyObject = new JSONObject();
		propertyObject.put("label", label);
		propertyObject.put("readOnly", isReadOnly);
		if (type == PROPERTY_TYPE.STRING) {
			propertyObject.put("type", "string");
		} else if (type == PROPERTY_TYPE.BOOLEAN) {
			propertyObject.put("type", "boolean");
		} else if (type == PROPERTY_TYPE.INTEGER) {
			propertyObject.put("type", "number");
		}

		propertyObject.put("value", value);

		this.properties.put(propertyObject);
	}
	
	public void addProperty(String label, boolean isReadOnly, PROPERTY_TYPE type, Object value, SUREMDM_PROPERTY suremdmProperty) {
		JSONObject propertyObject = new JSONObject();
		propertyObject.put("label", label);
		propertyObject.put("readOnly", isReadOnly);
		if (type == PROPERTY_TYPE.STRING) {
			propertyObject.put("type", "string");
		} else if (type == PROPERTY_TYPE.BOOLEAN) {
			propertyObject.put("type", "boolean");
		} else if (type == PROPERTY_TYPE.INTEGER) {
			propertyObject.put("type", "number");
		}
		propertyObject.put("value", value);
		propertyObject.put("SUREMDM_PROPERTY", suremdmProperty);
		this.properties.put(propertyObject);
	}
	

	/**
	 * minimum and maximum are only recorded as descriptors. The value is not checked against them,
	 * so a value of 150 with range 0..100 is stored as given.
	 */
	public void addProperty(String label, boolean isReadOnly, PROPERTY_TYPE type, Object value, int minimum,
			int maximum) {
		JSONObject propertyObject = new JSONObject();
		propertyObject.put("label", label);
		propertyObject.put("readOnly", isReadOnly);
		if (type == PROPERTY_TYPE.STRING) {
			propertyObject.put("type", "string");
		} else if (type == PROPERTY_TYPE.BOOLEAN) {
			propertyObject.put("type", "boolean");
		} else if (type == PROPERTY_TYPE.INTEGER) {
			propertyObject.put("type", "number");
		}

		propertyObject.put("minimum", minimum);
		propertyObject.put("maximum", maximum);
		propertyObject.put("value", value);

		this.properties.put(propertyObject);
	}
	
	public void addProperty(String label, boolean isReadOnly, PROPERTY_TYPE type, Object value, int minimum,
			int maximum, SUREMDM_PROPERTY suremdmProperty) {
		JSONObject propertyObject = new JSONObject();
		propertyObject.put("label", label);
		propertyObject.put("readOnly", isReadOnly);
		if (type == PROPERTY_TYPE.STRING) {
			propertyObject.put("type", "string");
		} else if (type == PROPERTY_TYPE.BOOLEAN) {
			propertyObject.put("type", "boolean");
		} else if (type == PROPERTY_TYPE.INTEGER) {
			propertyObject.put("type", "number");
		}

		propertyObject.put("minimum", minimum);
		propertyObject.put("maximum", maximum);
		propertyObject.put("value", value);
		propertyObject.put("SUREMDM_PROPERTY", suremdmProperty);
		this.properties.put(propertyObject);
	}

	public JSONObject getProperty(int index) {
		// A null or out-of-range entry gives an empty object instead of an exception; for example,
		// index 5 with three properties returns {}.
		return this.properties.isNull(index) ? new JSONObject() : this.properties.getJSONObject(index);
	}

	/**
	 * Returns the stored object itself for the first label that matches ignoring case, so edits to
	 * the result change the property. No match, or a null label, returns a new empty object.
	 */
	public JSONObject getProperty(String label) {
		for (int i = 0; i < this.properties.length(); i++) {
			if (label != null && label.equalsIgnoreCase(this.properties.getJSONObject(i).optString("label"))) {
				return this.properties.getJSONObject(i);
			}
		}

		return new JSONObject();
	}

	public void addAction(String label, String description, ActionInput input) {
		JSONObject actionObject = new JSONObject();
		actionObject.put("label", label);
		actionObject.put("description", description);
		// A single input is wrapped in a one-element array through getInput().
		actionObject.put("inputs", new JSONArray().put(input.getInput()));

		this.actions.put(actionObject);
	}

	public void addAction(String label, String description, ActionInput[] inputs) {
		JSONObject actionObject = new JSONObject();
		actionObject.put("label", label);
		actionObject.put("description", description);
		actionObject.put("inputs", new JSONArray(Arrays.stream(inputs).map(ActionInput::getInput).toArray()));

		this.actions.put(actionObject);
	}

	@Override
	public String toString() {
		return this.getThingsInfo();
	}

	/**
	 * Rewrites every key from the current fields on each call and returns the whole wrapper as
	 * text, for example {subTopic:"thingData", data:{thingId, customerId, model, name,
	 * connectorVersion, properties, actions}}. toString returns the same text, which is what
	 * publishThing sends.
	 */
	public String getThingsInfo() {
		
		this.thingData.put("thingId", this.thingID);
		this.thingData.put("customerId", this.accountID);
		this.thingData.put("model", this.model);
		this.thingData.put("name", this.name);
		this.thingData.put("connectorVersion", this.connectorVersion);
		this.thingData.put("properties", this.properties);
		this.thingData.put("actions", this.actions);
		
		this.thingInfo.put("subTopic", "thingData");
		this.thingInfo.put("data", this.thingData);
		return this.thingInfo.toString();
	}

	
	/**
	 * Builds a flat object that maps each formatted label to its value, using Utility.formatName
	 * on every label. If two labels format to the same key, the later one overwrites the earlier.
	 */
	public JSONObject getThingValues() {
		JSONObject propValues = new JSONObject();
		JSONObject property = null;
		for (int i = 0; i < this.properties.length(); i++)
		{
			property  = this.properties.getJSONObject(i);
				propValues.put(Utility.formatName( property.getString("label")), property.opt("value"));
		}
		
		return propValues;
		
	}

	/**
	 * Changes only the first property whose label matches ignoring case. An unknown name is
	 * ignored without any error.
	 */
	public void updatePropertyValue(String prop, Object propValue) {
		JSONObject property = null;
		for (int i = 0; i < this.properties.length(); i++) {
			property = this.properties.getJSONObject(i);
			if (property.getString("label").equalsIgnoreCase(prop)) {
				property.put("value", propValue);
				this.properties.put(i, property);
				break;
			}
		}
	}

	public void publishThing() throws Exception {
		  IoTSDK.publishToThing(this.thingID, this.toString(), this.accountID);
	}

	/**
	 * Builds the same DeleteDeviceResponse payload that MessageProcessor.doProcessDeleteJob sends,
	 * with customerId and thingId, and publishes it directly.
	 */
	public void deleteThing() throws Exception {
	     JSONObject accountInfo = new JSONObject();
	     accountInfo.put("customerId", this.accountID);
	     accountInfo.put("thingId", this.thingID);
	     
	     JSONObject jsonObject = new JSONObject();
	     jsonObject.put("subTopic", "DeleteDeviceResponse" );
	     jsonObject.put("data", accountInfo);
	    
        IoTSDK.publishToThing(this.thingID, jsonObject.toString(), this.accountID);
	}

	/**
	 * These convenience overloads fix readOnly and type and pass the value on unchecked, so a
	 * non-numeric value under an integer property is stored as given.
	 */
	public void addStringProperty(String name, Object value) {
		addProperty(name, false, PROPERTY_TYPE.STRING, value);
	}

	public void addStringReadOnlyProperty(String name, Object value) {
		addProperty(name, true, PROPERTY_TYPE.STRING, value);
	}

	public void addBooleanProperty(String name, Object value) {
		addProperty(name, false, PROPERTY_TYPE.BOOLEAN, value);
	}

	public void addBooleanReadOnlyProperty(String name, Object value) {
		addProperty(name, true, PROPERTY_TYPE.BOOLEAN, value);
	}

	public void addIntegerProperty(String name, Object value) {
		addProperty(name, false, PROPERTY_TYPE.INTEGER, value);
	}

	public void addIntegerProperty(String name, Object value, int minValue, int maxValue) {
		addProperty(name, false, PROPERTY_TYPE.INTEGER, value, minValue, maxValue);
	}

	public void addIntegerReadOnlyProperty(String name, Object value) {
		addProperty(name, true, PROPERTY_TYPE.INTEGER, value);
	}

	public void addIntegerReadOnlyProperty(String name, Object value, int minValue, int maxValue) {
		addProperty(name, true, PROPERTY_TYPE.INTEGER, value, minValue, maxValue);
	}

	/**
	 * These variants also record the SUREMDM_PROPERTY key by calling the addProperty overloads
	 * that store it.
	 */
	public void addStringProperty(String name, Object value, SUREMDM_PROPERTY suremdmProperty) {
		addProperty(name, false, PROPERTY_TYPE.STRING, value, suremdmProperty);
	}

	public void addStringReadOnlyProperty(String name, Object value, SUREMDM_PROPERTY suremdmProperty) {
		addProperty(name, true, PROPERTY_TYPE.STRING, value, suremdmProperty);
	}

	public void addBooleanProperty(String name, Object value, SUREMDM_PROPERTY suremdmProperty) {
		addProperty(name, false, PROPERTY_TYPE.BOOLEAN, value, suremdmProperty);
	}

	public void addBooleanReadOnlyProperty(String name, Object value, SUREMDM_PROPERTY suremdmProperty) {
		addProperty(name, true, PROPERTY_TYPE.BOOLEAN, value, suremdmProperty);
	}

	public void addIntegerProperty(String name, Object value, SUREMDM_PROPERTY suremdmProperty) {
		addProperty(name, false, PROPERTY_TYPE.INTEGER, value, suremdmProperty);
	}

	public void addIntegerProperty(String name, Object value, int minValue, int maxValue,
			SUREMDM_PROPERTY suremdmProperty) {
		addProperty(name, false, PROPERTY_TYPE.INTEGER, value, minValue, maxValue, suremdmProperty);
	}

	public void addIntegerReadOnlyProperty(String name, Object value, SUREMDM_PROPERTY suremdmProperty) {
		addProperty(name, true, PROPERTY_TYPE.INTEGER, value, suremdmProperty);
	}

	public void addIntegerReadOnlyProperty(String name, Object value, int minValue, int maxValue,
			SUREMDM_PROPERTY suremdmProperty) {
		addProperty(name, true, PROPERTY_TYPE.INTEGER, value, minValue, maxValue, suremdmProperty);
	}
	
	/**
	 * Passes each key of the incoming object as a label to updatePropertyValue, so keys must match
	 * labels ignoring case. A key taken from getThingValues output matches only when formatName
	 * leaves that label unchanged.
	 */
	public void updateProperties(JSONObject updatedProperties) {
		for (String keyStr: updatedProperties.keySet()) {
			updatePropertyValue(keyStr, updatedProperties.get(keyStr));
	    }
	}
}
