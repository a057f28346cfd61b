/*
 * Runs end-to-end login checks against a web application through HttpUnit as a JUnit 3 test case.
 * Each test fetches the login page, fills the email and password fields of its first form, submits
 * it and looks for a message in the reply text. The last test also follows a link from the
 * logged-in page. suite fixes the run order, and main runs that suite in the text runner.
 */
package com.cyvarel.tools.htmlValidator;

import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.xml.sax.SAXException;

public class TestHttpunit extends TestCase {

	private String loginUrl; // the login page of the web application

	public TestHttpunit(String arg) {
		super(arg);
	}

	protected void setUp() throws Exception {
		// setUp runs before every test, so each one takes the URL from the testhttpunit.url system
		// property, or the built-in default when it is unset.
		loginUrl = System.getProperty("testhttpunit.url", "http://testserver.example:8090/app/login");
	}

	public static void main(String args[]) {
		TestRunner.run(suite());
	}

	/**
	 * Test if a login is OK.
	 */
	public void testGoodLogin() throws IOException, SAXException{
		
		// A fresh conversation per test means no cookies or session carry over, so each test logs
		// in on its own.
		WebConversation wc=new WebConversation();
		WebRequest req=new GetMethodWebRequest(loginUrl);
		WebResponse resp= wc.getResponse(req);
		System.out.println( resp.getTitle()); 
		//Recup du premier formulaire
		WebForm form[]=resp.getForms();
		// Assumes the login form is the first form on the page; a page with no forms throws
		// ArrayIndexOutOfBoundsException here.
		form[0].setParameter("email","admin@site.example");
		form[0].setParameter("password","<password>");

		WebResponse reslogin=form[0].submit();
		System.out.println(reslogin.getTitle());
		// Passes when the welcome word appears anywhere in the reply text; the match is
		// case-sensitive.
		Assert.assertTrue(reslogin.getText().indexOf("Bienvenue")!=-1);
		
		
	}
	/**
	 * Test if a login is not OK.
	 */
	public void testBadPassword() throws IOException, SAXException{
		
		WebConversation wc=new WebConversation();
		WebRequest req=new GetMethodWebRequest(loginUrl);
		WebResponse resp= wc.getResponse(req);
		System.out.println( resp.getTitle()); 
		//Recup du premier formulaire
		WebForm form[]=resp.getForms();
		form[0].setParameter("email","admin@site.example");
		form[0].setParameter("password","<wrong-password>");

		WebResponse reslogin=form[0].submit();
		Assert.assertTrue(reslogin.getText().indexOf("Authentication failed")!=-1);
		
		
	}	
	
	/**
	 * Test if a login is not OK.
	 */
	public void testBadEmail() throws IOException, SAXException{
		
		WebConversation wc=new WebConversation();
		WebRequest req=new GetMethodWebRequest(loginUrl);
		WebResponse resp= wc.getResponse(req);
		System.out.println( resp.getTitle()); 
		//Recup du premier formulaire
		WebForm form[]=resp.getForms();
		// The value has no @ part, so the test expects the e-mail format message rather than an
		// authentication failure.
		form[0].setParameter("email","admin");
		form[0].setParameter("password","<password>");

		WebResponse reslogin=form[0].submit();
		Assert.assertTrue(reslogin.getText().indexOf("Invalid e-mail address: please retype it")!=-1);
		
		
	}	
	
	public void testLinkCommunication() throws IOException, SAXException {
		
		WebConversation wc=new WebConversation();
		WebRequest req=new GetMethodWebRequest(loginUrl);
		WebResponse resp= wc.getResponse(req);
		System.out.println( resp.getTitle()); 
		//Recup du premier formulaire
		WebForm form[]=resp.getForms();
		form[0].setParameter("email","admin@site.example");
		form[0].setParameter("password","<password>");

		// getTableStartingWith picks the table whose first cell text begins with "communication";
		// if there is none it returns null and the next call fails.
		WebResponse reslogin=form[0].submit();
		//On recupere la liste des communications
		WebTable communication=reslogin.getTableStartingWith("communication");
		//a priori, c'est celle-ci
		TableCell com1=communication.getTableCell(0,0);
		//on va sur le premier lien
		WebLink linkcom=com1.getLinks()[0];
		//Recupere la page suivante
		resp= wc.getResponse(linkcom.getRequest());
		// No assertion: the test passes unless a step throws, and only prints the page it reached.
		System.out.println(resp.getText());
	}	
	
	public static TestSuite suite() {
		// Tests run in the order they are added; each builds its own conversation, so the order
		// does not change their outcome.
		TestSuite suite = new TestSuite();
		//tester les mots de passe
		suite.addTest(new TestHttpunit("testBadPassword"));
		suite.addTest(new TestHttpunit("testBadEmail"));
		suite.addTest(new TestHttpunit("testGoodLogin"));
		
		suite.addTest(new TestHttpunit("testLinkCommunication"));
		return suite;
	}

}
