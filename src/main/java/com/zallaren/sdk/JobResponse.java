package com.zallaren.sdk;

import com.zallaren.sdk.exception.PropertyMismatchException;

import org.json.JSONObject;

public class JobResponse {

	private boolean success = false;
	private String reason = "";
	private JSONObject properties = null;
	private String thingID;
	private Constants.JOB_TYPE jobType;
	
	JobResponse(String thingID, Constants.JOB_TYPE jType) {
		setThingID(thingID);
		jobType = jType;
	}
	
	protected void setThingID(String id) {
		thingID = id;
	}
	
	/**
	 * Responsible to set the details of the response.
	 * 
	 * @param success given by the device
	 * @param reason 
	 * @param properties 
	 * @throws PropertyMismatchException 
	 */
	public void setResponse(boolean success, String reason, JSONObject properties) throws PropertyMismatchException {
		this.success = success;
		this.reason = reason;
		this.properties = properties;
		//Check properties need to update it directly.
		if((jobType == Constants.JOB_TYPE.PROPERTY_JOB || jobType ==Constants.JOB_TYPE.REFRESH_JOB) && success && properties != null) {
			if(!Utility.compareProperties(thingID, properties)) {
				this.success = false;
				this.reason = Constants.PROPERTY_MISMATCH;
				throw new PropertyMismatchException(Constants.PROPERTY_MISMATCH);
			} else {
					Thing t = IoTSDK.getThing(thingID);
					t.updateProperties(properties);
			}
		}
	}
	
	/**
	 * Responsible to set the details of the response.
	 * 
	 * @param success given by the device
	 * @param reason 
	 */
	public void setResponse(boolean success, String reason) {
		this.success = success;
		this.reason = reason;
	}
	
	/**
	 * Responsible to return the status of job completed.
	 * 
	 * @return success/ failure
	 */
	public boolean isSuccess() {
		return success;
	}
	
	/**
	 * Responsible to return reason for job failure.
	 * 
	 * @return returns reason
	 */
	public String getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "JobResponse [success=" + success + ", reason=" + reason + "]";
	}
	
}
