/*
 * Application context that stores itself in a static field when onCreate runs and keeps the upload
 * URL, the photo quality position and the device id as string properties in the inherited property
 * store. getQuality maps a stored position to a numeric quality value.
 */
package com.sydelio.crabyter.common;

import com.wy.AppContext;

public class UserAppContext extends AppContext {

    /**
     * This stays null until onCreate runs, so both static getters return null before then.
     */
    private static UserAppContext instance;

    public static AppContext getInstance() {
        return getUserInstance();
    }

    public static UserAppContext getUserInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // It is assigned before super.onCreate, so anything the parent's startup reaches already
        // sees the instance.
        instance = this;
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void setUploadFileApiUrl(String url) {

        setProperty("API_UPLOADFILE_URL", url);
    }

    public String getUploadFileApiUrl() {

        return getProperty("API_UPLOADFILE_URL");
    }

    public void setQualityPosition(int positon) {

        // The position is stored as text, so callers must parse getQualityPosition's string before
        // passing it to getQuality.
        setProperty("PHOTO_RESOLUTION", String.valueOf(positon));
    }

    public String getQualityPosition() {

        return getProperty("PHOTO_RESOLUTION");
    }

    public void setDeviceId(String deviceid) {

        // String.valueOf turns a null deviceid into the text "null" rather than storing null.
        setProperty("DEVICEID", String.valueOf(deviceid));
    }

    public String getStoredDeviceId() {

        return getProperty("DEVICEID");
    }

    public int getQuality(int position) {
        int Resolution = 0;
        // Each position step lowers the value by 10 from 100, so position 3 gives 70. Positions
        // outside 0–7 match no case and return 0.
        switch (position) {
            case 0:
                Resolution = 100;
                break;
            case 1:
                Resolution = 90;
                break;
            case 2:
                Resolution = 80;
                break;
            case 3:
                Resolution = 70;
                break;
            case 4:
                Resolution = 60;
                break;
            case 5:
                Resolution = 50;
                break;
            case 6:
                Resolution = 40;
                break;
            case 7:
                Resolution = 30;
                break;
        }
        return Resolution;
    }
}
