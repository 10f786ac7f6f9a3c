package com.zentetor.consumer.fx.activities;

import java.util.HashMap;

/**
 * A way to pass any type of data to an Activity, by having a static Map and a String "key" to address it.
 *
 * If you wish to pass an object through an Extra, simply use ActivityDataHelper.getInstance().addStaticData(key, data),
 * and send the key as an Extra. The same key can be used to retrieve and remove the data.
 */
public class ActivityDataHelper
{
    //~: Data Members
    private static ActivityDataHelper mActivityDataHelper;
    private static HashMap<String, Object> msStaticData;


    //~: Methods
    public static ActivityDataHelper getInstance()
    {
        // Lazy, unsynchronized initialisation; the map is created together with the single
        // instance, so it is non-null once getInstance has returned.
        if (mActivityDataHelper == null)
        {
            mActivityDataHelper = new ActivityDataHelper();

            msStaticData = new HashMap<>();
        }

        return mActivityDataHelper;
    }

    public void addStaticData(String key, Object data)
    {
        // A repeated key overwrites the earlier data.
        msStaticData.put(key, data);
    }

    /**
     * Returns the data and removes an entry from the map.
     * Please pay attention, once you utilize this method, the data loaded will no longer be available.
     */
    public Object getAndRemove(String key)
    {
        Object object = null;
        // A missing key and a key stored with null both return null.
        if (msStaticData.containsKey(key))
        {
            object = msStaticData.get(key);

            // Removal makes each entry readable only once.
            msStaticData.remove(key);
        }

        return object;
    }
}
