package com.zallaren.sdk;

import org.json.JSONObject;

/**
 * Action Input create inputs for the actions.
 */
public class ActionInput extends JSONObject {
	private JSONObject actionInput = null;
	String name;
	Constants.ACTION_TYPE aType;

	/**
	 * constructor of ActionInput
	 * 
	 * @param type - type of the input 
	 * @param name - name for the input
	 */
	public ActionInput(Constants.ACTION_TYPE type, String name) {
		actionInput = new JSONObject();
		this.aType = type;
		this.name = name;
		
		//Adding name at common place
		actionInput.put(Constants.NAME, name);
		
		//checking type of action for adding its value in input
		if(type == Constants.ACTION_TYPE.FILE) {
			actionInput.put(Constants.TYPE, "file");
		} else if(type == Constants.ACTION_TYPE.STRING) {
			actionInput.put(Constants.TYPE, "string");
		} else if(type == Constants.ACTION_TYPE.BOOLEAN) {
			actionInput.put(Constants.TYPE, "boolean");
		} else if(type == Constants.ACTION_TYPE.NUMBER) {
			actionInput.put(Constants.TYPE, "number");
		} 
	}
	
	/**
	 * Retrieve JSON of action input.
	 * @return action input
	 */
	public JSONObject getInput() {
		return this.actionInput;
	}
}
