/*
 * Wraps a response code and a description around a list of JiaoChengBean items.
 */
package com.elviza.bean;

import java.util.List;

public class JiaoChengRequstBean {
	public String resCode;
	public String resDesc;
	public List<JiaoChengBean> dataList;
}
