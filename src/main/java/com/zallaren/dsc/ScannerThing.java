/*
 * Represents one discovered scanner as a platform thing, built from a JSON object of scanner
 * fields such as SerialNumber and TopModelNumber. The constructor registers seven read-only
 * properties from that object, updateData swaps in a newer object, and a later refresh job copies
 * the newer values into the properties and returns them. The thing ID and model are always read
 * from the current JSON, while the display name comes from a stored name or a fixed prefix plus
 * the model, and a name job can replace it. Enrollment, delete and name jobs save their results
 * through DBHelper, and a registration failure removes the serial from
 * ScannerDiscoveryThread.scannersRegistered.
 */
package com.zallaren.dsc;

import com.zallaren.sdk.IoTSDK;
import com.zallaren.sdk.JobResponse;
import com.zallaren.sdk.Message;
import com.zallaren.sdk.Thing;
import com.zallaren.sdk.Utility;
import com.zallaren.sdk.exception.InvalidConnectorVersionException;
import com.zallaren.sdk.exception.InvalidModelException;
import com.zallaren.sdk.exception.InvalidNameException;
import com.zallaren.sdk.exception.InvalidThingIDException;
import com.zallaren.sdk.exception.PropertyMismatchException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class ScannerThing extends Thing {
	/**
	 * Display name, set at construction and overwritten by name jobs; getName falls back to prefix
	 * plus model while it is null.
	 */
	String name;
	/**
	 * Latest scanner JSON; the getters and refresh read from it on every call, so it must keep the
	 * SerialNumber and TopModelNumber keys.
	 */
	JSONObject thingData;
	static Logger logger = LogManager.getLogger(ScannerDiscoveryThread.class);
	public ScannerThing( JSONObject data) throws InvalidThingIDException, InvalidModelException, InvalidNameException, InvalidConnectorVersionException
	{
		// The name is looked up before the body runs, so a name stored earlier for this serial
		// takes precedence over the default; a missing SerialNumber or TopModelNumber key throws
		// here, outside the try, and escapes the constructor.
		super(data.getString("SerialNumber"), Utils.getName(data.getString("SerialNumber"), data.getString("TopModelNumber")), data.getString("TopModelNumber"), Constants.CONNECTORVERSION);
		// A missing property key or a bad integer string stops the remaining properties from being
		// added, but the exception is only logged and the object is still created with thingData
		// set.
		try {
			this.thingData = data;
			this.name = Utils.getName(data.getString("SerialNumber"), data.getString("TopModelNumber"));
			this.addStringReadOnlyProperty("Application ROM",data.getString("ApplicationROM"));
			// Integer properties are handed over as the raw strings from the parsed scanner
			// output.
			this.addIntegerReadOnlyProperty("Scan Count",data.getString("ScanCount"));
			this.addStringReadOnlyProperty("Vendor",data.getString("Vendor"));
			this.addStringReadOnlyProperty("Interface",data.getString("Interface"));
			this.addIntegerReadOnlyProperty("Power On Hours",data.getString("PowerOnHours"));
			this.addStringReadOnlyProperty("Bootloader ROMID",data.getString("BootloaderROMID"));
			this.addIntegerReadOnlyProperty("Application Revision Level",data.getString("ApplicationRevisionLevel"));
		}
		catch(Exception e) {
			Utils.logError(logger, e);
		}
	}
	
	/**
	 * Only the stored JSON changes here; the registered property values stay old until the next
	 * refresh job runs getLatestPropertyValues.
	 */
	public void updateData(JSONObject data)
	{
		this.thingData = data;
	}
	@Override
	public void OnSecretPasswordJob(String secret, String thingID) {
		Utils.logInfo(logger, "Device Enrolled "+getName());
		
		// The enrollment secret is saved with the current broker and account ID; Utils.getPassword
		// then prefers this stored secret over the configured password.
		DBHelper.addSettings(secret, IoTSDK.broker, Settings.getAccountID());
		
	}
	@Override
	public JobResponse OnRefreshJob(Message message) {
		Utils.logInfo(logger, "Data refresh Job Received "+message.Data);
		try {
			// The response payload is the property map built from the current thingData, keyed by
			// Utility.formatName of each property label.
			message.JobResponse.setResponse(true, "", getLatestPropertyValues());
		}
		catch(PropertyMismatchException e)
		{
			logger.error(e);
			message.JobResponse.setResponse(false, "Property missmatch while processing Update job");
		}
		catch (Exception e) {
			Utils.logError(logger, e);
			message.JobResponse.setResponse(false, "Error while processing Update job");
		}
		return message.JobResponse;
	}

	@Override
	public JobResponse OnPropertyJob(JSONObject properties, String thingID, JobResponse jobResponse) {
		return jobResponse;
	}

	@Override
	public JobResponse OnActionJob(Message message) {
		return message.JobResponse;
	}

	@Override
	public JobResponse OnDeleteJob(Message message) {
		
		logger.info("Delete Job Received "+message.ThingID);
		try {
			// If marking the record deleted fails, the error is logged and the response is
			// returned without setResponse being called.
			DBHelper.markDeleted(message.ThingID);
			message.JobResponse.setResponse(true, "");			
		}
		catch (Exception e) {
			Utils.logError(logger, e);
		}
		return message.JobResponse;
	}

	@Override
	public JobResponse OnNameChangeJob(String updatedName, String thingID, JobResponse jobResponse) {
		Utils.logInfo(logger, "Name Job Received "+updatedName);
		// Both this field and the base-class name are set so getName and the platform agree.
		this.name = updatedName;
		setName(updatedName);
		
		// Saving the name lets Utils.getName return it when this scanner is constructed again.
		DBHelper.addName(thingID, updatedName);
		try {
			jobResponse.setResponse(true, "");
		}
		catch( Exception e) {
			Utils.logError(logger, e);
		}
		return jobResponse;
	}
	
	@Override
	public void OnRegistrationFailedJob(String reason, String thingID)
	{
	    try
	    {
	        Utils.logInfo(logger, "Registration failed  for" + thingID);
            // Drops this serial from the registered set held by ScannerDiscoveryThread.
            ScannerDiscoveryThread.scannersRegistered.remove(thingID);
	       
	    } catch (Exception e) {
	        Utils.logError(logger, e);
	    }
	}

	@Override
	public String getThingID() {
		// Read from thingData on each call, so updateData can change the reported ID and model.
		return thingData.getString("SerialNumber");
	}

	@Override
	public String getModel() {
		return thingData.getString("TopModelNumber");
	}

	@Override
	public String model() {
		return thingData.getString("TopModelNumber");
	}

	@Override
	public String getName() {
	    try {
            // Same prefix-plus-model format that Utils.getName uses when no stored name exists.
            if (name == null) {
                return "Datalogic " + thingData.getString("TopModelNumber");
            }
        } catch (Exception e) {
            Utils.logError(logger, e);
        }
		return name;
	}

	@Override
	public String getConnectorVersion() {
		return Constants.CONNECTORVERSION;
	}

	/**
	 * Each property is updated in the thing and then copied into the returned map; if a key is
	 * missing, the map holds only the entries before it and is still returned.
	 */
	private JSONObject getLatestPropertyValues() {
		
		JSONObject updatedproperties = new JSONObject();
		try {
			this.updatePropertyValue("Application ROM",thingData.getString("ApplicationROM"));
			updatedproperties.put(Utility.formatName("Application ROM"),thingData.getString("ApplicationROM"));
			this.updatePropertyValue("Scan Count",thingData.getString("ScanCount"));
			updatedproperties.put(Utility.formatName("Scan Count"),thingData.getString("ScanCount"));
			this.updatePropertyValue("Vendor",thingData.getString("Vendor"));
			updatedproperties.put(Utility.formatName("Vendor"),thingData.getString("Vendor"));
			this.updatePropertyValue("Interface",thingData.getString("Interface"));
			updatedproperties.put(Utility.formatName("Interface"),thingData.getString("Interface"));
			this.updatePropertyValue("Power On Hours",thingData.getString("PowerOnHours"));
			updatedproperties.put(Utility.formatName("Power On Hours"),thingData.getString("PowerOnHours"));
			this.updatePropertyValue("Bootloader ROMID",thingData.getString("BootloaderROMID"));
			updatedproperties.put(Utility.formatName("Bootloader ROMID"),thingData.getString("BootloaderROMID"));
			this.updatePropertyValue("Application Revision Level",thingData.getString("ApplicationRevisionLevel"));
			updatedproperties.put(Utility.formatName("Application Revision Level"),thingData.getString("ApplicationRevisionLevel"));
			
		}
		catch (Exception e) {
			Utils.logError(logger, e);
		}
		
		return updatedproperties;
	}
}
