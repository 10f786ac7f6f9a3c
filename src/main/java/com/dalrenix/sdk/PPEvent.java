/*
 * Holds one analytics event in a form that can be stored in SQLite and sent to the server as JSON.
 * A new event gets a random UUID and a snapshot of device, installation and location data at
 * construction. An event read back from a row also carries the row's id, which delete() uses. The
 * same key strings serve as JSON names through @SerializedName and as column names in fill(), in
 * the Cursor constructor and in COLUMNS, whose order COLUMN_TYPES follows. createGson() supplies
 * the Gson that NetworkManager uses, and its serializer leaves out unset location, empty optional
 * text and the row id.
 */
package com.dalrenix.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.UUID;

/**
 * Representation for a single event.
 */
class PPEvent {

    // The default value for locations
    private static final double DEFAULT_VALUE_FOR_LOCATION = -999;

    /**
     * Returns -999 when no location was known at creation; real longitudes lie within -180 to 180,
     * so this value cannot be a real reading.
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Returns -1 for an event built in memory, and the row id for one read from the database.
     */
    public int getDbId() {
        return mDbId;
    }

    /**
     * Random UUID string assigned at creation; NetworkManager matches the eventID of each failed
     * entry in the server reply against this value.
     */
    public String getEventId() {
        return mEventId;
    }

    public String getAppToken() {
        return mAppToken;
    }

    public String getEventCreateUTCTime() {
        return mEventCreateUTCTime;
    }

    public String getUserIdentifier() {
        return mUserIdentifier;
    }

    public String getCarrier() {
        return mCarrier;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public int getEventTypeId() {
        return mEventTypeId;
    }

    public String getEventDesc() {
        return mEventDesc;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public String getConnectionType() {
        return mConnectionType;
    }

    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    public String getEventCustomName() {
        return mEventCustomName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * Returns -999 when no location was known at creation; real latitudes lie within -90 to 90, so
     * this value cannot be a real reading.
     */
    public double getLatitude() {
        return mLatitude;
    }


    private final int mDbId;

    /**
     * Each key constant is both the JSON name and the database column name, so renaming one
     * changes what is sent and which column is read and written. The constants are compile-time
     * constants, so annotations may use them before their declarations further down.
     */
    @SerializedName(EVENT_ID)
    private final String mEventId;

    @SerializedName(APP_TOKEN)
    private final String mAppToken;

    @SerializedName(EVENT_CREATE_TIME)
    private final String mEventCreateUTCTime;

    @SerializedName(USER_IDENTIFIER)
    private final String mUserIdentifier;

    @SerializedName(CARRIER)
    private final String mCarrier;

    @SerializedName(DEVICE_TYPE)
    private final String mDeviceType;

    @SerializedName(EVENT_TYPE_ID)
    private final int mEventTypeId;

    @SerializedName(EVENT_DESC)
    private final String mEventDesc;

    @SerializedName(LOCALE)
    private final String mLocale;

    @SerializedName(PLATFORM)
    private final String mPlatform;

    @SerializedName(OS_VERSION)
    private final String mOsVersion;

    @SerializedName(IP_ADDRESS)
    private final String mIpAddress;

    @SerializedName(CONNECTION_TYPE)
    private final String mConnectionType;

    @SerializedName(CUSTOM_IDENTIFIER)
    private final String mCustomIdentifier;

    @SerializedName(EVENT_CUSTOM_NAME)
    private final String mEventCustomName;

    @SerializedName(MAC_ADDRESS)
    private final String mMacAddress;

    @SerializedName(LATITUDE)
    private final double mLatitude;

    @SerializedName(LONGITUDE)
    private final double mLongitude;

    /**
     * Takes a snapshot of device, installation and location data at the moment of creation, so
     * later changes on the device do not alter this event. eventType is stored by its integer
     * value. With no last known location, both coordinates get the -999 value.
     */
    public PPEvent(EventType eventType, String eventName, String customIdentifier,
                                    String eventDesc) {
        DeviceInfoManager dim = DeviceInfoManager.getInstance();
        InstallationInfoManager iim = InstallationInfoManager.getInstance();
        Location lastKnownLocation = LocationManagerImpl.getInstance().getLastKnownLocation();

        mDbId = -1;
        mEventId = UUID.randomUUID().toString();
        mEventTypeId = eventType.getValue();
        mAppToken = iim.getApplicationIdentifier();
        mUserIdentifier = iim.getUserIdentifier();
        mEventCustomName = eventName;
        mCustomIdentifier = customIdentifier;
        mEventDesc = eventDesc;

        mEventCreateUTCTime = DeviceInfoManager.getDateAndTimeWithTZ();
        mCarrier = dim.getCarrier();
        mDeviceType = DeviceInfoManager.getDeviceType();
        mLocale = dim.getLocale();
        mPlatform = DeviceInfoManager.getPlatform();
        mOsVersion = DeviceInfoManager.getOsVersion();
        mIpAddress = DeviceInfoManager.getIPv4Address();
        mConnectionType = dim.getConnectionType();
        mMacAddress = dim.getMacAddress();

        if (lastKnownLocation != null) {
            mLatitude = lastKnownLocation.getLatitude();
            mLongitude = lastKnownLocation.getLongitude();
        } else {
            mLatitude = DEFAULT_VALUE_FOR_LOCATION;
            mLongitude = DEFAULT_VALUE_FOR_LOCATION;
        }
    }

    /**
     * Rebuilds an event from the cursor's current row. Each value is looked up by column name, so
     * the cursor must include an id column and every name in COLUMNS. A stored -999 coordinate
     * comes back unchanged, so the serializer still recognises it as unset.
     */
    private PPEvent(Cursor cursor) {
        mDbId = cursor.getInt(cursor.getColumnIndex("id"));
        mEventId = cursor.getString(cursor.getColumnIndex(EVENT_ID));
        mAppToken = cursor.getString(cursor.getColumnIndex(APP_TOKEN));
        mEventCreateUTCTime = cursor.getString(cursor.getColumnIndex(EVENT_CREATE_TIME));
        mUserIdentifier = cursor.getString(cursor.getColumnIndex(USER_IDENTIFIER));
        mCarrier = cursor.getString(cursor.getColumnIndex(CARRIER));
        mDeviceType = cursor.getString(cursor.getColumnIndex(DEVICE_TYPE));
        mEventTypeId = cursor.getInt(cursor.getColumnIndex(EVENT_TYPE_ID));
        mEventDesc = cursor.getString(cursor.getColumnIndex(EVENT_DESC));
        mLocale = cursor.getString(cursor.getColumnIndex(LOCALE));
        mPlatform = cursor.getString(cursor.getColumnIndex(PLATFORM));
        mOsVersion = cursor.getString(cursor.getColumnIndex(OS_VERSION));
        mIpAddress = cursor.getString(cursor.getColumnIndex(IP_ADDRESS));
        mConnectionType = cursor.getString(cursor.getColumnIndex(CONNECTION_TYPE));
        mCustomIdentifier = cursor.getString(cursor.getColumnIndex(CUSTOM_IDENTIFIER));
        mEventCustomName = cursor.getString(cursor.getColumnIndex(EVENT_CUSTOM_NAME));

        mMacAddress = cursor.getString(cursor.getColumnIndex(MAC_ADDRESS));
        mLatitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
        mLongitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
    }

    /**
     * Writes every name in COLUMNS into values from event, under the same names the Cursor
     * constructor reads; id is not written.
     */
    public static void fill(PPEvent event, ContentValues values) {
        values.put(EVENT_ID, event.mEventId);
        values.put(APP_TOKEN, event.mAppToken);
        values.put(EVENT_CREATE_TIME, event.mEventCreateUTCTime);
        values.put(USER_IDENTIFIER, event.mUserIdentifier);
        values.put(CARRIER, event.mCarrier);
        values.put(DEVICE_TYPE, event.mDeviceType);
        values.put(EVENT_TYPE_ID, event.mEventTypeId);
        values.put(EVENT_DESC, event.mEventDesc);
        values.put(LOCALE, event.mLocale);
        values.put(PLATFORM, event.mPlatform);
        values.put(OS_VERSION, event.mOsVersion);
        values.put(IP_ADDRESS, event.mIpAddress);
        values.put(CONNECTION_TYPE, event.mConnectionType);
        values.put(CUSTOM_IDENTIFIER, event.mCustomIdentifier);
        values.put(EVENT_CUSTOM_NAME, event.mEventCustomName);

        values.put(MAC_ADDRESS, event.mMacAddress);
        values.put(LATITUDE, event.mLatitude);
        values.put(LONGITUDE, event.mLongitude);
    }

    /**
     * The Cursor constructor is private, so code outside this class reads rows through here.
     */
    public static PPEvent build(Cursor cursor) {
        return new PPEvent(cursor);
    }

    @Override
    public String toString() {
        // Shows the event type resolved from its integer id, together with the custom name;
        // NetworkManager logs it for each event the server rejected.
        return "EventType='" +  EventType.fromInt(getEventTypeId()) + "'" +
                ", EventName='" + mEventCustomName + '\'';
    }

    /**
     * Deletes by mDbId passed as a bound argument, so the event should come from build(); an event
     * built in memory targets id -1.
     */
    public static void delete(SQLiteDatabase db, PPEvent event) {
        db.delete("EventsTable", "id = ?",
                new String[]{String.valueOf(event.mDbId)});
    }

    /**
     * Any PPEvent written by the returned Gson, including those inside a batch's event collection,
     * goes through PPEventJsonSerializer.
     */
    public static Gson createGson() {
        return new GsonBuilder().registerTypeAdapter(PPEvent.class, new PPEvent.PPEventJsonSerializer()).create();
    }

    private static final String EVENT_ID = "eventID";
    private static final String APP_TOKEN = "appToken";
    private static final String EVENT_CREATE_TIME = "eventCreateTime";
    private static final String USER_IDENTIFIER = "userIdentifier";
    private static final String CARRIER = "carrier";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String EVENT_TYPE_ID = "eventTypeID";
    private static final String EVENT_DESC = "eventDesc";
    private static final String LOCALE = "locale";
    private static final String PLATFORM = "platform";
    private static final String OS_VERSION = "osVersion";
    private static final String IP_ADDRESS = "ipAddress";
    private static final String CONNECTION_TYPE = "connectionType";
    private static final String CUSTOM_IDENTIFIER = "customIdentifier";
    private static final String EVENT_CUSTOM_NAME = "eventCustomName";
    private static final String MAC_ADDRESS = "macAddress";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * Column names in table order; COLUMN_TYPES gives the SQLite type of each at the same index.
     */
    public static final String[] COLUMNS = {
            EVENT_ID,
            APP_TOKEN,
            EVENT_CREATE_TIME,
            USER_IDENTIFIER,
            CARRIER,
            DEVICE_TYPE,
            EVENT_TYPE_ID,
            EVENT_DESC,
            LOCALE,
            PLATFORM,
            OS_VERSION,
            IP_ADDRESS,
            CONNECTION_TYPE,
            CUSTOM_IDENTIFIER,
            EVENT_CUSTOM_NAME,
            MAC_ADDRESS,
            LATITUDE,
            LONGITUDE
    };

    private static final String COLUMN_TYPE_STRING = "TEXT";
    private static final String COLUMN_TYPE_INTEGER = "INTEGER";
    private static final String COLUMN_TYPE_DOUBLE = "DOUBLE";
    /**
     * Matches COLUMNS index by index: eventTypeID at index 6 is INTEGER, latitude and longitude at
     * 16 and 17 are DOUBLE, and all others are TEXT. A new column needs an entry at the same
     * position in both arrays.
     */
    static final String[] COLUMN_TYPES = {
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_INTEGER,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_STRING,
            COLUMN_TYPE_DOUBLE,
            COLUMN_TYPE_DOUBLE
    };

    /**
     * Builds the plain field-by-field JSON of an event, then removes keys that carry no value.
     */
    public static class PPEventJsonSerializer implements JsonSerializer<PPEvent> {
        @Override
        public JsonElement serialize(PPEvent src, Type typeOfSrc, JsonSerializationContext context) {
            // Uses a fresh Gson without this adapter rather than the context, because the context
            // would call this serializer again on the same object and recurse.
            JsonObject obj = (JsonObject) new Gson().toJsonTree(src);

            // Each axis is checked on its own, so an event created without a location loses both
            // keys.
            if (src.getLongitude() == DEFAULT_VALUE_FOR_LOCATION) {
                obj.remove(LONGITUDE);
            }

            if (src.getLatitude() == DEFAULT_VALUE_FOR_LOCATION) {
                obj.remove(LATITUDE);
            }

            // Gson already leaves out null fields by default, so these checks matter for empty
            // strings: a carrier of "" is removed, while a description "x" stays.
            if (TextUtils.isEmpty(src.getEventDesc())) {
                obj.remove(EVENT_DESC);
            }

            if (TextUtils.isEmpty(src.getEventCustomName())) {
                obj.remove(EVENT_CUSTOM_NAME);
            }

            if (TextUtils.isEmpty(src.getCustomIdentifier())) {
                obj.remove(CUSTOM_IDENTIFIER);
            }

            if (TextUtils.isEmpty(src.getCarrier())) {
                obj.remove(CARRIER);
            }

            // Without @SerializedName the row id appears under its field name, so it is removed by
            // that name; it is a local database value only.
            obj.remove("mDbId");

            return obj;
        }
    }
}
