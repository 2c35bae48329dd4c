/*
 * Helpers for the scanner connector: turning scanner command output into JSON, running an external
 * program, reading streams, and writing log entries whose text is encrypted. A key string and an
 * IV string are derived from this class's package name when the class loads; encrypt stretches the
 * key with PBKDF2 and runs AES/CBC, and logInfo and logError pass every message through it.
 * Password and display-name helpers prefer values stored through DBHelper and fall back to
 * configuration or the model. The class also holds the supported scanner list and the DLRMU
 * program locations.
 */
package com.zallaren.dsc;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class Utils 
{
	static Logger logger = LogManager.getLogger(Utils.class);
	/**
	 * The package-derived string is base64 encoded and decoded straight back, so this ends up as
	 * its UTF-8 bytes; encrypt turns them back into characters as the PBKDF2 password.
	 */
	static byte[] CYPHER_KEY = fromBase64StringToBinary(toBase64String(getKeyFromPackageName()));
	/**
	 * Same derived string with every 'c' replaced by 't'; AES/CBC needs a 16-byte IV, which holds
	 * when the derived string is 16 single-byte characters.
	 */
	static byte[] CYPHER_VECTOR = fromBase64StringToBinary(toBase64String(getKeyFromPackageName().replaceAll("c", "t")));

	// Placeholder salt; replace with the real salt bytes
	public static final byte[] SALT = processKey(new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 });
	/**
	 * PBKDF2 iteration count.
	 */
	public static final int COUNT = 20;
	/**
	 * Derived key length in bits, giving a 32-byte AES key.
	 */
	public static final int KEY_LENGTH = 256;
	public static final String ALGO_NAME_NEW = "PBKDF2WithHmacSHA1";

	/**
	 * Convert each line of scanner response to JSON Object key value structure and return it
	 */
	public static JSONObject parseData(String scannerDetails)
	{
		JSONObject resultSet = new JSONObject();
		try
        {
            String result = scannerDetails.trim();
            if(result.contains(","))
            {
                // Removing every comma also strips digit grouping, so "ScanCount: 1,234" becomes
                // the value "1234", which the integer properties can take.
                result = result.replaceAll(",", "");
            }
            // Lines are split on carriage returns, and any newline left in a part is removed
            // below, so CRLF output splits cleanly.
            String[] results = result.split("\\r");
            for(String res : results)
            {
                if(res.contains(":"))
                {
                    String[] datas = res.split(":");
                    // Only exact key:value lines are kept: "Time: 10:30" splits into three parts
                    // and "Vendor:" into one (trailing empty part dropped), so both are skipped.
                    if(datas.length == 2 )
                    {
                        String key = datas[0].replaceAll("\\n", "").trim();
                        String value = datas[1].replaceAll("\\n", "").trim();
                        // A repeated key overwrites the earlier value.
                        resultSet.put(key, value);
                    }
                }
            }     
            return resultSet;
        }
        catch(Exception e)
        {
            logError(logger,e);
        }
        return resultSet;
	}
	
	/**
	 * Check whether string is null or empty
	 */
	public static boolean isNullOrWhitespace(String value)
	{
		// A string of only spaces counts as empty.
		if (value == null || value.trim().length() == 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Supported List of scanners
	 */
	private static List<String> supportedScannerList = new ArrayList<String>() {{
        add("TableScanner");
        add("HandScanner");
        }};
        
    /**
     * Get supported scanner model list
     */
	public static List<String> getSupportedScanner()
	{	
	    return supportedScannerList;
	}
	
    /**
     * Executes a command in the given directory and returns its output
     */
	public static String executeCommand(String[] command, File dir) {  
        try
        {
            ProcessBuilder pb = new ProcessBuilder(command);
            pb.directory(dir);
            // Error output is thrown away, so only standard output can be returned.
            pb.redirectError(ProcessBuilder.Redirect.DISCARD);
            final Process process = pb.start();
            // The output is read before waiting, so a long output cannot fill the pipe and block
            // the command.
            byte[] binData;
            try (InputStream stream = process.getInputStream()) {
                binData = readStream(stream);
            }
            process.waitFor();

            // A non-zero exit returns Constants.FAILEDPROCESSMESSAGE instead of the output, and
            // any exception returns null, so callers see three kinds of result.
            if (process.exitValue() != 0) {
                return Constants.FAILEDPROCESSMESSAGE;
            } else {
                // Bytes are decoded with the platform default charset.
                return new String(binData);
            }
        } catch (Exception e) {
            logError(logger,e);
        }
        return null;
    }
	
	public static byte[] readStream(InputStream is)
    {
        try
        {
            byte[] bucket = new byte[8192];
            java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream(bucket.length);

            int bytesRead = 0;

            // read returns -1 at end of stream; each chunk of up to 8192 bytes is appended, and a
            // read error makes the method return null.
            while ((bytesRead = is.read(bucket)) > -1)
            {
                outputStream.write(bucket, 0, bytesRead);
            }

            return outputStream.toByteArray();
        }
        catch(Exception e)
        {
            logError(logger,e);
        }

        return null;
    }
	
	public static void logInfo(Logger logger, String log)
	{
	    try {
	         // If encryption fails, encrypt returns the original text, so the message is logged in
	         // plain form.
	         logger.info(encrypt(log));  
	    }
        catch (Exception e) {
            logger.error(e);
        }
    }
	
	public static void logError(Logger logger, Throwable e)
    {
	    try {
	      //convert Exception to String
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          // The whole stack trace is encrypted and logged as one entry.
          e.printStackTrace(pw);
          String sStackTrace = sw.toString(); // stack trace as a string
          logger.error(encrypt(sStackTrace));   
	    }
	    catch (Exception ex) {
	        logger.error(ex);
        }
    }
	
    /**
     * Encrypt the text using Symmetric Encryption
     * @param textToEncrypt text to encrypt
     * @return if text is not encrypted it will return the original text, otherwise encrypted text will be returned
     */
    public static String encrypt(String textToEncrypt) {
        try {
            // Null or blank text is returned unchanged, so it is never encrypted.
            if (isNullOrWhitespace(textToEncrypt)) {
                return textToEncrypt;
            }
            // The key is derived again with PBKDF2 on every call, which adds that cost to each log
            // line.
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance(ALGO_NAME_NEW);
            KeySpec keySpec = new PBEKeySpec(
                    bytesToString(CYPHER_KEY).toCharArray(), SALT, COUNT,
                    KEY_LENGTH);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    secretKey.getEncoded(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(
                    CYPHER_VECTOR));
            // Plaintext bytes use the platform default charset and the ciphertext is returned as
            // base64.
            return toBase64String(cipher.doFinal(textToEncrypt.getBytes()));
        } catch (Exception e) {
            logger.error(e);
        }
        // Reached only after a failure, returning the input unencrypted.
        return textToEncrypt;
    }
    
    public static String toBase64String(final byte[] plainBinary) {
        // Null or empty input gives null, not an empty string.
        if (plainBinary != null && plainBinary.length > 0) {
            return bytesToString(new Base64().encode(plainBinary));
        }
        return null;
    }
    
    public static String bytesToString(byte[] bytes)
    {
        if(bytes!=null && bytes.length>0){
            try {
                   return new String(bytes,"UTF-8");
            }
            catch(UnsupportedEncodingException ue)
            {
                return new String(bytes);
            }
        }
        return null;
    }
    
    /**
     * Reduces all elements by 2 to derive the bytes used for encryption.
     */
    public static byte[] processKey(byte[] input)
    {
        try {
            for (int i = 0; i < input.length; i++) {
                // The array passed in is changed in place and the same array is returned.
                input[i] -= 2;
            }
            return input;
        } catch (Exception e) {
            logger.error(e);
        }
        return input;
    }
    
    /**
     * Gets CypherKey from package name
     */
    public static String getKeyFromPackageName() {

        String result = null;
        String pack = new Utils().getClass().getPackage().getName();
        try {
            String[] split = null;
            split = pack.split("\\.");
            // The first two dot-separated package segments are joined and their digits removed; a
            // package with fewer than two segments throws here and the method returns null.
            result = split[0] + split[1];
            result = result.replaceAll("[0-9]", "");
            // A joined string of 8 to 15 characters is doubled once and cut to 16, for example 10
            // characters become 20 and then 16; a string of 16 or more is kept unchanged.
            while (result.length() < 16) {
                result += result;
                result = result.substring(0, 16);
            }
            return result;
        } catch (Exception e) {
            logger.error(e);
        }
        return result;
    }
    
    public static String toBase64String(final String plainText) {
        if (!isNullOrWhitespace(plainText)) {
            return bytesToString(new Base64().encode(stringToBytes(plainText)));
        }
        return null;
    }
    
    public static byte[] stringToBytes(String string)
    {
        if(!isNullOrWhitespace(string)){
            try {
                return string.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // System doesn't support UTF-8, use default encoding.
                return string.getBytes();
            }
        }
        return null;
    }
    
    public static byte[] fromBase64StringToBinary(final String textToDecrypt) {
        if (!isNullOrWhitespace(textToDecrypt)) {
            return new Base64().decode(stringToBytes(textToDecrypt));
        }
        return null;
    }
    
    public static String getPassword()
    {
    	// A secret saved at enrollment takes precedence over the configured gateway password.
    	String secret = DBHelper.getSecret();
    	if(isNullOrWhitespace(secret)) {
    		return Settings.getGatewayPassword();
    	}
    	return secret;
    }
    
    public static String getName( String thingID, String model )
    {
    	// A name saved by a name job takes precedence; otherwise the fixed prefix plus the model
    	// is used.
    	String nameDB =  DBHelper.getName(thingID);
    	if(isNullOrWhitespace(nameDB)) {
    		return "Datalogic "+ model;
    	}
    	return nameDB;
    }
    
    /**
     * Directory of the program whose full path dlrmuPath builds; both use the platform file
     * separator.
     */
    public static final File dlrmuDir = new File(Constants.PROGRAM_FILES + File.separator + "DLSOPOS"
            + File.separator + "DLRMU" + File.separator);

    public static final String dlrmuPath = Constants.PROGRAM_FILES
                    + System.getProperty("file.separator") + "DLSOPOS" + System.getProperty("file.separator") 
                    + "DLRMU" + System.getProperty("file.separator") + "DLRMU.exe";

}
