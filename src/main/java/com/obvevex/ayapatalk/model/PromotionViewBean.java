/*
 * Pairs a promotion's image URL and code with an optional Bitmap that setImage fills later;
 * getImage returns null until then.
 */
package com.obvevex.ayapatalk.model;

import android.graphics.Bitmap;

public class PromotionViewBean {

    private String ImageUrl;
    private String PromotionCode;
    private Bitmap image;

    /**
     * Goes through the setters, so an overriding subclass setter also runs here.
     */
    public PromotionViewBean(String imgurl, String pcode) {
        setImageUrl(imgurl);
        setPromotionCode(pcode);
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }

    public String getPromotionCode() {
        return PromotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.PromotionCode = promotionCode;
    }

    public void setImage(Bitmap img) {
        image = img;
    }

    public Bitmap getImage() {
        return image;
    }
}
