/*
 * Serializable record of one article comment, collected in ArticleCommentResponse.commentList;
 * every field is public and set directly.
 */
package com.brameria.unionpay.subscription.bean;

import java.io.Serializable;

/**
 * 栏目文章评论bean
 */
public class PhoneComment implements Serializable {
	private static final long serialVersionUID = -1312650358045140253L;
	public int id;
	public int aid;
	public int mid;
	public int uid;
	public String username;
	public String c_content;
	public String c_time;
}
