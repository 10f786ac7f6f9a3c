/*
 * Maps a Gson reply that lists store vendors per country: each Country pairs a name, read from the
 * key spelled contryName, with an array of vendors, and either array is null when its key is
 * absent.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.zentetor.consumer.fx.utils.VendorsManager;
import com.google.gson.annotations.SerializedName;

public class VendorsResponse {

    @SerializedName("countries")
    private Country[] countries;

    public Country[] getCountries() {
        return countries;
    }

    public class Country {
        @SerializedName("contryName")
        private String                  mName;
        @SerializedName("stores")
        private VendorsManager.Vendor[] mVendors;

        public String getName() {
            return mName;
        }

        public VendorsManager.Vendor[] getVendors() {
            return mVendors;
        }
    }

}
