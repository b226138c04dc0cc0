/*
 * Looks up a keyword in a remote dictionary API and keeps the parsed Word and its definitions. The
 * keyword constructor does a blocking HTTP GET and passes the response to readXML, which parses it
 * with SAXHandler. Any failure is printed, and both getters then return null.
 */
package com.lanvera;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class UseSaxParser {
	private Word word;
	private List<Definition> definitions;
	
	public List<Definition> getDefinitions(){ 
		return definitions;
	} 
	
	public Word getWord(){ 
		return word;
	} 
	
	public UseSaxParser() {	} 

	/**
	 * Runs the network request on the calling thread. On any exception, word and definitions stay
	 * null.
	 */
	public UseSaxParser(String keyword){
		URL url;
		try {
			url = new URL(
					"http://chinese-linguipedia.org/clk/index.php/api/words/main/"
					+ URLEncoder.encode(keyword, "UTF-8").replace("+", "%20"));
			HttpURLConnection hUrlConn = (HttpURLConnection) url.openConnection();
			hUrlConn.setRequestMethod("GET");
			hUrlConn.setConnectTimeout(5000);
			InputStream inputStream = hUrlConn.getInputStream();
			word = readXML(inputStream);
			// definitions comes from the Word and stays null when no Word was parsed.
			if(word != null) definitions = word.getDefinition(); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
					
	}
		
	/**
	 * Parses the stream into a Word, or null if there was no "word" element. The stream is closed
	 * even when parsing throws, and the exception still propagates.
	 */
	public static Word readXML(InputStream inputStream) throws Exception{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // SAXHandler matches on localName
		// do not resolve external entities from the downloaded document
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		SAXHandler handler = new SAXHandler();
		try {
			parser.parse(inputStream, handler);
		} finally {
			inputStream.close();
		}
		return handler.gethdWord();
	}

	
}
