/*
 * Public-field record for one item, holding ids, classification names, cover, keywords, content,
 * URLs, read and click counters, creator, date, delete flag and sort order. JiaoChengAdapter reads
 * title, keyWord1, keyWord2, createDate and cover.
 */
package com.elviza.bean;

public class JiaoChengBean {
	public Integer id;
	public String title;
	public Integer classificationId;
	public String classificationName;
	public Integer classificationSupId;
	public String classificationSupName;
	public String cover;
	public String keyWord1;
	public String keyWord2;
	public String content;
	public String shareUrl;
	public String readUrl;
	public String iosReadUrl;
	public String readYead;
	public String readMonth;
	public String readWeek;
	public String readYesterday;
	public Integer readCount;
	public Integer readCount2;
	public Integer clickCount;
	public Integer clickCount2;
	public Integer createUserId;
	public String createDate;
	public Integer isDelete;
	public Integer sort;
}
