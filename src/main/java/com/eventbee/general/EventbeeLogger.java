package com.eventbee.general;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes each message, its text parts joined, to the named java.util.logging logger, with the
 * stack trace of the exception given.
 */
public class EventbeeLogger{

	public static final Level DEBUG=Level.FINE;
	public static final Level ERROR=Level.SEVERE;

	public static void log(String logger,Level level,String source,String text,String detail,Throwable t){
		Logger.getLogger(logger).log(level,source+" "+text+" "+detail,t);
	}

	public static void logException(String logger,Level level,String source,String text,String detail,Throwable t){
		log(logger,level,source,text,detail,t);
	}
}
