package com.beldelia.human;

/**
 * The download URL of an uploaded image.
 */
public class upload_image {
    String imageURL;

    public upload_image(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageURL() {
        return imageURL;
    }
}
