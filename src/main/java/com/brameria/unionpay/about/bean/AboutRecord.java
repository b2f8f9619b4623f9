/*
 * Plain holder pairing an id string with an image URL string, both as public fields.
 */
package com.brameria.unionpay.about.bean;

public class AboutRecord {
	public String id;
	public String imgUrl;

	public AboutRecord() {
		super();
	}

	public AboutRecord(String id, String imgUrl) {
		this.id = id;
		this.imgUrl = imgUrl;
	}
}
