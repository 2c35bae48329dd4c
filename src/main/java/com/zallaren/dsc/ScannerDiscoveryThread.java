/*
 * Polls for attached scanners on a daemon thread and registers each one found as an IoT thing.
 * Each pass runs the external discovery command once per supported scanner type, or uses fixed
 * text in dummy mode. It parses the text into JSON and either registers a new ScannerThing through
 * Main.ioTSDK or updates an existing one. Two static maps track registrations, and a failed
 * discovery for a type disconnects and forgets that type's thing. Main must initialize the SDK
 * before calling startScannerDiscoveryThread.
 */
package com.zallaren.dsc;

import com.zallaren.sdk.IoTSDK;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class ScannerDiscoveryThread extends Thread {

	static Logger logger = LogManager.getLogger(ScannerDiscoveryThread.class);
	
	/**
	 * Points to the current thread; a running thread leaves its loop once this points to a newer
	 * one, so only the latest keeps polling.
	 */
	private static ScannerDiscoveryThread instance = null;
	
	private static boolean keepRunning = true;
	
	/**
	 * Registered things keyed by thing ID; typeNScanner maps each scanner type to the thing last
	 * registered for it.
	 */
	public static Map<String,ScannerThing> scannersRegistered = new HashMap<String,ScannerThing>();
	public static Map<String,ScannerThing> typeNScanner = new HashMap<String,ScannerThing>();
	
	private static File dir = Utils.dlrmuDir;

	public ScannerDiscoveryThread() {
		setDaemon(true);
		instance = this;
	}
	@Override
	public void run() {
		// Each pass sleeps 5 seconds after discovery. A throwable is logged and the loop
		// continues; if tryDiscovery throws, that pass's sleep is skipped.
		while(keepRunning && instance == this){
			try{
				tryDiscovery();
				Thread.sleep(5000);
			}
			catch(Throwable ex){
				Utils.logError(logger, ex);
			}
		}
	}

	private void tryDiscovery() {
		Utils.logInfo(logger, "Discovering Scanner...");
		List<String> supportedScannerList = Utils.getSupportedScanner();
		// Each scanner type has its own try, so a failure for one type is logged and the remaining
		// types are still tried.
		for(String scanner:supportedScannerList)
		try{
			String result = null;
			// When the enroll-dummy setting is "1", no command runs; the result is fixed text
			// chosen by whether the type is TableScanner.
			if(Settings.getEnrollDummy().equals("1")){
				
				if(scanner.equals("TableScanner"))
					result = "DLMRU, Version=1.14.176.0, Culture=neutral, PublicKeyToken=null\r\nStart: 07 June 2023\r\nScanner Model State Change: Connected\r\nChange State: Connected\r\nVendor : TS001\r\nApplicationROM : 610018914\r\nApplicationRevisionLevel : 0261\r\nBootloaderROMID : 610023707\"\r\nConfigurationFileID :\r\nInterface : OEM USB\r\nMainBoardNumber :\r\nSerialNumber : TS001\r\nTopModelNumber : TS001\r\nCustomData :\r\nPowerOnHours : 9833\r\nScanCount : 27\r\nScanner Model State Change: Disconnected\r\nChange State: Disconnected\r\nFinish: 07 June 2023";
				else
					result = "DLMRU, Version=1.14.176.0, Culture=neutral, PublicKeyToken=null\r\nStart: 07 June 2023\r\nScanner Model State Change: Connected\r\nChange State: Connected\r\nVendor : HS001\r\nApplicationROM : 610018914\r\nApplicationRevisionLevel : 0261\r\nBootloaderROMID : 610023707\"\r\nConfigurationFileID :\r\nInterface : OEM USB\r\nMainBoardNumber :\r\nSerialNumber : HS001\r\nTopModelNumber : HS001\r\nCustomData :\r\nPowerOnHours : 9833\r\nScanCount : 27\r\nScanner Model State Change: Disconnected\r\nChange State: Disconnected\r\nFinish: 07 June 2023";
				}
			else
				result = Utils.executeCommand(new String[]{Utils.dlrmuPath,"-a",scanner}, dir);
			Utils.logInfo(logger, "Discovery result for "+scanner+":"+result);
			
			// On failure, the thing last registered for this type is disconnected and removed from
			// typeNScanner, so the next successful discovery of the type registers it afresh; its
			// scannersRegistered entry stays.
			if(result.equals(Constants.FAILEDPROCESSMESSAGE)){
				if(typeNScanner.containsKey(scanner)){
					IoTSDK.disconnect(typeNScanner.get(scanner).getThingID());
					typeNScanner.remove(scanner);
				}
				
				continue;
			}
			createThing(result,scanner);
		}
		catch(Exception ex){
			Utils.logError(logger, ex);
		}
	}
	
	private static void createThing(String result,String type){
		
		ScannerThing scannerThing = null;
		JSONObject data = null;
		try
		{
			data = Utils.parseData(result);
			if(data!=null && data.has(Constants.SERIALNUMBER)){
				// A deleted scanner is never registered again. Otherwise it is registered when its
				// serial is not registered or its type is absent from typeNScanner, as after a
				// failure removed the type; a known serial goes to updateData.
				if(!DBHelper.isDeleted(data.getString(Constants.SERIALNUMBER)) && (!scannersRegistered.containsKey(data.getString(Constants.SERIALNUMBER)) || !typeNScanner.containsKey(type))){
					scannerThing = new ScannerThing(data);
					LifecycleCalls life = new LifecycleCalls();
					Main.ioTSDK.registerThing(scannerThing,life);
					scannersRegistered.put(scannerThing.getThingID(), scannerThing);
					typeNScanner.put(type,scannerThing);
				}
				else{
					// Refreshes the thing stored under this serial number with the newly parsed
					// data instead of registering it again.
					scannersRegistered.get(data.getString(Constants.SERIALNUMBER)).updateData(data);
				}
				
			}
		}
		catch (Exception e) {
			Utils.logError(logger, e);
		}
	}
	
	/**
	 * Returns without action while a live thread exists. Otherwise a new thread becomes instance,
	 * and any older thread stops after its current pass.
	 */
	public static void startScannerDiscoveryThread(){
		try{
			if(instance != null && instance.isAlive()) return;
			instance = new ScannerDiscoveryThread();
			keepRunning = true;
			instance.start();
		}
		catch(Exception ex){
			Utils.logError(logger, ex);
		}
	}
	

}
