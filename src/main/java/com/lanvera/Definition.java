/*
 * Plain holder for one definition's sort label and text; both are null until set.
 */
package com.lanvera;

//save one definition of the word
public class Definition {
	private String content;
	private String sort;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
}
