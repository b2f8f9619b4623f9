/*
 * Holds the five text values of a registration form in public fields, set directly or through the
 * constructor, and is Serializable so the whole form can be written as one object.
 */
package com.brameria.unionpay.regist.bean;

import com.brameria.unionpay.framework.annotation.UnFormAnnotation;

import java.io.Serializable;

public class RegistForm implements Serializable{
	@UnFormAnnotation
	private static final long serialVersionUID= -3070317758766124115L;

	public RegistForm(){}
	/**
	 * The arguments come in the order phone number, password, company, department, email, so
	 * password is second here although its field is declared last.
	 */
	public RegistForm(String phoneNumber, String password, String company, String department, String email) {
		super();
		this.phoneNumber = phoneNumber;
		this.company = company;
		this.department = department;
		this.email = email;
		this.password = password;
	}

	/**
	 * 手机号码
	 */
	public String phoneNumber;

	/**
	 * 公司
	 */
	public String company;
	
	/**
	 * 部门
	 */
	public String department;
	/**
	 * 邮箱
	 */
	public String email;
	
	/**
	 * 密码
	 */
	public String password;
	
}
