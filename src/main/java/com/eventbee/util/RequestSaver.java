package com.eventbee.util;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Saves the request's parameters (name to values) under the key given, as a request attribute,
 * where the forward target can read them.
 */
public class RequestSaver{

	public RequestSaver(HttpServletRequest request,HttpServletResponse response,HttpSession session,String key,String scope,boolean save){
		request.setAttribute(key,new HashMap(request.getParameterMap()));
	}
}
