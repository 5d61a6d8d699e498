/*
 * Reads a notebook-list XML file with SAX as soon as the object is constructed, and collects one
 * NotebookInfo per notebook element. startElement clears the shared text buffer and, on a notebook
 * tag, starts a fresh NotebookInfo. characters appends chunks to that buffer, and endElement
 * copies the buffer into the matching field of the current notebook. On the closing notebook tag,
 * endElement appends the current notebook to the list.
 */
package com.bradedex.voltmemomobile.support;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NotebookListParser extends DefaultHandler{
	
	private String filePath;
	/**
	 * Holds finished NotebookInfo objects in document order; stays empty if parsing fails before
	 * any notebook closes.
	 */
	private ArrayList notebooks;
	
	/**
	 * Text gathered since the most recent start tag; endElement reads it as the value of the
	 * element being closed.
	 */
	private String text="";
	private Boolean textEnabled = false;
	
	private NotebookInfo currentNotebook;
	
	
	public NotebookListParser(String filePath){
		super();
		this.filePath = filePath;
		notebooks = new ArrayList();
		// Placeholder so the setters in endElement have a target even if a field tag appears
		// before any notebook tag.
		currentNotebook = new NotebookInfo("","","","");
		// Parsing runs inside the constructor, so getNotebooks is already complete once
		// construction returns.
		parseFile();
	}
	
	public ArrayList getNotebooks(){
		return notebooks;
	}
	
	/**
	 * Errors are only printed to stdout, so a malformed or missing file leaves just the notebooks
	 * that were added before the failure.
	 */
	private void parseFile(){
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			SAXParser sp = spf.newSAXParser();
			sp.parse(new File(filePath), this);
		} catch (ParserConfigurationException e) {
			System.out.println("ParserConfig error: " + e.getMessage());
		} catch (SAXException e) {
			System.out.println("SAXException : xml not well formed: " + e.getMessage());
		} catch (IOException e) {
			System.out.println("IO error " + e.getMessage());
		}
	}
	
	/** Note that the characters will be cut into small chunks inside this method
	 *  they need to be concatenated together in order to be completed */
	@Override
	public void characters(char[] ch, int start, int length){
		if(textEnabled) {
			text = text+new String(ch, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName){
		textEnabled = true;
		
		if(qName.equals("notebook")){	//</notebook>, add the finished notebook to the list.
			notebooks.add(currentNotebook);
		}
		if(qName.equalsIgnoreCase("bookname")){
			currentNotebook.setNotebookId(text);
		}
		if(qName.equalsIgnoreCase("description")){
			currentNotebook.setNotebookName(text);
		}
		if(qName.equalsIgnoreCase("keyword")){
			currentNotebook.setKeywords(text);
		}
		if(qName.equalsIgnoreCase("url")){
			currentNotebook.setDownloadUrl(text);
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes){
		textEnabled = true;
		// Clearing here means a leaf element such as <url>x</url> ends with text equal to exactly
		// "x".
		text="";
		
		//Create new notebook object if we get <notebook>
		if(qName.equalsIgnoreCase("notebook")){
			currentNotebook = new NotebookInfo("","","","");
		}
	}
}
