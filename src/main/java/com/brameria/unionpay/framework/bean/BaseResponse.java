/*
 * Empty Serializable root for response beans, so any subclass can travel as an Intent extra.
 */
package com.brameria.unionpay.framework.bean;

import java.io.Serializable;

/**
 * 所有接口返回信息的基类，可放入Intent中传递
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = 5209713823347722105L;
}
