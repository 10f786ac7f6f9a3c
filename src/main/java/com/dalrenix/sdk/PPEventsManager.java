package com.dalrenix.sdk;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the events SDK: a process-wide instance created by initialize(), which posts
 * launch events and relays push-token calls to the server.
 */
public class PPEventsManager {

    private static final String LOG_TAG = "PPEventsManager";

    private static PPEventsManager mInstance;
    /**
     * Set only when the required network permissions are granted; while false every public
     * operation except setLogLevel returns without doing anything.
     */
    private boolean mShouldPostEvents = false;

    private ServerUpdateScheduler mServerUpdateScheduler;
    private FieldPrototypeFactory mFieldPrototypeFactory;

    private ExecutorService mPostEventExecutor = Executors.newFixedThreadPool(1);
    private ExecutorService mExecutorService;

    private final ArrayList<String> PERMISSIONS_FOR_LOCATION = new ArrayList<String>() {{
        add(Manifest.permission.ACCESS_FINE_LOCATION);
    }};

    private final ArrayList<String> MUST_HAVE_PERMISSIONS_TO_CHECK = new ArrayList<String>() {{
        add(Manifest.permission.ACCESS_WIFI_STATE);
        add(Manifest.permission.ACCESS_NETWORK_STATE);
        add(Manifest.permission.INTERNET);
    }};

    /**
     * Returns null until initialize() has been called.
     */
    public static PPEventsManager getInstance() {
        return mInstance;
    }

    /**
     * Only the first call creates the instance; later calls are ignored even if they pass a
     * different key or location flag.
     */
    public static void initialize(Context context, String pandaPepperKey, boolean isLocationEnabled) {
        if (mInstance == null) {
            synchronized (NetworkManager.class) {
                if (mInstance == null) {
                    // The constructor reads its context again through getApplicationContext(), so
                    // only the application context is kept.
                    mInstance = new PPEventsManager(context.getApplicationContext(), pandaPepperKey, isLocationEnabled);
                }
            }
        }
    }

    /**
     * used internally to configure what logs to show.
     *
     * @param internalLogging internal SDK messages.
     * @param infoLogging     public events.
     * @param errorLogging    errors.
     */

    public void setLogLevel(boolean internalLogging, boolean infoLogging, boolean errorLogging) {
        LogPP.setLogLevel(internalLogging, infoLogging, errorLogging);
    }

    /**
     * enables the location service, so that location data will be sent with each event
     */
    public void setLocationEnabled(boolean locationEnabled) {
        if (wasInitializedCorrectly()) {
            LocationManagerImpl.getInstance().setEnabled(locationEnabled);
        }
    }

    /**
     * @param dispatchInterval in seconds
     */
    public void setEventsDispatchInterval(int dispatchInterval) {
        if (wasInitializedCorrectly()) {
            // The scheduler works in milliseconds, so 30 seconds becomes 30000; it then clamps the
            // result to between 10 seconds and 2 minutes.
            mServerUpdateScheduler.setEventsDispatchInterval(dispatchInterval * 1000);
        }
    }

    /**
     * @param numberLimitation - number of maximum events kept in the DB.
     */
    public void setEventsNumberLimitation(int numberLimitation) {
        // DatabaseManager is set up only when initialization succeeded.
        if (wasInitializedCorrectly()) {
            DatabaseManager.getInstance().setEventNumberLimitation(numberLimitation);
        }
    }

    /**
     * Set a push notification token so the server knows where to push.
     * @param pushToken           push notification token
     * @param userIdentification user identifier
     */
    public void setPushNotificationToken(final String pushToken, final String userIdentification) {

        // Checked before the initialization check, so an empty token is logged as an error even
        // when the SDK is inactive.
        if(TextUtils.isEmpty(pushToken)) {
            LogPP.e(LOG_TAG, "Can't set push notification token - string is null or empty");
            return;
        }

        if (!wasInitializedCorrectly()) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String deviceUniqueID = InstallationInfoManager.getUniquePsuedoID();
                NetworkManager.PandaResponse.ErrorObj error = NetworkManager.getInstance().setPushNotificationToken(pushToken, deviceUniqueID, userIdentification, "Android", InstallationInfoManager.getInstance().getApplicationIdentifier());
                if (error == null) {
                    LogPP.i(LOG_TAG, "Successfully subscribed to push notifications");
                } else {
                    LogPP.e(LOG_TAG, "Failed to subscribe to push notifications. Error message: " + error.getErrorMessage() + " Error description: " + error.getErrorDescription() + " Error code: " + error.getErrorCode());
                }
            }
        };

        // Runs on the single-thread executor, so push-token requests reach the server in the order
        // they were made.
        mExecutorService.execute(runnable);
    }

    /**
     * Unsubscribe from PandaPepper's push notifications
     */
    public void unsubscribeFromPushNotifications() {
        if (!wasInitializedCorrectly()) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String deviceUniqueID = InstallationInfoManager.getUniquePsuedoID();
                // Unsubscribing sends empty strings for the token and user rather than using a
                // separate request.
                NetworkManager.PandaResponse.ErrorObj error = NetworkManager.getInstance().setPushNotificationToken("", deviceUniqueID, "", "Android", InstallationInfoManager.getInstance().getApplicationIdentifier());
                if (error == null) {
                    LogPP.i(LOG_TAG, "Successfully unsubscribed from push notifications");
                } else {
                    LogPP.e(LOG_TAG, "Failed to unsubscribe from push notifications. Error message: " + error.getErrorMessage() + " Error description: " + error.getErrorDescription() + " Error code: " + error.getErrorCode());
                }
            }
        };

        mExecutorService.execute(runnable);
    }

    private PPEventsManager(Context context, String pandaPepperKey, boolean isLocationEnabled) {
        Context appContext = context.getApplicationContext();

        // All log levels are switched on before the permission check so that the
        // missing-permission error below is printed.
        setLogLevel(true, true, true);

        if (ManifestHelper.arePermissionGranted(context, MUST_HAVE_PERMISSIONS_TO_CHECK) == false) {
            LogPP.e(LOG_TAG, "PandaPepper events manager cannot work without the missing permissions.");
            // Returning here leaves mShouldPostEvents false and the executors and scheduler unset,
            // which is why every public method checks wasInitializedCorrectly() first.
            return;
        }
        mShouldPostEvents = true;

        // initialize location, device info and installation info managers
        LocationManagerImpl.initialize(appContext);
        DeviceInfoManager.initialize(appContext);
        InstallationInfoManager.initialize(pandaPepperKey);


        // initialize all other managers

        PersistenceManager.initialize(appContext, pandaPepperKey);
        // The database must exist before ServerUpdateScheduler.initialize(), whose constructor
        // counts the stored rows.
        DatabaseManager.initInstance(appContext);
        ServerUpdateScheduler.initialize();
        NetworkManager.initialize();

        if (isLocationEnabled) {
            if(ManifestHelper.arePermissionGranted(context, PERMISSIONS_FOR_LOCATION) == false) {
                LogPP.e(LOG_TAG, "Can't find missing permission for location - location won't be sent");
                // mShouldPostEvents is already true at this point, so setLocationEnabled does
                // reach LocationManagerImpl.
                this.setLocationEnabled(false);
            } else {
                this.setLocationEnabled(true);
            }
        }



        // Both fields must be assigned before the first sentEvent, because the queued task calls
        // mServerUpdateScheduler.
        mServerUpdateScheduler = ServerUpdateScheduler.getInstance();
        mFieldPrototypeFactory = new FieldPrototypeFactory();

        mExecutorService = Executors.newSingleThreadExecutor();


        //Post app_launched event
        sentEvent(mFieldPrototypeFactory.getFields(EventType.AppLaunched));

        // Post activation event
        if (PersistenceManager.getInstance().isFirstLaunch()) {
            LogPP.internal(LOG_TAG, "First launch event triggered - posting ACTIVATION event");
            // if first launch create new activation event and put that in the database
            PersistenceManager.getInstance().setFirstLaunch();
            sentEvent(mFieldPrototypeFactory.getFields(EventType.AppFirstActivation));
        }
    }

    private boolean wasInitializedCorrectly() {
        return mShouldPostEvents;
    }

    /**
     * Events are stored and the upload scheduled on a single background thread, so the database
     * write never runs on the caller's thread and events are stored in posting order.
     */
    private void sentEvent(final PPEvent event) {
        mPostEventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance().addEvent(event);
                mServerUpdateScheduler.startScheduleServerUpdate();
            }
        });
    }


    /**
     * @param eventName - promotion event custom name
     */

    public void postPPEvent(String eventName, HashMap<String, String> eventDescriptionMap) {
        if (wasInitializedCorrectly()) {
            // The description map is kept by the shared factory before the event is built, so two
            // threads posting at once can attach each other's descriptions.
            mFieldPrototypeFactory.setEventDescriptionMap(eventDescriptionMap);

            sentEvent(mFieldPrototypeFactory.getFields(EventType.Custom, eventName));
        }
    }

    public void postConversionAEvent(HashMap<String, String> eventDescriptionMap) {
        if (wasInitializedCorrectly()) {
            mFieldPrototypeFactory.setEventDescriptionMap(eventDescriptionMap);

            sentEvent(mFieldPrototypeFactory.getFields(EventType.ConversionA));
        }
    }

    public void postConversionBEvent(HashMap<String, String> eventDescriptionMap) {
        if (wasInitializedCorrectly()) {

            mFieldPrototypeFactory.setEventDescriptionMap(eventDescriptionMap);

            sentEvent(mFieldPrototypeFactory.getFields(EventType.ConversionB));
        }
    }

    /**
     * Use to create custom identifier for the users,
     * this identification will be part of the event object
     *
     * @param platformName  product or category that help the developer understand the type of information being dealt.
     * @param uniqueUserStringID    particular instance reference of the product
     */
    public void addCustomIdentifier(String platformName, String uniqueUserStringID) {
        if (wasInitializedCorrectly()) {
            mFieldPrototypeFactory.addCustomIdentifiers(platformName, uniqueUserStringID);
        }
    }

    /**
     * same as addCustomIdentifier but lets user set all custom identifiers
     * Good for replacing any previous identifiers the use had, instead of passing the uniqueUserStringID's one by one.
     * create custom identifier for the users.
     *
     * @param identifiersMap - platform name, identifier
     */
    public void setCustomIdentifier(HashMap<String, String> identifiersMap) {
        if (wasInitializedCorrectly()) {
            mFieldPrototypeFactory.setCustomIdentifiers(identifiersMap);
        }
    }
}
