/*
 * Holds one blog entry as plain fields with getters and setters. The date is a String, and the id,
 * duration and heard count are ints that read 0 until set.
 */
package com.welravo.instavoice.respbeans;

public class BlogList {
	private int blog_id;
	private String blog_type;
	private int blog_duration;
	/**
	 * Kept as text with no parsing here, unlike BlogListResp, which holds the date as a long.
	 */
	private String blog_date;
	private String annotation;
	/**
	 * Primitive int, so an unset count and a count of zero look the same.
	 */
	private int iv_blog_heard_cnt;
	private String blog_web_data_uri;
	
	public String getAnnotation() {
		return annotation;
	}
	public String getBlog_date() {
		return blog_date;
	}
	public int getBlog_duration() {
		return blog_duration;
	}
	public int getBlog_id() {
		return blog_id;
	}
	public String getBlog_type() {
		return blog_type;
	}
	public String getBlog_web_data_uri() {
		return blog_web_data_uri;
	}
	public int getIv_blog_heard_cnt() {
		return iv_blog_heard_cnt;
	}
	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}
	public void setBlog_date(String blog_date) {
		this.blog_date = blog_date;
	}
	public void setBlog_duration(int blog_duration) {
		this.blog_duration = blog_duration;
	}
	public void setBlog_id(int blog_id) {
		this.blog_id = blog_id;
	}
	public void setBlog_type(String blog_type) {
		this.blog_type = blog_type;
	}
	public void setBlog_web_data_uri(String blog_web_data_uri) {
		this.blog_web_data_uri = blog_web_data_uri;
	}
	public void setIv_blog_heard_cnt(int iv_blog_heard_cnt) {
		this.iv_blog_heard_cnt = iv_blog_heard_cnt;
	}
	
	
}
