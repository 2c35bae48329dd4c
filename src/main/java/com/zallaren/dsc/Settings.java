package com.zallaren.dsc;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Settings {
	private static final Properties prop = new Properties();
	static Logger logger = LogManager.getLogger(LifecycleCalls.class);

	/**
	 * Read configuration file
	 */
	public static boolean load() {
		try (InputStream input = new BufferedInputStream(new FileInputStream(Constants.CONFIG_FILE))) {
			// load a properties file
			prop.load(input);
			return true;
		} catch (Exception e) {
			Utils.logError(logger, e);
		}
		return false;
	}

	/**
	 * Validate Server Configurations
	 */
	public static boolean checkSettings() {
		try {
			if (Utils.isNullOrWhitespace(getServerDomain()) || Utils.isNullOrWhitespace(getAccountID())
					|| Utils.isNullOrWhitespace(getGatewayPassword())) {
				return false;
			}
			return true;
		} catch (Exception e) {
			Utils.logError(logger, e);
		}
		return false;
	}

	/*
	 * Get String property from the configuration file
	 */
	private static String getStringProperty(String propertyName, String defaultValue) {
		try {
			String value = prop.getProperty(propertyName, defaultValue);
			if(value == null) return defaultValue;
			return value.trim();
		} catch (Exception e) {
			Utils.logError(logger, e);
		}
		return defaultValue;
	}

	/**
	 * Get server domain name
	 */
	public static String getServerDomain() {
		return getStringProperty("serverDomain", "");
	}

	/**
	 * Return account id from configuration file
	 */
	public static String getAccountID() {
		return getStringProperty("accountID", "");
	}

	/**
	 * Return gateway connector password from configuration file
	 */
	public static String getGatewayPassword() {
		return getStringProperty("gatewayPassword", "");
	}

	/***
	 * Return enroll dummy value from configuration file
	 */
	public static String getEnrollDummy() {
		return getStringProperty("enrollDummy", "0");
	}
}
