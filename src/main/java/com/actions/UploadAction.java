/*
 * Saves every file property of a DynaActionForm into the configured temporary upload directory,
 * records each saved location as a request attribute, then forwards to "success". It walks all of
 * the form's properties. A file with a non-empty name is stored as "#" plus its base name, with
 * spaces kept, and "#" is prepended until a new file can be created. The property name maps to the
 * canonical path, and that path maps to the client's file name and MIME type. Exceptions are
 * logged and rethrown.
 */
package com.actions;

import com.eventbee.general.EbeeConstantsF;
import com.eventbee.general.EventbeeLogger;
import com.eventbee.util.RequestSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class UploadAction extends Action{

	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		try{
			
			new RequestSaver(request,response,request.getSession(),"FORM_PARAMS","request",true);
			DynaActionForm myForm = (DynaActionForm) form;
			Map parammap=myForm.getMap();
			Set mapset=parammap.entrySet();
			String className ="UploadAction.java",paramName=null;
			FormFile myFile=null;
			EventbeeLogger.log("com.eventbee.main",EventbeeLogger.DEBUG,"UploadAction.java","parammap: "+parammap,"",null);
			for (Iterator itr=mapset.iterator();itr.hasNext();){
				
					String filemimetype="";
					Map.Entry mapentry=(Map.Entry)itr.next();
					paramName=mapentry.getKey().toString();
					// Only non-null FormFile values are saved, and all other properties get a null
					// attribute.
					if(mapentry.getValue()!=null && (mapentry.getValue() instanceof FormFile))
					{
				
						myFile=(FormFile)myForm.get(paramName);
						filemimetype=myFile.getContentType();
						String filename =myFile.getFileName(); //name of the file
						
						// An empty file input matches neither branch, so no attribute is set for
						// it.
						if (filename!=null && !"".equals(filename))//for checking if there is a file or not
						{
							byte[] bytearray=myFile.getFileData();
						
							String dpath=EbeeConstantsF.get("temp.upload.filepath","/home/appuser/files/");
							// "C:\docs\report 1.pdf" is stored as "#report 1.pdf", with no hyphen
							// substitution as in ImageUploadAction.
							File nefile = new File(dpath,"#"+baseName(filename));
							//case a file with same name
							// The free name is claimed by creating the file, so two requests never get
							// the same one.
							boolean exists= !nefile.createNewFile();
							// On a clash, "#report 1.pdf" becomes "##report 1.pdf" and so on until
							// createNewFile succeeds.
							while(exists)
							{
								nefile = new File(dpath,"#"+nefile.getName());
								exists= !nefile.createNewFile();
							}
						
							OutputStream outStream = new FileOutputStream(nefile);  //write the bytes to the destination file
							try{
								outStream.write(bytearray);
								EventbeeLogger.log("com.eventbee.main",EventbeeLogger.DEBUG,className,"UploadAction.java","nefile value is "+nefile,null);
							}finally{
								outStream.close();
							}
							HashMap hmp =new HashMap();
							EventbeeLogger.log("com.eventbee.main",EventbeeLogger.DEBUG,className,"UploadAction.java","File nane value is "+filename,null);
							// Records the name exactly as the client sent it, including any
							// directory part, not the stored base name.
							hmp.put("uploadname",filename);
							hmp.put("filemimetype",filemimetype);	
							// Overwritten on each saved file, so after the loop it holds the last
							// file's map.
							request.setAttribute("fileattributes",hmp);
							request.setAttribute("FileName",nefile.getCanonicalPath());
							EventbeeLogger.log("com.eventbee.main",EventbeeLogger.DEBUG,className,"UploadAction.java","fileattributes HashMap value is "+hmp,null);
							request.setAttribute(paramName,nefile.getCanonicalPath());
							request.setAttribute(nefile.getCanonicalPath(),hmp);
						}
			
					}else
					{
						request.setAttribute(paramName,null);
					}
					
				}
		
		}
		catch(Exception e)
		{
			EventbeeLogger.logException("com.eventbee.exception",EventbeeLogger.ERROR,"UploadAction.java","exception: ",e.getMessage(),e);
			throw e;
		}
			return mapping.findForward("success");  
			
	}//end execute

	/**
	 * Strips everything up to the last '/' or '\'. A name with neither separator gives an index of
	 * -1, so the whole string is returned.
	 */
	private static String baseName(String name){
		int idx=Math.max(name.lastIndexOf('/'),name.lastIndexOf('\\'));
		return name.substring(idx+1);
	}
}//end action
