/*
 * Request bean that pairs a follow/unfollow flag string with the target user id. Both start null
 * and are stored as given.
 */
package com.welravo.instavoice.reqbean;

public class FollowUnfollow extends RequestBean{

    /**
     * This is a free-form string, and the setter accepts any value without checking it.
     */
    private String follow_unfollow_flag = null;
    private Long following_user_id = null;

    public String getFollow_unfollow_flag() {
        return follow_unfollow_flag;
    }

    public Long getFollowing_user_id() {
        return following_user_id;
    }

    public void setFollow_unfollow_flag(String follow_unfollow_flag) {
        this.follow_unfollow_flag = follow_unfollow_flag;
    }

    public void setFollowing_user_id(Long following_user_id) {
        this.following_user_id = following_user_id;
    }
    
}
