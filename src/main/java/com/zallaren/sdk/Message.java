package com.zallaren.sdk;

import org.json.JSONObject;

/**
 * Message is a POJO class.
 */
public class Message {
	//payload in the message
	public JSONObject Data;
	//accountID to identifier the thing belongs to account
	public String AccountID;
	//each message is mapped to a thingID
	public String ThingID;
	//reference for job on a response
	public JobResponse JobResponse; 
	
	protected Message(JSONObject data, String accountID, String thingID, Constants.JOB_TYPE jType) {
		this.Data = data;
		this.AccountID = accountID;
		this.ThingID = thingID;
		this.JobResponse = new JobResponse(thingID, jType);
	}
	
	/**
	 * Generate message object.
	 * @param data - payload
	 * @param accountID - accountID of the thing
	 * @param thingID - thingID of the thing
	 * @param jType - type of the job
	 * @return Message
	 */
	public static Message getMessage(JSONObject data, String accountID, String thingID, Constants.JOB_TYPE jType) {
		return new Message(data, accountID, thingID, jType);
	}

	@Override
	public String toString() {
		return "Message [Data=" + Data + ", AccountID=" + AccountID + ", ThingID=" + ThingID + ", JobResponse="
				+ JobResponse + "]";
	}

	public JobResponse getJobResponse() {
		return JobResponse;
	}

	public void setJobResponse(JobResponse jobResponse) {
		JobResponse = jobResponse;
	}
}
