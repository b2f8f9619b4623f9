/*
 * Serializable holder of a user's id, phone and isopen value; isopen stays -1000 until assigned,
 * and toString prints all three fields.
 */
package com.brameria.unionpay.login.bean;

import java.io.Serializable;

/**
 * @category 存储用户详细信息的类
 */
public class UserInfo implements Serializable
{
	private static final long serialVersionUID = -2503691960213803855L;
	public String user_id;
	public String phone;
	public int isopen = -1000;

	@Override
	public String toString()
	{
		return "UserInfo [user_id=" + user_id + ", phone=" + phone + ", isopen=" + isopen + "]";
	}

}
