/*
 * Holds environment settings parsed from JSON by Gson: bundle version and id, three server URLs, a
 * full-logs flag, a log email and an environment name. Implementing Serializable lets the whole
 * object be passed as Java-serialized data. Version and bundle id have no setters, so outside code
 * cannot change them after parsing, while the URLs, flag, email and name can be replaced.
 */
package com.zentetor.consumer.fx.communication.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnvironmentConfiguration implements Serializable {

    @SerializedName("BundleVersion")    private String mVersion;
    @SerializedName("BundleId")         private String mBundleId;
    /**
     * JSON key acct; read through getAccountServerUrl and replaced through setAccount.
     */
    @SerializedName("acct")             private String mAccount;
    @SerializedName("cloud")            private String mCloud;
    @SerializedName("cs")               private String mCs;
    /**
     * Stays false when the JSON has no fullLogs key, because Gson leaves a missing primitive at
     * its Java default.
     */
    @SerializedName("fullLogs")         private boolean mLogs;
    @SerializedName("logsEmail")        private String mLogsEmail;
    @SerializedName("envName")          private String mEnvironmentName;

    public String getVersion() {
        return mVersion;
    }

    public String getBundleId() {
        return mBundleId;
    }

    public String getAccountServerUrl() {
        return mAccount;
    }

    public String getCloudServerUrl() {
        return mCloud;
    }

    public String getCsServerUrl() {
        return mCs;
    }

    public boolean isLogsEnabled() {
        return mLogs;
    }

    public String getLogsEmail() {
        return mLogsEmail;
    }

    public void setLogsEmail(String logsEmail) {
        this.mLogsEmail = logsEmail;
    }

    public String getEnvironmentName() {
        return mEnvironmentName;
    }

    public void setEnvironmentName(String environmentName) {
        this.mEnvironmentName = environmentName;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public void setCloud(String cloud) {
        this.mCloud = cloud;
    }

    public void setCs(String cs) {
        this.mCs = cs;
    }

    public void setLogs(boolean logs) {
        this.mLogs = logs;
    }
}
