/*
 * Shared string constants: a config file path under the install folder, keys naming scanner
 * properties with matching display labels, the failure text that discovery compares command output
 * against, and the table and column names DBHelper splices into its SQL.
 */
package com.zallaren.dsc;

public class Constants {
	public static final String CONNECTORVERSION="1.0.4";
	/**
	 * The "Program Files (x86)" folder that holds the install folders; the system property
	 * dsc.programFiles points it at another folder, and it defaults to C:\Program Files (x86).
	 */
	public static final String PROGRAM_FILES = System.getProperty("dsc.programFiles", "C:"+System.getProperty("file.separator")+"Program Files (x86)");
	/**
	 * Built with the platform file separator, so on Windows it resolves to DSC.conf inside the
	 * install folder under PROGRAM_FILES.
	 */
	public static final String CONFIG_FILE = Constants.PROGRAM_FILES+System.getProperty("file.separator")+"42GearsDSC"+System.getProperty("file.separator")+"DSC.conf";
	public static final String SERIALNUMBER = "SerialNumber";
	public static final String APPLICATIONROM = "ApplicationROM";
	public static final String SCANCOUNT = "ScanCount";
	public static final String VENDOR = "Vendor";
	public static final String INTERFACE = "Interface";
	public static final String POWERONHOURS = "PowerOnHours";
	public static final String BOOTLOADERROMID = "BootloaderROMID";
	public static final String APPLICATIONREVISIONLEVEL = "ApplicationRevisionLevel";
	public static final String APPLICATIONROM_LABEL = "Application ROM";
	public static final String SCANCOUNT_LABEL = "Scan Count";
	public static final String POWERONHOURS_LABEL = "Power On Hours";
	public static final String BOOTLOADERROMID_LABEL = "Bootloader ROMID";
	public static final String APPLICATIONREVISIONLEVEL_LABEL = "Application Revision Level";
	public static final String TOPMODELNUMBER = "TopModelNumber";
	/**
	 * ScannerDiscoveryThread treats a command result exactly equal to this text as a failed
	 * discovery for that scanner type.
	 */
	public static final String FAILEDPROCESSMESSAGE = "Process exited with Non Zero Exit Code";
    /**
     * These names are concatenated directly into DBHelper's CREATE, SELECT, INSERT, UPDATE and
     * DELETE statements, so renaming one changes the schema and an existing database would no
     * longer match.
     */
    public static final String SETTINGS_TABLE = "settings";
    public static final String SECRET = "secret";
    public static final String BROKER = "broker";
    public static final String THINGS_TABLE = "thingsTable";
    public static final String THING_ID = "thingID";
    public static final String NAME = "name";
    public static final String DELETED = "deleted";
    public static final String ACCOUNT_ID = "accountID";
}
