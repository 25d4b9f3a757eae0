package com.welravo.instavoice.reqbean;

/**
 * All three fields are nullable, and null means not set.
 */
public class FetchIvUserVobolos extends RequestBean {

    /**
     * These fields are already null from their declarations, so the assignments change nothing.
     */
    public FetchIvUserVobolos() {
        user_id = null;
        after_blog_id = null;
        count_limit = null;
    }

    private Long user_id = null;

    private Long after_blog_id = null;

    private Integer count_limit = null;

    /**
     * @return the after_blog_id
     */
    public Long getAfter_blog_id() {
        return after_blog_id;
    }

    /**
     * @return the count_limit
     */
    public Integer getCount_limit() {
        return count_limit;
    }

    /**
     * @return the user_id
     */
    public Long getUser_id() {
        return user_id;
    }

    /**
     * @param after_blog_id
     *            the after_blog_id to set
     */
    public void setAfter_blog_id(Long after_blog_id) {
        this.after_blog_id = after_blog_id;
    }

    /**
     * @param count_limit
     *            the count_limit to set
     */
    public void setCount_limit(Integer count_limit) {
        this.count_limit = count_limit;
    }

    /**
     * @param user_id
     *            the user_id to set
     */
    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

}
