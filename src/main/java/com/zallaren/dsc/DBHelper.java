/*
 * Persists enrollment settings and per-thing names and deleted flags in an embedded Derby database
 * under the install data folder. Every public method first calls initConnection, which lazily
 * opens one static connection shared by all calls. Each method then prepares its SQL into the
 * shared statement field and closes it in a finally block. initDB must succeed before the other
 * methods are useful, since it creates the settings and things tables when they are absent.
 * Failures are logged and turned into null, false or a silent no-op rather than propagated.
 */
package com.zallaren.dsc;

import static com.zallaren.dsc.Constants.ACCOUNT_ID;
import static com.zallaren.dsc.Constants.BROKER;
import static com.zallaren.dsc.Constants.DELETED;
import static com.zallaren.dsc.Constants.NAME;
import static com.zallaren.dsc.Constants.SECRET;
import static com.zallaren.dsc.Constants.SETTINGS_TABLE;
import static com.zallaren.dsc.Constants.THINGS_TABLE;
import static com.zallaren.dsc.Constants.THING_ID;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DBHelper {

    static Logger logger = LogManager.getLogger(DBHelper.class);
    /**
     * Ends with a separator so that url can append the database folder name directly.
     */
    public static String path=Constants.PROGRAM_FILES+System.getProperty("file.separator")+"42GearsDSC"+System.getProperty("file.separator")+"data"+System.getProperty("file.separator");
    /**
     * create=true makes Derby create the DSCDB database on first connect instead of failing when
     * it does not exist yet.
     */
    static String url =  "jdbc:derby:" + path + "DSCDB;create=true";               
    static String driver = "org.apache.derby.jdbc.EmbeddedDriver";
    
    /**
     * Opened once and reused for the life of the process; nothing here closes it.
     */
    static Connection conn;
    
    /**
     * Reassigned by each method to the statement for its own query and closed in that method's
     * finally block.
     */
    private static PreparedStatement statement =null;
     
    /**
     * Does nothing once conn is set. If loading the driver or connecting fails, the error is
     * logged and conn stays null, so the caller's next prepareStatement throws and is caught by
     * that caller.
     */
    private static void initConnection(){
    	try{
    	 if(conn == null){

                 Class.forName(driver);
                 conn = DriverManager.getConnection(url);
         }
    	}
    	catch (Exception e){
            Utils.logError(logger, e);
        }
    }

    /**
     * Returns false if a table check or CREATE fails, which Main treats as fatal at startup.
     * Existing tables are left untouched, so repeated runs only create what is missing.
     */
    public synchronized static boolean initDB(){
        String querySettingsTable= "CREATE TABLE " + SETTINGS_TABLE + " ( " 
     		   + SECRET + " VARCHAR(100)," + BROKER + " VARCHAR(200),"
     		   + ACCOUNT_ID + " VARCHAR(200))";
        String queryThingsTable = "CREATE TABLE " + THINGS_TABLE +" ( " 
      		   + THING_ID + " VARCHAR(100)," + NAME + " VARCHAR(100)," + DELETED + " INT DEFAULT 0, UNIQUE ( "+THING_ID+"))";
        initConnection();
        try {
            if(!isTableExist(SETTINGS_TABLE)){
         	   statement = conn.prepareStatement(querySettingsTable);
         	   statement.executeUpdate();
         	   statement.close();
            }
            if(!isTableExist(THINGS_TABLE)){
            	statement = conn.prepareStatement(queryThingsTable);
            	statement.executeUpdate();
            }
        } 
        catch (Exception sqlExcept) {
            Utils.logError(logger, sqlExcept);
            return false;
        }finally {
           closeStatement(statement);
        }
       
       return true;
   }
   
   public synchronized static void addSettings(String secret, String broker, String accountID){
	   // The previous rows are removed first so the table keeps a single row when both steps
	   // succeed, which the single-row getters rely on.
	   deleteSettings();
	   initConnection();
	   String query = "insert into " + SETTINGS_TABLE + "(" + SECRET + ", " + BROKER + ", "  + ACCOUNT_ID  +")" 
			          + "  values ( ?, ?, ?)";
       try{
    	   statement = conn.prepareStatement(query);
    	   statement.setString(1, secret);
    	   statement.setString(2, broker);
    	   statement.setString(3, accountID);
    	   statement.executeUpdate();
    	   statement.close();
       }
       catch(Exception ex){
    	   Utils.logError(logger, ex);
       }
       finally {
    	   // closeStatement skips this statement because the explicit close above already closed
    	   // it.
    	   closeStatement(statement);
       }
   }
   
   public synchronized static String getSecret(){
	   initConnection();
	   String query = "select secret from " + SETTINGS_TABLE;
	   try{
		   statement = conn.prepareStatement(query);
		   ResultSet resultSet = statement.executeQuery(); 
		   boolean next = resultSet.next();
		   // No settings row yields null; if several rows exist, only the first is read.
		   if(!next) return null;
		   // The value is read while the return expression is evaluated, before the finally block
		   // closes the statement and with it this result set.
		   return resultSet.getString(SECRET);
	   }
	   catch(Exception ex){
		   Utils.logError(logger, ex);
		   return null;
	   }
	   finally {
    	   closeStatement(statement);
       }
   }
   
   public synchronized static String getBroker(){
	   initConnection();
	   String query = "select broker from " + SETTINGS_TABLE;
	   try{
		   statement = conn.prepareStatement(query);
		   ResultSet resultSet = statement.executeQuery(); 
		   boolean next = resultSet.next();
		   if(!next) return null;
		   return resultSet.getString(BROKER);
	   }
	   catch(Exception ex){
		   Utils.logError(logger, ex);
		   return null;
	   }
	   finally {
    	   closeStatement(statement);
       }
   }
   
   public synchronized static String getAccountID(){
	   initConnection();
	   String query = "select accountID from " + SETTINGS_TABLE;
	   try{
		   statement = conn.prepareStatement(query);
		   ResultSet resultSet = statement.executeQuery(); 
		   boolean next = resultSet.next();
		   if(!next) return null;
		   return resultSet.getString(ACCOUNT_ID);
	   }
	   catch(Exception ex){
		   Utils.logError(logger, ex);
		   return null;
	   }
	   finally {
    	   closeStatement(statement);
       }
   }
   
   /**
    * Removes every settings row; addSettings calls it before inserting, and Main calls it when the
    * configured account differs from the stored one.
    */
   public synchronized static void deleteSettings(){
	   initConnection();
	   String query = "delete from " + SETTINGS_TABLE;
       try{
    	   statement = conn.prepareStatement(query);
    	   statement.executeUpdate();
       }
       catch(Exception ex) {
    	   Utils.logError(logger, ex);
       }
       finally {
    	   closeStatement(statement);
       }
   }

   public synchronized static void addName(String thingID, String name){
	   // Removing the old row first avoids a UNIQUE thingID violation and resets deleted to its
	   // default 0, so re-adding a thing clears an earlier markDeleted.
	   deleteName(thingID);
	   initConnection();
	   String query = "insert into " + THINGS_TABLE + "(" + THING_ID + "," + NAME + ") " +" values ( ?, ? )";
       try{

    	   statement = conn.prepareStatement(query);
    	   statement.setString(1, thingID);
    	   statement.setString(2, name);
    	   statement.executeUpdate();
    	   statement.close();
       }
       catch(Exception ex){
    	   Utils.logError(logger, ex);
       }
       finally {
    	   closeStatement(statement);
       }
   }
   
   /**
    * Sets deleted to 1 on the matching row. If no row has this thingID, nothing is updated and no
    * row is created, so isDeleted keeps returning false.
    */
   public synchronized static void markDeleted(String thingID){
	   initConnection();
	   String query = "update " + THINGS_TABLE + " set " + DELETED + " = ? where " + THING_ID + " = ?";
	   try{

    	   statement = conn.prepareStatement(query);
    	   statement.setInt(1, 1);
    	   statement.setString(2, thingID);
    	   statement.executeUpdate();
    	   statement.close();
       }
       catch(Exception ex){
    	   Utils.logError(logger, ex);
       }
       finally {
    	   closeStatement(statement);
       }
   }
   
   public synchronized static String getName(String thingId){
	   initConnection();
	   String query = "select " + NAME + " from " + THINGS_TABLE + " where " + THING_ID +"=?";
       
	   try{
		   statement = conn.prepareStatement(query);
		   statement.setString(1, thingId);
		   ResultSet resultSet = statement.executeQuery(); 
		   boolean next = resultSet.next();
		   // Returns null both when the thing has no row and, through the catch, when the query
		   // fails.
		   if(!next) return null;
		   return resultSet.getString(NAME);
	   }
	   catch(Exception ex){
		   Utils.logError(logger, ex);
		   return null;
	   }
	   finally {
    	   closeStatement(statement);
       }
   }
   
   public synchronized static boolean isDeleted(String thingId){
	   initConnection();
	   String query = "select " + DELETED + " from " + THINGS_TABLE + " where " + THING_ID +"=?";
       
	   try{
		   statement = conn.prepareStatement(query);
		   statement.setString(1, thingId);
		   ResultSet resultSet = statement.executeQuery(); 
		   boolean next = resultSet.next();
		   // An unknown thing counts as not deleted; any non-zero stored value counts as deleted.
		   if(!next) return false;
		   return (resultSet.getInt(DELETED) != 0);
	   }
	   catch(Exception ex){
		   Utils.logError(logger, ex);
		   return false;
	   }
	   finally {
    	   closeStatement(statement);
       }
   }
   
   /**
    * Removes the whole row, name and deleted flag alike.
    */
   public synchronized static void deleteName(String thingID){
	   initConnection();
	   String query = "delete from " + THINGS_TABLE + " where " + THING_ID + "=?";
       try{

    	   statement = conn.prepareStatement(query);
    	   statement.setString(1, thingID);
    	   statement.executeUpdate();
       }
       catch(Exception ex) {
    	   Utils.logError(logger, ex);
       }
       finally {
    	   closeStatement(statement);
       }
   }

  
    /**
     * Checks isClosed first so a statement its caller already closed is not closed twice; errors
     * are logged, not thrown.
     */
    private static void closeStatement(Statement stmt) {
        try {
            if (stmt != null && !stmt.isClosed()){
                stmt.close();
            }
        } catch(Exception e) {
        	Utils.logError(logger, e);
        }
    }
    
    /**
     * Lists every table through metadata and compares column 3, TABLE_NAME, ignoring case. Derby
     * stores unquoted names in upper case, so the table created as settings is reported as
     * SETTINGS and still matches. Returns false when nothing matches or when the lookup throws.
     */
    public static boolean isTableExist(String tableName) throws SQLException
    {
        initConnection();
        try{
            DatabaseMetaData dbmd = conn.getMetaData();
            try (ResultSet rs = dbmd.getTables(null, null, "%",null)) {
            while (rs.next())
            {
                if (rs.getString(3).equalsIgnoreCase(tableName))
                    return true;
            }
            }
        }
        catch (Exception e)
        {
        	Utils.logError(logger, e);
        }

        return false;
    }

}
