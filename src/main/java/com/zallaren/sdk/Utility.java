/*
 * Static helpers for the SDK. getBroker hashes and encodes customer credentials into a JSON body
 * and sends it with postAPI, which returns the response text or null. validateData checks the
 * shape of an incoming JSON message according to its subTopic. The other methods are small helpers
 * for hashing, Base64, blank checks, name normalisation and comparing a thing's stored property
 * keys with an update. The network, parsing and encoding helpers catch their own exceptions, log
 * them and return null, false or an empty string instead of throwing.
 */
package com.zallaren.sdk;

import com.zallaren.sdk.logger.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

	/**
	 * Starts as true and is read only through debugEnabled.
	 */
	private static boolean isDebugEnabled = true;

	/**
	 * Returns the raw response body from the brokerurl endpoint on the given server, or null if
	 * anything fails. The customer ID is Base64-encoded twice, and the password is sent only as a
	 * SHA-512 hex digest.
	 */
	protected static String getBroker(String pObjServerPath, String customerID, String customerPassword) {
		try {
			JSONObject sendJsonObj = new JSONObject();
			sendJsonObj.put("customerId", getBase64(getBase64(customerID)));
			sendJsonObj.put("gatewayPassword", getSHA512(customerPassword));
			
			return postAPI(Constants.URL_GETBROKER.replace("*DOMAIN*", pObjServerPath),
					sendJsonObj);
		} catch (Exception e) {
			Log.logError(e);
		}
		return null;
	}

	/**
	 * POSTs the JSON as a UTF-8 body. Returns the response lines joined together, or null on a
	 * rejected status code or any exception.
	 */
	protected static String postAPI(String requestURL, JSONObject json) {

		try {
			URL requestedServerUrl = new URL(requestURL);
			HttpURLConnection requestedServerConn = (HttpURLConnection) requestedServerUrl.openConnection();
			requestedServerConn.setRequestMethod("POST");
			requestedServerConn.setDoOutput(true);
			requestedServerConn.setRequestProperty("Content-Type", "application/json");
			requestedServerConn.setRequestProperty("Accept", "application/json, text/plain, /");
			OutputStream os = new BufferedOutputStream(requestedServerConn.getOutputStream());
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(json.toString());
			writer.flush();
			// The body must be fully written and closed before getResponseCode, which sends the
			// request and reads the status.
			writer.close();
			os.close();
			requestedServerConn.connect();
			int responseCode = requestedServerConn.getResponseCode();
			// Integer division accepts codes 200 through 399: 204/200 and 399/200 both give 1,
			// while 199/200 gives 0 and 400/200 gives 2.
			if ((responseCode / Constants.RESPONSE_STATUS_OK) == 1) {
				BufferedReader br = new BufferedReader(new InputStreamReader(requestedServerConn.getInputStream()));

				String output;
				StringBuilder sb = new StringBuilder();
				// readLine strips line terminators, so a multi-line body comes back as a single
				// line.
				while ((output = br.readLine()) != null) {
					sb.append(output);
				}
				return sb.toString();
			} else
				Log.logInfo("api failed " + requestedServerConn.getResponseCode());
		} catch (Exception e) {
			Log.logError(e);
		}
		return null;
	}

	/**
	 * Returns true only for a JSON object with a non-blank subTopic and a non-empty data object.
	 * For propertyJob, data must also hold propertyPayload and jobDetails; for actionJob,
	 * actionPayload and jobDetails. Any other subTopic passes on the base checks alone.
	 */
	protected static boolean validateData(String objMessage) {
		try {

			if (isNullOrEmpty(objMessage)) {
				Log.logInfo("Message empty");
				return false;
			}

			JSONObject obj = null;

			try {
				obj = new JSONObject(objMessage);
			} catch (JSONException e) {
				Log.logError(e);
				Log.logError("Message should be JSONObject");
				return false;
			}

			// getString throws when subTopic is not a string, and the outer catch turns that into
			// false.
			if (!obj.has("subTopic") || isNullOrEmpty(obj.getString("subTopic"))) {
				Log.logInfo("'subTopic' missing");
				return false;
			}

			// getJSONObject throws when data is not an object, which also ends in false; length()
			// <= 0 rejects an empty {}.
			if (!obj.has("data") || isNullOrEmpty(obj.getJSONObject("data").toString())
					|| obj.getJSONObject("data").length() <= 0) {
				Log.logInfo("'data' missing");
				return false;
			}

			String subTopic = obj.getString("subTopic");

			JSONObject data = null;

			try {
				data = obj.getJSONObject("data");
				Log.logDebug(data.toString());
			} catch (Exception e) {
				Log.logError(e);
				Log.logError("data should be JSONObject");
				return false;
			}

			if (subTopic.equals("propertyJob")) {

				if (!data.has("propertyPayload")) {
					Log.logInfo("'propertyPayload' missing");
					return false;
				}

				if (!data.has("jobDetails")) {
					Log.logInfo("'jobDetails' missing");
					return false;
				}
			}

			if (subTopic.equals("actionJob")) {

				if (!data.has("actionPayload")) {
					Log.logInfo("'actionPayload' missing");
					return false;
				}

				if (!data.has("jobDetails")) {
					Log.logInfo("'jobDetails' missing");
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			Log.logError(e);
		}
		return false;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 128 lowercase hex
	 * characters, or the empty string on failure.
	 */
	protected static String getSHA512(String passwordToHash) {
		String generatedPassword = "";
		try {
			// Create MessageDigest instance for SHA-512
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			// Get the hash's bytes
			byte[] bytes = md.digest(passwordToHash.getBytes());
			// Convert the bytes to hexadecimal format
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte
				// 0x0a gives 10 + 256 = 266, which is "10a", then "0a".
				sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			// Get complete hashed password in hex format
			generatedPassword = new String(sb);
		} catch (Exception e) {
			Log.logError(e);
		}
		return generatedPassword;
	}

	protected static String getBase64(String input) {
		try {
			// A null input throws inside the try and results in the empty string.
			return Base64.getEncoder().encodeToString(input.getBytes("UTF-8")).replace("\n", "");
		} catch (Exception e) {
			Log.logError(e);
		}
		return "";
	}

	protected static boolean isNullOrEmpty(String value) {
		// A value that is only whitespace, or "?" with optional surrounding whitespace, also
		// counts as empty.
		if (value == null || value.equals("") || value.trim().length() == 0 || value.trim().equalsIgnoreCase("?"))
			return true;
		return false;
	}

	protected static String getCombineThingIDCustomerID(String thingID, String customerID) {
		// Joins the two IDs with a slash: thing "t1" and customer "c9" give "t1/c9".
		return thingID + "/" + customerID;
	}

	protected static boolean debugEnabled() {
		return isDebugEnabled;
	}

	/**
	 * True when the update has the same number of keys as the thing's stored values and contains
	 * every stored key. Values are not compared, so {a:1} checked against stored {a:2} returns
	 * true.
	 */
	protected static boolean compareProperties(String thingID, JSONObject updatedProperties) {
		boolean flag = true;
		Thing thing = IoTSDK.getThing(thingID);
		JSONObject thingProperties = thing.getThingValues();
		try {
			if (updatedProperties.length() != thingProperties.length()) {
				return false;
			}
			for (String keyStr : thingProperties.keySet()) {
				if (!updatedProperties.has(keyStr)) {
					return false;
				}
			}
		} catch (Exception e) {
			Log.logError(e);
			flag = false;
		}
		return flag;
	}
	/**
	 * Lower-cases the name and strips every non-alphanumeric character: "Room Temp-2" becomes
	 * "roomtemp2". Returns null for null, blank or "?" input, and an empty string when nothing
	 * alphanumeric remains, as with "--".
	 */
	public static String formatName(String propertyName) {
		try {
			if(isNullOrEmpty(propertyName))
				return null;
			return propertyName.toLowerCase().trim().replaceAll("[^a-zA-Z0-9]", "");
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}
}
