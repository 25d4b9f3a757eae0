/*
 * Bare holder for a celebrity's display name and picture URL, both public.
 */
package com.welravo.instavoice.beans;

public class CelebDataBean {
    public String displayName;
    public String pictureUrl;
}
