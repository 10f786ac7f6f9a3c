package com.zentetor.consumer.fx.communication.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The firmware versions file: for each camera model, the firmware it should run and how the
 * upgrade is offered.
 */
public class FirmwareVersionsResponse {

    /**
     * The "regular" upgrade value, as it appears in the versions file.
     */
    public static final String UPGRADE_REGULAR = "regular";

    /**
     * Starts empty, so a file without "products" gives an empty list.
     */
    @SerializedName("products")
    private List<Product> mProducts = new ArrayList<Product>();

    public List<Product> getProducts() {
        return mProducts;
    }

    public static class Product {

        @SerializedName("model")
        private String mModel;

        @SerializedName("type")
        private String mType;

        /**
         * Read as a string, as it appears in the file.
         */
        @SerializedName("force")
        private String mForce;

        public String getModel() {
            return mModel;
        }

        public String getType() {
            return mType;
        }

        public String getForce() {
            return mForce;
        }
    }
}
