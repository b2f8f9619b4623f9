/*
 * Serializable article record. SearchResultActivity passes it to ArticleActivity as an intent
 * extra and fills each list row from its title, content, updatetime and readcont.
 */
package com.brameria.unionpay.subscription.bean;

import java.io.Serializable;

public class PhoneArticle implements Serializable {
	private static final long serialVersionUID = 2098009116829672288L;
	public int id;
	public int docid;
	public int fid;
	public int readcont;
	public int mid;
	public int price;
	public String keywords;
	public String title;
	public String content;
	public String updatetime;
	public String yuliu;
	public boolean readed;

	@Override
	public String toString() {
		// The text lists every field except readed.
		return "PhoneArticle [id=" + id + ", docid=" + docid + ", fid=" + fid + ", readcont=" + readcont + ", mid="
				+ mid + ", price=" + price + ", keywords=" + keywords + ", title=" + title + ", content=" + content
				+ ", updatetime=" + updatetime + ", yuliu=" + yuliu + "]";
	}




	/**
	 * Sets seven fields; docid, fid, price, keywords and yuliu keep their defaults of 0 or null.
	 */
	public PhoneArticle(int id, int mid, String title, String content, String updatetime,int readcont,boolean readed) {
		this.id = id;
		this.mid = mid;
		this.content = content;
		this.title = title;
		this.updatetime = updatetime;
		this.readcont = readcont;
		this.readed = readed;
	}




	public PhoneArticle() {
		super();
	}
	
}
