/*
 * Holds one blog entry whose optional numbers and type are kept in wrapper fields. The getters for
 * duration, heard count and type turn a null wrapper into 0 or the null character, so callers
 * always get a primitive.
 */
package com.welravo.instavoice.respbeans;

public class BlogListResp {

	private Long blogId;
	/**
	 * Primitive long, so it reads 0 until set and needs no null check.
	 */
	private long blogDateLong;
	private Integer blogDuration;
	private String annotation;
	private Character blogType;
	private Long bloggerId;

	public String getAnnotation() {
		return annotation;
	}

	public String getBlog_data() {
		return blogData;
	}

	public long getBlog_date_long() {
		return blogDateLong;
	}

	public int getBlog_duration() {
		// For a new instance blogDuration is null, so this returns 0; after setBlog_duration(30)
		// it returns 30.
		return blogDuration != null ? blogDuration : 0;
	}

	public Long getBlog_id() {
		return blogId;
	}

	public char getBlog_type() {
		// Returns '\0' when no type was set, so callers test for that character instead of null.
		return blogType != null ? blogType : '\0';
	}

	public String getBlog_web_data_URI() {
		return blogWebDataURI;
	}

	public Long getBlogger_id() {
		return bloggerId;
	}

	public int getIv_blog_heard_cnt() {
		return ivBlogHeardCnt != null ? ivBlogHeardCnt : 0;
	}

	private Integer ivBlogHeardCnt;

	private String blogWebDataURI;

	private String blogData;

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public void setBlog_data(String blogData) {
		this.blogData = blogData;
	}

	public void setBlog_date_long(long blogDateLong) {
		this.blogDateLong = blogDateLong;
	}

	public void setBlog_duration(int blogDuration) {
		this.blogDuration = blogDuration;
	}

	public void setBlog_id(Long blogId) {
		this.blogId = blogId;
	}

	public void setBlog_type(char blogType) {
		this.blogType = blogType;
	}

	public void setBlog_web_data_URI(String blogWebDataURI) {
		this.blogWebDataURI = blogWebDataURI;
	}

	public void setBlogger_id(Long bloggerId) {
		this.bloggerId = bloggerId;
	}

	public void setIv_blog_heard_cnt(int ivBlogHeardCnt) {
		this.ivBlogHeardCnt = ivBlogHeardCnt;
	}

}
