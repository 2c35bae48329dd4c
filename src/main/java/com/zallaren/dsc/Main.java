/*
 * Starts the connector. It configures logging, loads settings and prepares the database, then
 * initializes the IoT SDK from an enrollment stored in the database or, failing that, from the
 * configured server domain, account ID and password. It then starts the scanner discovery thread
 * and parks the main thread so the process stays up while discovery runs. Any startup failure is
 * logged and main returns.
 */
package com.zallaren.dsc;

import com.zallaren.sdk.IoTSDK;
import com.zallaren.sdk.ServerInfoModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Main {

	static Logger logger;
	/**
	 * ScannerDiscoveryThread reads this to register each discovered scanner, so it must be set
	 * before discovery starts.
	 */
	public static IoTSDK ioTSDK;
	public static void main(String[] args) {
		try{
			Logs.configureLogger();
			logger = LogManager.getLogger(Main.class);
			if(!Settings.load() || !Settings.checkSettings() || !DBHelper.initDB()){
				Utils.logInfo(logger, "Fail to load Settings or Init DB");
				return;
			}
			Utils.logInfo(logger, "Settings loaded");
	    	// A stored enrollment for a different account is discarded, so getSecret returns null
	    	// in the next step and the SDK is initialized from the configured credentials.
	    	if(!Settings.getAccountID().equals(DBHelper.getAccountID())){
	    		DBHelper.deleteSettings();
	    	}
	    	ServerInfoModel sim =  getServerInfoIfEnrolled();
	    	if(sim==null)
	    		ioTSDK = IoTSDK.initializeSDK(Settings.getServerDomain(), Settings.getAccountID(), Utils.getPassword());
	    	else
	    		ioTSDK = IoTSDK.initializeSDK(sim);
			
			ScannerDiscoveryThread.startScannerDiscoveryThread();
			
			// keep the main thread alive; discovery runs on a daemon thread
			while(true){
				try{
					// About 16.7 hours per sleep; the loop exists only to keep the JVM alive.
					Thread.sleep(60000000L);
				}
				catch(Exception ex){
					Utils.logError(logger, ex);
				}
			}
		}
		catch(Exception ex){
			Utils.logError(logger, ex);
		}
	}
	
	/**
	 * Rebuilds server info from the saved secret and broker. Returns null when the secret or
	 * broker is blank, the broker has no colon or splits into fewer than three parts, or parsing
	 * throws.
	 */
	private static ServerInfoModel getServerInfoIfEnrolled(){
    	try{
	        String secret = DBHelper.getSecret();
	        if(Utils.isNullOrWhitespace(secret)) return null;
	        String result = DBHelper.getBroker();
	        if( Utils.isNullOrWhitespace(result) || !result.contains(":"))
	        	return null;
	        ServerInfoModel serverInfoModel = new ServerInfoModel();	
	        // broker is stored as "tls:url:port"
	        String []payload = result.split(":");
	        if(payload.length < 3){
	        	return null;
	        }
	        // Double quotes are stripped from the first and third fields; e.g. a broker of
	        // true:host:8883 gives TLS on, URL host and port 8883. A non-numeric port throws and
	        // the method returns null.
	        boolean isTLSEnable = Boolean.parseBoolean(payload[0].replace("\"", ""));
	        String brokerUrl = payload[1];
	        int port = Integer.parseInt(payload[2].replace("\"", ""));
	        serverInfoModel.setTLSEnable(isTLSEnable);
	        serverInfoModel.setURL(brokerUrl);	
	        serverInfoModel.setPort(port);
	        serverInfoModel.setServerInfoCorrect(true);
	        serverInfoModel.setAccountID(Settings.getAccountID());
	        serverInfoModel.setPassword(secret);
	        serverInfoModel.setServerPath(Settings.getServerDomain());
	        IoTSDK.broker = result;
	        return serverInfoModel;
    	}
    	catch (Exception e) {
			Utils.logError(logger,e);
		}
    	return null;
    }

}
