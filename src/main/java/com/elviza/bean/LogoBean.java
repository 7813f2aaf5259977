/*
 * Pairs an int res value with a name string, both assigned in the constructor.
 */
package com.elviza.bean;

public class LogoBean {
	public int res;
	public String name;
	
	public LogoBean(int res, String name) {
		this.res = res;
		this.name = name;
	}
}
