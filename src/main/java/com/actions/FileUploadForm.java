/*
 * Form bean that collects uploaded files in a map keyed by each file's index as a decimal string,
 * so index 2 is stored under "2".
 */
package com.actions;

import java.util.HashMap;
import java.util.Map;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class FileUploadForm extends ActionForm{

	private Map formFiles;
	
	public FileUploadForm(){
		formFiles= new HashMap();
	}
	public Map getUploads(){
		return formFiles;
	}
	
	public void setUploads(int i,FormFile ff){
		formFiles.put(Integer.toString(i),ff);
	}
	
}
