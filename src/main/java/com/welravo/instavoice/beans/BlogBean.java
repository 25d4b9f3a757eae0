package com.welravo.instavoice.beans;

/**
 * Holds one blog post's metadata: its id, the blogger's id, type, date, duration, read count,
 * annotation and a web data URI, each behind a plain getter and setter. compareWith is not
 * overridden, so every comparison returns 0, and a stable Java object sort leaves a list of these
 * in its original order.
 */
public class BlogBean extends BaseBean {
	private String annotation;
	/**
	 * Kept as a String; no parsing or format check happens here.
	 */
	private String blogDate;
	private int blogDuration;
	private long blogId;
	private int blogReadCount;
	private String blogType;
	private String blogWebDataURI;
	private long bloggerId;

	public String getAnnotation() {
		return annotation;
	}

	public String getBlogDate() {
		return blogDate;
	}

	public int getBlogDuration() {
		return blogDuration;
	}

	public long getBlogId() {
		return blogId;
	}

	public int getBlogReadCount() {
		return blogReadCount;
	}

	public String getBlogType() {
		return blogType;
	}

	public String getBlogWebDataURI() {
		return blogWebDataURI;
	}

	public long getBloggerId() {
		return bloggerId;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public void setBlogDate(String blogDate) {
		this.blogDate = blogDate;
	}

	public void setBlogDuration(int blogDuration) {
		this.blogDuration = blogDuration;
	}

	public void setBlogId(long blogId) {
		this.blogId = blogId;
	}

	public void setBlogReadCount(int blogReadCount) {
		this.blogReadCount = blogReadCount;
	}

	public void setBlogType(String blogType) {
		this.blogType = blogType;
	}

	public void setBlogWebDataURI(String blogWebDataURI) {
		this.blogWebDataURI = blogWebDataURI;
	}

	public void setBloggerId(long bloggerId) {
		this.bloggerId = bloggerId;
	}
}
