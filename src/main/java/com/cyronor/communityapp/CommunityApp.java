/*
 * Registers one OneSignal push handler at process start. Pushes that arrive while the app is in
 * front are still shown as system notifications. The handler only writes state: unread flags go to
 * Session, and emergencies go to the local database that EmergencyActivity reads.
 */
package com.cyronor.communityapp;

import android.app.Application;

import com.cyronor.communityapp.util.DatabaseHelper;
import com.cyronor.communityapp.util.Session;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Starts OneSignal. A received push with data type news, blog or bnews adds one to that unread
 * count (the dashboard badges); type emergency stores the emergency for EmergencyActivity.
 */
public class CommunityApp extends Application {

    /**
     * Lives as long as the application, so Session and DatabaseHelper get CommunityApp.this as
     * their context rather than an activity.
     */
    final OneSignal.NotificationReceivedHandler pushHandler = new OneSignal.NotificationReceivedHandler() {
        @Override
        public void notificationReceived(OSNotification notification) {
            JSONObject data = notification.payload.additionalData;
            // A push with no additional data has no type and is ignored.
            if (data == null) {
                return;
            }
            // optString gives an empty string for a missing type, which matches no case, so an
            // absent or unknown type does nothing.
            switch (data.optString("type")) {
                case "news":
                    Session.GetInstance(CommunityApp.this).setNewsCount(true);
                    break;
                case "blog":
                    Session.GetInstance(CommunityApp.this).setBlogCount(true);
                    break;
                case "bnews":
                    Session.GetInstance(CommunityApp.this).setBnewsCount(true);
                    break;
                case "emergency":
                    // Any missing field is stored as an empty string, since optString returns
                    // that.
                    DatabaseHelper.getHelper(CommunityApp.this).insertEmergency(data.optString("name"),
                            data.optString("mobile"), data.optString("message"), data.optString("date"));
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationReceivedHandler(pushHandler)
                .init();
    }
}
