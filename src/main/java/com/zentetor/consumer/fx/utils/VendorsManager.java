/*
 * Holds one process-wide vendor list, kept sorted by name, and a prefetch status that starts as
 * WORKING. fetchVendorsFromServer only forwards the country code and listener to the request
 * layer; the list and status change only through their setters.
 */
package com.zentetor.consumer.fx.utils;

import com.zentetor.consumer.fx.managers.RequestsManager;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Comparator;

public class VendorsManager {

    public static final String DEFAULT_VENDOR = "US";

    /**
     * Null until the first non-null array reaches setVendors, so callers of getVendors must handle
     * null.
     */
    private Vendor[] mVendors;

    private VendorPrefetchStatus mVendorPrefetchStatus = VendorPrefetchStatus.WORKING;

    private static VendorsManager ourInstance = new VendorsManager();

    public static VendorsManager getInstance() {
        return ourInstance;
    }

    private VendorsManager() {
    }

    public Vendor[] getVendors() {
        return mVendors;
    }

    public void setVendors(Vendor[] vendors) {
        // A null argument is ignored, so the previous list is kept rather than cleared.
        if(vendors != null) {
            // Sort the vendors array by names
            Arrays.sort(vendors, new Comparator<Vendor>() {
                @Override
                public int compare(Vendor lhs, Vendor rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            mVendors = vendors;
        }
    }

    public VendorPrefetchStatus getVendorPrefetchStatus() {
        return mVendorPrefetchStatus;
    }

    public void setVendorPrefetchStatus(VendorPrefetchStatus vendorPrefetchStatus) {
        this.mVendorPrefetchStatus = vendorPrefetchStatus;
    }

    public void fetchVendorsFromServer(String countryCode, OnVendorsFetchedListener listener){
        RequestsManager.getInstance().getVendors(countryCode, listener);
    }

    public enum VendorPrefetchStatus{
        ERROR,
        FINISHED,
        WORKING
    }

    public interface OnVendorsFetchedListener{
        void onVendorsFetched();
        void onError();
    }

    /**
     * Non-static inner class, so each instance belongs to a VendorsManager instance. The
     * SerializedName keys name, icon and website map JSON fields onto these fields for Gson.
     */
    public class Vendor {

        @SerializedName("name")
        private String mName;

        @SerializedName("icon")
        private String mIcon;

        @SerializedName("website")
        private String mWebsite;

        public Vendor(String vendorName) {
            super();
            this.mName = vendorName;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public void setIcon(String mIcon) {
            this.mIcon = mIcon;
        }

        public void setWebsite(String mWebsite) {
            this.mWebsite = mWebsite;
        }

        public String getName() {
            return mName;
        }

        public String getIcon() {
            return mIcon;
        }

        public String getWebsite() {
            return mWebsite;
        }
    }
}
