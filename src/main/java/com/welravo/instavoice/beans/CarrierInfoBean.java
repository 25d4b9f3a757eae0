package com.welravo.instavoice.beans;

/**
 * Holds carrier branding settings: a promo object, an image id and URL, screen ids, a logo with
 * splash and home flags, and home, support and theme values. Every field starts null and changes
 * only through its setter, and the accessor names follow the underscore field names.
 */
public class CarrierInfoBean extends BaseBean {
    /**
     * Typed as Object, so it can hold any value; callers must cast it back to whatever type they
     * stored.
     */
    private Object in_app_promo;
    /**
     * This Boolean and the two logo flags are wrappers that can be null, so unboxing one into a
     * boolean before its setter has run throws a NullPointerException.
     */
    private Boolean show_image;
    private String image_id;
    private String image_url;
    /**
     * A single String, not a collection; nothing in this class splits it into separate ids.
     */
    private String screen_ids;
    private String logo;
    private Boolean logo_splash_show;
    private Boolean logo_home_show;
    private String logo_home_url;
    /**
     * Stored as text; nothing here checks its format.
     */
    private String logo_theme_color;
    private String logo_support_url;
    private String logo_support_phone;


    public String getImage_id() {
        return image_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public Object getIn_app_promo() {
        return in_app_promo;
    }

    public String getLogo() {
        return logo;
    }

    public Boolean getLogo_home_show() {
        return logo_home_show;
    }

    public String getLogo_home_url() {
        return logo_home_url;
    }

    public Boolean getLogo_splash_show() {
        return logo_splash_show;
    }


    public String getLogo_support_phone() {
        return logo_support_phone;
    }

    public String getLogo_support_url() {
        return logo_support_url;
    }

    public String getLogo_theme_color() {
        return logo_theme_color;
    }

    public String getScreen_ids() {
        return screen_ids;
    }


    public Boolean getShow_image() {
        return show_image;
    }


    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIn_app_promo(Object in_app_promo) {
        this.in_app_promo = in_app_promo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogo_home_show(Boolean logo_home_show) {
        this.logo_home_show = logo_home_show;
    }

    public void setLogo_home_url(String logo_home_url) {
        this.logo_home_url = logo_home_url;
    }

    public void setLogo_splash_show(Boolean logo_splash_show) {
        this.logo_splash_show = logo_splash_show;
    }

    public void setLogo_support_phone(String logo_support_phone) {
        this.logo_support_phone = logo_support_phone;
    }

    public void setLogo_support_url(String logo_support_url) {
        this.logo_support_url = logo_support_url;
    }

    public void setLogo_theme_color(String logo_theme_color) {
        this.logo_theme_color = logo_theme_color;
    }

    public void setScreen_ids(String screen_ids) {
        this.screen_ids = screen_ids;
    }

    public void setShow_image(Boolean show_image) {
        this.show_image = show_image;
    }

}
