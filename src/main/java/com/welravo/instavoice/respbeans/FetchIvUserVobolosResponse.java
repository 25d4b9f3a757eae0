/*
 * Adds a blog_list of BlogListResp entries to ResponseBean; it starts null, and the setter keeps
 * the caller's list itself.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchIvUserVobolosResponse extends ResponseBean{

    private ArrayList<BlogListResp> blog_list;

    public ArrayList<BlogListResp> getBlog_list() {
        return blog_list;
    }

    public void setBlog_list(ArrayList<BlogListResp> blogger_list) {
        this.blog_list = blogger_list;
    }
}
