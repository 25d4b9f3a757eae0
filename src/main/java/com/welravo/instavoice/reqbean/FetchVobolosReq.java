/*
 * Carries the paging parameters for a fetch request: a picture-URI type, the two blog ids to page
 * from and a row cap. Each of these is set on its own.
 */
package com.welravo.instavoice.reqbean;

public class FetchVobolosReq extends RequestBean {

    /**
     * This is a primitive int, so it reads 0 when it is never set.
     */
    private int fetch_pic_uri_type;
    /**
     * The three boxed fields start null, so a caller that sets none of them leaves them absent
     * rather than zero.
     */
    private Long fetch_after_blog_id;
    private Long last_blog_id;
    private Integer fetch_max_rows;
    public Long getFetch_after_blog_id() {
        return fetch_after_blog_id;
    }
    public Integer getFetch_max_rows() {
        return fetch_max_rows;
    }
    public int getFetch_pic_uri_type() {
        return fetch_pic_uri_type;
    }
    public Long getLast_blog_id() {
        return last_blog_id;
    }
    public void setFetch_after_blog_id(Long fetch_after_blog_id) {
        this.fetch_after_blog_id = fetch_after_blog_id;
    }
    public void setFetch_max_rows(Integer fetch_max_rows) {
        this.fetch_max_rows = fetch_max_rows;
    }
    public void setFetch_pic_uri_type(int fetch_pic_uri_type) {
        this.fetch_pic_uri_type = fetch_pic_uri_type;
    }
    public void setLast_blog_id(Long last_blog_id) {
        this.last_blog_id = last_blog_id;
    }
    
}
