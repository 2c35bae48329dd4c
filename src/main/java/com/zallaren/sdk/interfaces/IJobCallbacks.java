/*
 * Callbacks an application implements for one thing. The property, action, refresh, rename and
 * delete job handlers each return a JobResponse. Registration-failure and secret-password
 * notifications return nothing. Getters report the thing's ID, model, name and connector version.
 */
package com.zallaren.sdk.interfaces;

import com.zallaren.sdk.JobResponse;
import com.zallaren.sdk.Message;

import org.json.JSONObject;

public interface IJobCallbacks {
	
	public JobResponse OnPropertyJob(JSONObject objJSONObject,String thingID,JobResponse job);
	public JobResponse OnActionJob(Message objMessage);
	public JobResponse OnRefreshJob(Message objMessage);
	public JobResponse OnNameChangeJob(String objNewName, String thingID,JobResponse job);
	public JobResponse OnDeleteJob(Message objMessage);
	public void OnRegistrationFailedJob(String reasonForFailure, String thingID);
	public void OnSecretPasswordJob(String password,String thingID);
	public String getThingID();
	public String model();	
	public String getName();	
	public String getConnectorVersion();
}
