/*
 * Holds a single public list of strings in the field named list.
 */
package com.elviza.bean;

import java.util.List;

public class HeiListBean {
	public List<String> list;
}
