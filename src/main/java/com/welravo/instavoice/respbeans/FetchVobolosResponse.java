/*
 * Adds a BlogMessagesResponse list and a last_blog_id to ResponseBean; the list starts empty
 * rather than null, and last_blog_id reads 0 until set.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchVobolosResponse extends ResponseBean{
	public long getLast_blog_id() {
		return last_blog_id;
	}
	public void setLast_blog_id(long last_blog_id) {
		this.last_blog_id = last_blog_id;
	}
	public ArrayList<BlogMessagesResponse> getBlog_msgs() {
		return blog_msgs;
	}
	public void setBlog_msgs(ArrayList<BlogMessagesResponse> blog_msgs) {
		this.blog_msgs = blog_msgs;
	}
	private long last_blog_id;
	private ArrayList<BlogMessagesResponse> blog_msgs = new ArrayList<BlogMessagesResponse>();
}
