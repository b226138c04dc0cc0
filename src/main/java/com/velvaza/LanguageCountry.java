/*
 * Holds one language choice: its display text, an image resource id, its English name and an
 * optional flag value.
 */
package com.velvaza;

public class LanguageCountry {

	private Integer imFlag;
	private String tvLanguage;
	private int ivLanguage;
	private String tvEngLanguage;
	
	/**
	 * Leaves imFlag null. Only the four-argument constructor or setImFlag sets it.
	 */
	public LanguageCountry(String tv,int iv, String eng) {
		tvLanguage = tv;
		ivLanguage = iv;
		tvEngLanguage = eng;
	}

	public LanguageCountry(Integer im, String tv,int iv, String eng) {
		imFlag = im;
		tvLanguage = tv;
		ivLanguage = iv;
		tvEngLanguage = eng;
	}
	
	public Integer getImFlag() {
		return imFlag;
	}

	public void setImFlag(Integer imFlag) {
		this.imFlag  = imFlag;
	}
	
	public String getTvLanguage() {
		return tvLanguage;
	}

	public void setTvLanguage(String tvLanguage) {
		this.tvLanguage = tvLanguage;
	}

	public int getivLanguage() {
		return ivLanguage;
	}

	public void setivLanguage(int ivLanguage) {
		this.ivLanguage = ivLanguage; 
	}
	
	/**
	 * The English name has no setter and is fixed at construction.
	 */
	public String getTvEngLanguage() {
		return tvEngLanguage;
	}
}
