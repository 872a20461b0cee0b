/*
 * Tests ImageUploadAction and UploadAction by calling execute directly with a Mockito request,
 * mocked FormFile uploads and a temporary folder set as the temp.upload.filepath system property.
 * Each test fills a form through BeanUtils, runs the action, then checks the written files on disk
 * and the attributes the action set on the request. The cases cover indexed upload forms,
 * DynaActionForm file properties, name clashes, empty file fields and a failed write.
 */
package com.actions;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.upload.FormFile;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadActionsTest{

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so stored files
	 * never clash across tests.
	 */
	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	HttpServletRequest request=mock(HttpServletRequest.class);
	ActionMapping mapping=new ActionMapping();
	ActionForward success=new ActionForward("success","/success.jsp",false);

	@Before
	public void setUp(){
		// setUp runs before every test, so the missing-directory override in
		// aFailureIsLoggedAndThrown does not carry into later tests.
		System.setProperty("temp.upload.filepath",folder.getRoot().getPath()+"/");
		// Each test asserts that execute returns this same forward instance.
		mapping.addForwardConfig(success);
	}

	/**
	 * The content type is fixed at image/png, so every expected fileattributes map carries that
	 * mime type.
	 */
	static FormFile file(String name,String data) throws Exception{
		FormFile file=mock(FormFile.class);
		when(file.getFileName()).thenReturn(name);
		when(file.getContentType()).thenReturn("image/png");
		when(file.getFileData()).thenReturn(data.getBytes());
		return file;
	}

	/**
	 * Keys such as "uploads(0)" use BeanUtils mapped-property syntax with key "0"; the response is
	 * passed as null.
	 */
	ActionForward post(Map fields) throws Exception{
		FileUploadForm form=new FileUploadForm();
		BeanUtils.populate(form,fields);
		return new ImageUploadAction().execute(mapping,form,request,null);
	}

	/**
	 * Expected attribute values are compared with equals, so they are built as the canonical path
	 * of the name inside the folder.
	 */
	String stored(String name) throws Exception{
		return new File(folder.getRoot(),name).getCanonicalPath();
	}

	@Test
	public void storesEachFileAndSetsItsAttributes() throws Exception{
		String clubids[]={"11","22"};
		Map params=new HashMap();
		params.put("clubid",clubids);
		// The same array instance is stubbed and put in params, so the equals checks on CLUBIDS
		// and FORM_PARAMS compare by reference.
		when(request.getParameterValues("clubid")).thenReturn(clubids);
		when(request.getParameterMap()).thenReturn(params);
		Map fields=new HashMap();
		// For this form the expected stored name drops the directory part, replaces the space with
		// a dash and prefixes '#'.
		fields.put("uploads(0)",file("C:\\pics\\my cat.png","cat"));
		fields.put("uploads(1)",file("b.png","bee"));

		assertSame(success,post(fields));

		assertEquals("cat",Files.readString(new File(stored("#my-cat.png")).toPath()));
		assertEquals("bee",Files.readString(new File(stored("#b.png")).toPath()));
		verify(request).setAttribute("FORM_PARAMS",params);
		verify(request).setAttribute("CLUBIDS",clubids);
		verify(request).setAttribute("NO_OF_PHOTOS","2");
		verify(request).setAttribute("uploads[0]",stored("#my-cat.png"));
		verify(request).setAttribute("uploads[1]",stored("#b.png"));
		// FileName, fileattributes and the path-keyed attribute are all expected to describe the
		// last file, b.png.
		verify(request).setAttribute("FileName",stored("#b.png"));
		Map attributes=new HashMap();
		attributes.put("uploadname","b.png");
		attributes.put("filemimetype","image/png");
		verify(request).setAttribute("fileattributes",attributes);
		verify(request).setAttribute(stored("#b.png"),attributes);
	}

	@Test
	public void storesEachFilePropertyOfADynaFormUnderItsName() throws Exception{
		when(request.getParameterMap()).thenReturn(new HashMap());
		FormBeanConfig config=new FormBeanConfig();
		config.setType(DynaActionForm.class.getName());
		config.addFormPropertyConfig(new FormPropertyConfig("file1",FormFile.class.getName(),null));
		config.addFormPropertyConfig(new FormPropertyConfig("file2",FormFile.class.getName(),null));
		// The form is built from a config with two FormFile properties; no servlet is needed to
		// create it.
		DynaActionForm form=(DynaActionForm)config.createActionForm((ActionServlet)null);
		Map fields=new HashMap();
		fields.put("file1",file("/home/me/my cat.png","cat"));
		fields.put("file2",file("b.png","bee"));
		BeanUtils.populate(form,fields);

		assertSame(success,new UploadAction().execute(mapping,form,request,null));

		// Unlike the indexed form, this path keeps the space, and uploadname holds the full
		// original path.
		assertEquals("cat",Files.readString(new File(stored("#my cat.png")).toPath()));
		assertEquals("bee",Files.readString(new File(stored("#b.png")).toPath()));
		verify(request).setAttribute("FORM_PARAMS",new HashMap());
		verify(request).setAttribute("file1",stored("#my cat.png"));
		verify(request).setAttribute("file2",stored("#b.png"));
		Map attributes=new HashMap();
		attributes.put("uploadname","/home/me/my cat.png");
		attributes.put("filemimetype","image/png");
		verify(request).setAttribute(stored("#my cat.png"),attributes);
	}

	@Test
	public void aNameClashPrependsOneMoreHash() throws Exception{
		// Both '#a.png' and '##a.png' already exist, so the upload is expected at '###a.png' and
		// the empty '#a.png' is left unchanged.
		folder.newFile("#a.png");
		folder.newFile("##a.png");
		Map fields=new HashMap();
		fields.put("uploads(0)",file("a.png","new"));

		post(fields);

		assertEquals("new",Files.readString(new File(stored("###a.png")).toPath()));
		assertEquals(0,new File(stored("#a.png")).length());
		verify(request).setAttribute("uploads[0]",stored("###a.png"));
	}

	@Test
	public void anEmptyFileFieldRemovesItsAttribute() throws Exception{
		Map fields=new HashMap();
		// An empty name and empty data: the attribute is expected to be set to null and no file
		// written.
		fields.put("uploads(0)",file("",""));

		assertSame(success,post(fields));

		verify(request).setAttribute("uploads[0]",null);
		assertEquals(0,folder.getRoot().list().length);
	}

	@Test
	public void aFailureIsLoggedAndThrown() throws Exception{
		// The target directory does not exist, so writing the file fails.
		System.setProperty("temp.upload.filepath",folder.getRoot().getPath()+"/missing/");
		final List records=new ArrayList();
		Logger logger=Logger.getLogger("com.eventbee.exception");
		Handler handler=new Handler(){
			public void publish(LogRecord record){ records.add(record); }
			public void flush(){}
			public void close(){}
		};
		logger.addHandler(handler);
		Map fields=new HashMap();
		fields.put("uploads(0)",file("a.png","data"));
		try{
			post(fields);
			fail("no exception thrown");
		}catch(IOException e){
			// Exactly one record is expected on the com.eventbee.exception logger, carrying the
			// same exception that was thrown.
			assertEquals(1,records.size());
			assertSame(e,((LogRecord)records.get(0)).getThrown());
		}finally{
			// The handler is removed even on failure, so it does not collect records from other
			// tests.
			logger.removeHandler(handler);
		}

		verify(request,never()).setAttribute(eq("uploads[0]"),any());
	}
}
