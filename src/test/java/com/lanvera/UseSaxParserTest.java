/*
 * Checks UseSaxParser.readXML on small UTF-8 documents. It returns one Word, or null when no word
 * element appears. Every definition element in the document, even one outside the word, is
 * expected to be added to that Word in document order, and missing attributes are read as null.
 */
package com.lanvera;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

public class UseSaxParserTest {
	private static Word read(String xml) throws Exception {
		return UseSaxParser.readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void missingAttributesAreNullAndNoWordIsNull() throws Exception {
		Word word = read("<words><word taiwan=\"月\"><definition sort=\"1\"/></word></words>");
		assertEquals("月", word.getTaiwan());
		assertNull(word.getTphon());
		assertNull(word.getThanyu());
		assertNull(word.getDefinition().get(0).getContent());
		assertNull(read("<words><definition sort=\"1\" content=\"x\"/></words>"));
	}

	@Test
	public void definitionsAcrossTheDocumentLandInTheWord() throws Exception {
		Word word = read("<words><definition sort=\"1\" content=\"before\"/>"
				+ "<word taiwan=\"山\" tphon=\"ㄕㄢ\" thanyu=\"shān\"><definition sort=\"2\" content=\"in\"/></word>"
				+ "<definition sort=\"3\" content=\"after\"/></words>");
		assertEquals("ㄕㄢ", word.getTphon());
		// There are three definitions: the one before the word, the one inside it and the one
		// after.
		assertEquals(3, word.getDefinition().size());
		assertEquals("after", word.getDefinition().get(2).getContent());
		assertEquals("3", word.getDefinition().get(2).getSort());
	}
}
