/*
 * Holds the result of checking one link and writes it out as key=value lines for a report. The
 * constructor stores the link, its number, the test result, its text, the page HTML, the behaviour
 * and the parent link's URL string. toString prefixes every key with "link" plus the number and a
 * dot, so the entries of many links can share one report without clashing.
 */
package com.cyvarel.tools.htmlValidator;

import com.meterware.httpunit.WebLink;

import java.util.Properties;

/**
 * Link property standards for generating Report Html/Text....
 */
public class LinkProperty {
	
	/**
	 * TESTED_LINK, FINAL_TEST, TEXTE, PAGE_HTML, CYVAREL_BEHAVIOR and FATHER are the six keys
	 * toString writes after the prefix; VALID is the test value isValid looks for.
	 */
	public static final String LINK="link";
	public static final String TESTED_LINK="tested_link";
	public static final String FINAL_TEST="final_test";
	public static final String PAGE_HTML="page_html";
	public static final String TEXTE="texte";
	public static final String CYVAREL_BEHAVIOR="behavior";
	public static final String FATHER="father";
	public static final String NUMBER="number";
	public static final String INVALID="invalid";
	public static final String VALID="valid";
	public static final String NULL="nullissime";
	public static final String NO_ENCODE_INFO="no_encode_info";
	public static final String NO_DOCTYPE="no_doctype";
	public static final String ERROR="error";

	public static final String ERROR_500="internal_error";
	public static final String ERROR_404="page_not_found";
	public static final String ERROR_403="forbidden";
    //Exception de l'evaluator
    public static final String EVALEXCEPT="evaluator_exception";
    //Syntaxe javascript
    public static final String SCRIPTEXCEPT="script_exception";
    public static final String FNFEXCEPT="file_not_found_exception";
	
	
	//Resultat Cyvarel	
	public static final String CYVAREL_ERROR = ERROR;
	public static final String CYVAREL_CORRECT = "correct";
	
	private Properties props;
	private String link;
	private String test;
	private String page;
	private String texte;
	private int number;
	private String behaviour;
	private String father;
	public LinkProperty(){}
	/**
	 * Returned by getNumberOfProperty; it equals the six lines toString writes per link.
	 */
	private static int numberOfProperty=6;
	
	/**
	 * Creates a link property with all its values.
	 * @param father the link this one was found from, or null
	 */
	public LinkProperty(String link, int number, String test,String texte,String pageHtml,String behaviour,WebLink father){
		this.link=link;
		this.test=test;
		this.page=pageHtml;
		this.texte=texte;
		this.number=number;
		this.behaviour=behaviour;
		// Only the parent's URL string is kept, not the WebLink itself; a null parent is written
		// as "null" by toString.
		if(father!=null)
		this.father= father.getURLString();
		else
			this.father=null;
	}

	public String toString() {
		// With number 3 and link "a.html" the first line is "link3.tested_link=a.html"; any null
		// field prints as "null".
		StringBuffer st= new StringBuffer(LINK+number+"."+TESTED_LINK+"="+link+"\n");
		st.append(LINK+number+"."+FINAL_TEST+"="+test+"\n");
		st.append(LINK+number+"."+TEXTE+"="+texte+"\n");
		st.append(LINK+number+"."+PAGE_HTML+"="+page+"\n");
		st.append(LINK+number+"."+CYVAREL_BEHAVIOR+"="+behaviour+"\n");
		st.append(LINK+number+"."+FATHER+"="+father+"\n");
		return st.toString();
	}
	
	/**
	 * Is a link valid ?
	 */
	public boolean isValid() {
		// Valid only when test equals VALID exactly; null or any other result, such as ERROR,
		// counts as not valid.
		if(VALID.equals(test)) return true;
		return false;
		
	}
	/**
	 * @return Returns the numberOfProperty.
	 */
	public static int getNumberOfProperty() {
		return numberOfProperty;
	}
	/**
	 * @return Returns the behaviour.
	 */
	public String getBehaviour() {
		return behaviour;
	}
}
