/*
 * Routes incoming JSON messages for a thing to a handler chosen by their subTopic; most handlers
 * call the thing's job callback and publish a reply through IoTSDK.publishToThing. processMessage
 * parses the raw string, wraps its data object in a Message tagged with a job type, and picks a
 * branch. Each handler takes either the Message or the raw data and builds a payload with its own
 * response subTopic. Every method catches Exception and logs it, so a malformed message is logged
 * rather than thrown to the caller. The handlers rely on IoTSDK.getThing returning the thing
 * registered under the message's thingId.
 */
package com.zallaren.sdk;

import com.zallaren.sdk.logger.Log;

import org.json.JSONObject;

public class MessageProcessor {
	protected static void processMessage(String msg, String thingId, String customerId) {
		try {

			// Input that fails validation stops here with only an info log. Valid input must hold
			// a string subTopic and an object data, or getString and getJSONObject throw and the
			// catch below logs the error.
			if (Utility.validateData(msg)) {

				JSONObject messageJson = new JSONObject(msg);
				String subTopic = messageJson.getString("subTopic");

				JSONObject data = messageJson.getJSONObject("data");
				Message message;
				
				
				// A subTopic with no matching case falls through the switch, so nothing runs and
				// nothing is logged. Matching is case-sensitive, so "deleteDevice" would not reach
				// the DeleteDevice branch.
				switch (subTopic) {
				case "nameChange":
					message = Message.getMessage(data, customerId, thingId, Constants.JOB_TYPE.ACK_JOB);
					doProcessChangeName(message);
					break;
				case "registrationFailed":
					message = Message.getMessage(data, customerId, thingId, Constants.JOB_TYPE.NO_ACK_JOB);
					doProcessRegistrationFailedJob(message);
					break;
				case "secretPassword":
					message = Message.getMessage(data, customerId, thingId, Constants.JOB_TYPE.NO_ACK_JOB);
					System.out.println("Secret");
					doProcessSecretPasswordJob(message);
					break;
				case "DeleteDevice":
					message = Message.getMessage(data, customerId, thingId, Constants.JOB_TYPE.ACK_JOB);
					// The delete callback's result is stored on the message, but the
					// DeleteDeviceResponse built by doProcessDeleteJob carries only thingId and
					// customerId.
					JobResponse responseModel = IoTSDK.getThing(thingId).OnDeleteJob(message);
					message.setJobResponse(responseModel);
					doProcessDeleteJob(message);
					break;
				case "propertyJob":
					message = Message.getMessage(data, customerId, thingId, Constants.JOB_TYPE.PROPERTY_JOB);
					doProcessPropertyJob(message);
					break;
				case "actionJob":
					message = Message.getMessage(data, customerId, thingId, Constants.JOB_TYPE.ACTION_JOB);
					JobResponse jobResponse = IoTSDK.getThing(thingId).OnActionJob(message);
					// The raw data object is passed instead of the Message, so the reply echoes
					// the request fields with isSuccess added.
					doProcessActionJob(jobResponse, data, thingId, customerId);
					break;
				case "update":
					message = Message.getMessage(data, customerId, thingId, Constants.JOB_TYPE.REFRESH_JOB);
					doProcessRefreshJob(IoTSDK.getThing(thingId).OnRefreshJob(message), message);
					break;
				}
			} else {
				Log.logInfo("Invalid message");
			}
		} catch (Exception e) {
			Log.logError(e);
		}
	}
	
	/**
	 * Answers an update request with updateResponse, which holds the thing's current property
	 * values from getThingValues, the callback result and the request's jobDetails string. The
	 * reason is empty on success. If jobDetails is missing, getString throws before anything is
	 * published.
	 */
	private static void doProcessRefreshJob(final JobResponse responseModel, Message message) {
		try
		{
			final String jobDetail = message.Data.getString("jobDetails");
			
			JSONObject payload = new JSONObject();
			payload.put("subTopic", "updateResponse");
			payload.put("data", new JSONObject() {{
				put("thingId", message.ThingID);
				put("properties", IoTSDK.getThing(message.ThingID).getThingValues());
				put("isSuccess", responseModel.isSuccess());
				put("reason", responseModel.isSuccess() ? "": responseModel.getReason());
				put("jobDetails", jobDetail);
			}});
		
			IoTSDK.publishToThing(message.ThingID, payload.toString(), message.AccountID);
		}
		catch(Exception ex)
		{
			Log.logError(ex);
			System.out.println(ex);
		}
		
	}

	/**
	 * Publishes propertyJobResponse, echoing the request data with isSuccess added. Without a
	 * propertyPayload key, the default JobResponse is sent and the message's stored job response
	 * stays as Message.getMessage set it. The failure check below reads that stored response.
	 */
	private static void doProcessPropertyJob(Message message) {
		try {
			JobResponse jobResponse = new JobResponse(message.ThingID,
					Constants.JOB_TYPE.PROPERTY_JOB);
			if (message.Data.has("propertyPayload")) {
				JSONObject propertyPayload = message.Data
						.getJSONObject("propertyPayload");
				jobResponse = IoTSDK
						.getThing(message.ThingID)
						.OnPropertyJob(
								propertyPayload,
								message.ThingID,
								new JobResponse(message.ThingID,
										Constants.JOB_TYPE.PROPERTY_JOB));

				message.setJobResponse(jobResponse);

			}
			JSONObject payload = new JSONObject();
			payload.put("subTopic", "propertyJobResponse");
			message.Data.put("isSuccess",jobResponse.isSuccess());
			payload.put("data", message.Data);
			
			IoTSDK.publishToThing(message.ThingID, payload.toString() , message.AccountID);
			
			// On failure, let the thing refresh its current values
			if(!message.getJobResponse().isSuccess())
			{
				// Data is replaced with an empty object before the refresh callback, so the
				// callback sees no request fields. The response above was already published with
				// the original data.
				message.Data = new JSONObject();
				
				IoTSDK.getThing(message.ThingID).OnRefreshJob(message);
			}
			
		} catch (Exception e) {
			Log.logError(e);
		}

	}

	/**
	 * The data object is changed in place by adding isSuccess, so the caller's object changes too.
	 */
	private static void doProcessActionJob(JobResponse result, JSONObject data, String thingId, String customerId) {

		try {
			JSONObject payload = new JSONObject();
			payload.put("subTopic", "actionJobResponse");
			data.put("isSuccess", result.isSuccess());
			payload.put("data", data);
			IoTSDK.publishToThing(thingId, payload.toString() , customerId);
		} catch (Exception e) {
			Log.logError(e);
		}
	}

	private static void doProcessDeleteJob(Message message) {
		try {
			JSONObject responseData = new JSONObject();
			responseData.put("thingId", message.ThingID);
			responseData.put("customerId", message.AccountID);
			JSONObject payload = new JSONObject();
			payload.put("subTopic", "DeleteDeviceResponse");
			payload.put("data", responseData);
			IoTSDK.publishToThing(message.ThingID, payload.toString()  , message.AccountID);
		} catch (Exception e) {
			Log.logError(e);
		}
	}

	/**
	 * Runs only when data has thingId and a nameChangeJobPayload whose deviceName is neither null
	 * nor empty; otherwise nothing is published. The name is trimmed first, so " Pump 1 " reaches
	 * OnNameChangeJob as "Pump 1". The callback is given message.ThingID, not the thingId field
	 * from data.
	 */
	private static void doProcessChangeName(Message message) {
		try {
			if (message.Data.has("thingId")
					&& message.Data.has("nameChangeJobPayload")) {
				JSONObject nameChangePayload = message.Data
						.getJSONObject("nameChangeJobPayload");
				if (nameChangePayload.has("deviceName")
						&& !Utility.isNullOrEmpty(nameChangePayload
								.getString("deviceName"))) {
					String deviceName = nameChangePayload
							.getString("deviceName").trim();
					JobResponse jobResponse = IoTSDK
							.getThing(message.ThingID)
							.OnNameChangeJob(
									deviceName,
									message.ThingID,
									new JobResponse(message.ThingID,
											Constants.JOB_TYPE.ACK_JOB));
					message.Data.put("isSuccess", jobResponse.isSuccess());
					JSONObject payload = new JSONObject();
					payload.put("subTopic", "nameChangeResponse");
					payload.put("data", message.Data);
					IoTSDK.publishToThing(message.ThingID, payload.toString() ,  message.AccountID);
				}

			}
		} catch (Exception e) {
			Log.logError(e);
		}

	}

	/**
	 * The trimmed password is stored in IoTSDK._serverInfo before the thing is notified, so that
	 * stored value changes even if the callback then throws. No reply is published.
	 */
	private static void doProcessSecretPasswordJob(Message message) {
		try {
			if (message.Data.has("thingId")
					&& message.Data.has("secretPassword")
					&& !Utility.isNullOrEmpty(message.Data
							.getString("secretPassword"))) {
				String secretPass = message.Data.getString("secretPassword")
						.trim();
				IoTSDK._serverInfo.setPassword(secretPass);
				IoTSDK.getThing(message.ThingID).OnSecretPasswordJob(
						secretPass, message.ThingID);

			} else {
				Log.logInfo("No Secret");
			}
		} catch (Exception e) {
			Log.logError(e);
		}
	}

	/**
	 * Passes a non-empty reason to the thing's OnRegistrationFailedJob. No reply is published, and
	 * a missing or empty reason is ignored without a log.
	 */
	private static void doProcessRegistrationFailedJob(Message message) {
		try {
			if (message.Data.has("thingId") && message.Data.has("reason")
					&& !Utility.isNullOrEmpty(message.Data.getString("reason"))) {
				IoTSDK.getThing(message.ThingID).OnRegistrationFailedJob(
						message.Data.getString("reason"), message.ThingID);

			}
		} catch (Exception e) {
			Log.logError(e);
		}
	}

}
