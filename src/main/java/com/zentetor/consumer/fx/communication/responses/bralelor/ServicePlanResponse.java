/*
 * Maps the service plan reply's body to a ServicePlan whose plan data holds the retention hours
 * and a description.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of servicePlanDescribe: the camera's cloud plan.
 */
public class ServicePlanResponse extends BraleLorResponse {

    /**
     * Has no default, so it stays null when the reply has no body key, and getBody callers must
     * check for null before reaching the plan data.
     */
    @SerializedName("body")
    private ServicePlan mBody;

    public ServicePlan getBody() {
        return mBody;
    }

    public static class ServicePlan {

        @SerializedName("plan_data")
        private PlanData mPlanData;

        public PlanData getPlanData() {
            return mPlanData;
        }
    }

    public static class PlanData {

        /**
         * Hours of cloud recordings the plan keeps.
         */
        @SerializedName("playback_view")
        private int mPlaybackView;

        @SerializedName("description")
        private String mDescription;

        public int getPlaybackView() {
            return mPlaybackView;
        }

        public String getDescription() {
            return mDescription;
        }
    }
}
