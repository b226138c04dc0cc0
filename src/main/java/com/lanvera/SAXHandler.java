/*
 * A SAX handler that builds one Word from a parsed document. Attributes of a "word" element go
 * onto a new Word. Each "definition" element becomes a Definition that is added to a shared list
 * when its end tag arrives. At the end of "word", that list is attached to the Word. Call
 * gethdWord after parsing.
 */
package com.lanvera;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXHandler extends DefaultHandler {
	
	private Word word; // save Word from parser
	private Definition definit; // save Definition form parser
	private List<Definition> definitions; // save all Definition form parser
	private String preTag;
	
		
	//get word
	public Word gethdWord(){
		// Returns null if the document had no "word" element. If there were several, it returns
		// the last one.
		return word;
	}
			
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
				
		// A fresh list for each document, so definitions from an earlier parse never carry over.
		definitions = new ArrayList<Definition>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// Matching uses localName, which is filled in only when the parser is namespace-aware.
		if("word".equals(localName)){
			word = new Word();
			word.setTaiwan(attributes.getValue("taiwan"));
			word.setThanyu(attributes.getValue("thanyu"));
			word.setTphon(attributes.getValue("tphon"));
		}
		else if("definition".equals(localName)){
			definit = new Definition();
			definit.setContent(attributes.getValue("content"));
			definit.setSort(attributes.getValue("sort"));
		}
		preTag = localName;// save the present tag.
	}	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if ("word".equals(localName) && word !=null) {
			// Attaches the list object itself, so definitions ending after this tag are still
			// added to it. Repeated "word" elements all share this one list.
			word.setDefinition(definitions);
		} 
		else if("definition".equals(localName) && definit != null){
				definitions.add(definit);
				// Cleared so that a later end tag cannot add the same Definition twice.
				definit = null;
		}
		preTag = null; // clean the tag.
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
