/*
 * Saves each indexed upload from a FileUploadForm into the configured temporary upload directory,
 * records where it went as request attributes, then forwards to "success". Each non-empty file is
 * written under "#" plus its base name, with spaces turned into hyphens. The saved canonical path
 * is stored under "uploads[i]", and a map of the stored name and MIME type is stored under that
 * path. "fileattributes" and "FileName" are reset for every file, so they end up describing the
 * last one saved. Any exception is logged and rethrown.
 */
package com.actions;

import com.eventbee.general.EbeeConstantsF;
import com.eventbee.general.EventbeeLogger;
import com.eventbee.util.RequestSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImageUploadAction extends Action{

	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		try{			
			new RequestSaver(request,response,request.getSession(),"FORM_PARAMS","request",true);
			String clubids[]=request.getParameterValues("clubid");
			request.getSession();
			// The submitted club ids are passed on unchanged as the CLUBIDS attribute, or null if
			// none were sent.
			request.setAttribute("CLUBIDS",clubids);
			FileUploadForm myForm = (FileUploadForm) form;
			String className ="UploadAction.java";
			FormFile myFile=null;
			Map formFileMap=myForm.getUploads();
			// Counts every map entry, including entries whose file name is empty and so are not
			// written.
			request.setAttribute("NO_OF_PHOTOS",Integer.toString(formFileMap.size()));
			// Keys are looked up as "0" up to size minus one, and any index not in the map is
			// skipped.
			for(int i=0;i < formFileMap.size();i++){
				if(formFileMap.get(Integer.toString(i))!=null){
					myFile = (FormFile) formFileMap.get(Integer.toString(i));
					EventbeeLogger.log("com.eventbee.main",EventbeeLogger.DEBUG,"ImageUploadAction.java","myFile: "+myFile,"",null);
					String filemimetype=myFile.getContentType();
					String filename =myFile.getFileName(); //name of the file
					EventbeeLogger.log("com.eventbee.main",EventbeeLogger.DEBUG,"ImageUploadAction.java","fileName: "+filename,"",null);
					String paramName = "uploads["+i+"]" ;
					// A file input left blank reaches here with an empty name and only gets a null
					// attribute.
					if (filename!=null && !"".equals(filename))//for checking if there is a file or not
						{
							byte[] bytearray=myFile.getFileData();
							// A client name such as "C:\My Pics\a b.jpg" becomes "a b.jpg" and
							// then "a-b.jpg".
							String filenameval=baseName(filename).replaceAll(" ","-");
							// The directory comes from the temp.upload.filepath setting, with the
							// default used when that setting is absent.
							String dpath=EbeeConstantsF.get("temp.upload.filepath","/home/appuser/files/");
							 File nefile = new File(dpath,"#"+filenameval);
							//case a file with same name
							// The free name is claimed by creating the file, so two requests never get
							// the same one.
							boolean exists= !nefile.createNewFile();
							// Each clash prepends another "#": if "#a-b.jpg" is taken, "##a-b.jpg"
							// is tried, then "###a-b.jpg", and so on.
							while(exists)
							{
							 nefile = new File(dpath,"#"+nefile.getName());
							exists= !nefile.createNewFile();
							}
							OutputStream outStream = new FileOutputStream(nefile);  //write the bytes to the destination file
							try{
								outStream.write(bytearray);
								EventbeeLogger.log("com.eventbee.main",EventbeeLogger.ERROR,className,"UploadAction.java","nefile value is "+nefile,null);
								EventbeeLogger.log("com.eventbee.main",EventbeeLogger.DEBUG,"ImageUploadAction.java","nefile: "+nefile,"",null);
							}finally{
								outStream.close();
							}
								HashMap hmp =new HashMap();
								EventbeeLogger.log("com.eventbee.main",EventbeeLogger.ERROR,className,"UploadAction.java","File nane value is "+filenameval,null);
								EventbeeLogger.log("com.eventbee.main",EventbeeLogger.DEBUG,"ImageUploadAction.java","fileName: "+filenameval,"",null);
								hmp.put("uploadname",filenameval);
								hmp.put("filemimetype",filemimetype);	
								request.setAttribute("fileattributes",hmp);
								EventbeeLogger.log("com.eventbee.main",EventbeeLogger.ERROR,className,"UploadAction.java","path is value is "+nefile.getCanonicalPath(),null);
								request.setAttribute("FileName",nefile.getCanonicalPath());
								EventbeeLogger.log("com.eventbee.main",EventbeeLogger.ERROR,className,"UploadAction.java","fileattributes HashMap value is "+hmp,null);
								// The path is published both under the indexed field name and as a
								// key to its attribute map, so a page can go from field to path to
								// name and type.
								request.setAttribute(paramName,nefile.getCanonicalPath());
								request.setAttribute(nefile.getCanonicalPath(),hmp);
						}
					else
					{
						// Under the servlet API, setting an attribute to null removes it.
						request.setAttribute(paramName,null);
					}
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
	 * Keeps the part after the last '/' or '\', so both Unix and Windows client paths are cut
	 * down; with neither present, lastIndexOf gives -1 and the whole name is kept.
	 */
	private static String baseName(String name){
		int idx=Math.max(name.lastIndexOf('/'),name.lastIndexOf('\\'));
		return name.substring(idx+1);
	}
}//end action
