package com.eventbee.general;

/**
 * The application's settings, read from the JVM system properties: a run sets one with
 * -Dtemp.upload.filepath=/tmp/uploads/.
 */
public class EbeeConstantsF{

	public static String get(String key,String defaultValue){
		return System.getProperty(key,defaultValue);
	}
}
