/*
 * Holds one parsed dictionary entry: the three attributes of a "word" element and its list of
 * definitions. SAXHandler fills it through the setters.
 */
package com.lanvera;

import java.util.List;

//save the word for call
public class Word {
	private String taiwan;
	private String tphon;
	private String thanyu;
	private List<Definition> definition;
	
	public String getTaiwan() {
		return taiwan;
	}
	public void setTaiwan(String taiwan) {
		this.taiwan = taiwan;
	}
	public String getTphon() {
		return tphon;
	}
	public void setTphon(String tphon) {
		this.tphon = tphon;
	}
	public String getThanyu() {
		return thanyu;
	}
	public void setThanyu(String thanyu) {
		this.thanyu = thanyu;
	}
	public List<Definition> getDefinition() {
		return definition;
	}
	/**
	 * Stores the given list reference without copying, so later changes to that list show through
	 * getDefinition.
	 */
	public void setDefinition(List<Definition> definition) {
		this.definition = definition;
	}
}
