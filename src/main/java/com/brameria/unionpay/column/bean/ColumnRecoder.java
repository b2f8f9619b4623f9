/*
 * Holds one column module: its id, site, name, several price strings, counters and subscription
 * fields, all public. ColumnParser fills instances from a JSON array by field name, the two
 * adapters read id, moduleName and shortname, and toString prints every field for logging.
 */
package com.brameria.unionpay.column.bean;

import com.brameria.unionpay.framework.bean.BaseResponse;

public class ColumnRecoder extends BaseResponse {

	private static final long serialVersionUID = -6992339628367533488L;

    /**
     * Both adapters name the module image after id minus one, so id 1 maps to image 0.
     */
    public int id;
    public int site;
    public String moduleName;	//模块名称
    public String module_fid;
    public String module_key;
    public String module_flag;
    public String m_price;
    public String q_price;
    public String s_price;
    public String y_price;
    public String switch_keyword;
    public String miaoshu;
    public String clickcount;
    public String subscribecount;
    public String begindate;
    public String dingyue;
    public String shortname;
    public boolean isAdd;

	/**
	 * The no-argument constructor lets the JSON library create an instance before it assigns the
	 * fields.
	 */
	public ColumnRecoder() {
		super();
	}



	/**
	 * Every other field keeps its default, meaning null strings and a site of zero.
	 */
	public ColumnRecoder(int id, String moduleName, boolean isAdd) {
		super();
		this.id = id;
		this.moduleName = moduleName;
		this.isAdd = isAdd;
	}



	/**
	 * Leaves site, module_fid, module_key, module_flag, m_price and switch_keyword at their
	 * defaults.
	 */
	public ColumnRecoder(int id, String moduleName, String q_price,
                         String s_price, String y_price, String miaoshu,
                         String clickcount, String subscribecount, String begindate,
                         String dingyue, String shortname, boolean isAdd) {
		super();
		this.id = id;
		this.moduleName = moduleName;
		this.q_price = q_price;
		this.s_price = s_price;
		this.y_price = y_price;
		this.miaoshu = miaoshu;
		this.clickcount = clickcount;
		this.subscribecount = subscribecount;
		this.begindate = begindate;
		this.dingyue = dingyue;
		this.shortname = shortname;
		this.isAdd = isAdd;
		this.shortname = shortname;
	}

	@Override
	public String toString() {
		return "ColumnRecoder [id=" + id + ", site=" + site + ", moduleName="
				+ moduleName + ", module_fid=" + module_fid + ", module_key="

				+ module_key + ", module_flag=" + module_flag + ", m_price="
				+ m_price + ", q_price=" + q_price + ", s_price=" + s_price
				+ ", y_price=" + y_price + ", switch_keyword=" + switch_keyword
				+ ", miaoshu=" + miaoshu + ", clickcount=" + clickcount
				+ ", subscribecount=" + subscribecount + ", begindate="
				+ begindate + ", dingyue=" + dingyue + ", shortname="
				+ shortname + ", isAdd=" + isAdd + "]";
	}
	
	
	
	
}
