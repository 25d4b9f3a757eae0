/*
 * Describes one in-app purchase product: id, name, description, country code, credit count, price
 * and currency, and validity bounds, plus the billing SkuDetails and Purchase objects tied to it.
 * Accessors use underscore names such as getProduct_id, from which Jackson derives property names
 * like product_id. The two billing objects are annotated @JsonIgnore to keep them out of Jackson's
 * mapping.
 */
package com.welravo.instavoice.beans;

import com.welravo.instavoice.utility.billing.Purchase;
import com.welravo.instavoice.utility.billing.SkuDetails;

import org.codehaus.jackson.annotate.JsonIgnore;

public class InAppProductBean extends BaseBean {

    private int            productId;

    private String         productName;

    private String         productDesc;

    private String         countryCode;

    private int            credits;

    private float          price;

    private String         priceCurrency;

    /**
     * validFrom is kept as a String while validTo is a long, so comparing the two bounds needs
     * different handling for each.
     */
    private String         validFrom;

    private long           validTo;

    @JsonIgnore
    private SkuDetails     skuDetails;

    /**
     * The field and its accessors are spelled puchase, so code must call getPuchase and
     * setPuchase.
     */
    @JsonIgnore
    private Purchase       puchase;

    public String getCountry_code() {
        return countryCode;
    }

    public int getCredits() {
        return credits;
    }

    public float getPrice() {
        return price;
    }

    public String getPrice_currency() {
        return priceCurrency;
    }

    public String getProduct_desc() {
        return productDesc;
    }

    public int getProduct_id() {
        return productId;
    }

    public String getProduct_name() {
        return productName;
    }

    public Purchase getPuchase() {
        return puchase;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getValid_from() {
        return validFrom;
    }

    public long getValid_to() {
        return validTo;
    }

    public void setCountry_code(String country_code) {
        this.countryCode = country_code;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setPrice_currency(String price_currency) {
        this.priceCurrency = price_currency;
    }

    public void setProduct_desc(String product_desc) {
        this.productDesc = product_desc;
    }

    public void setProduct_id(int product_id) {
        this.productId = product_id;
    }

    public void setProduct_name(String product_name) {
        this.productName = product_name;
    }

    public void setPuchase(Purchase puchase) {
        this.puchase = puchase;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setValid_from(String valid_from) {
        this.validFrom = valid_from;
    }

    public void setValid_to(long valid_to) {
        this.validTo = valid_to;
    }

}
