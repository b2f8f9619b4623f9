/*
 * Serializable form holding the account name and email for a password-recovery request; fields are
 * public and set directly or through the two-argument constructor.
 */
package com.brameria.unionpay.login.bean;

import com.brameria.unionpay.framework.annotation.UnFormAnnotation;

import java.io.Serializable;

/**
 * 找回密码表单
 */
public class GetBackForm implements Serializable
{
	@UnFormAnnotation
	private static final long serialVersionUID = -3070317758766124115L;
	/**
	 * 用户帐号
	 */
	public String username;

	/**
	 * 邮箱
	 */
	public String useremail;

	public GetBackForm(String username, String useremail)
	{
		this.username = username;
		this.useremail = useremail;
	}

	public GetBackForm()
	{
	}
}
