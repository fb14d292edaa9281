/*
 * Wraps one private SharedPreferences file. The User is Java-serialized and Base64-encoded under
 * "user", and every other value is a single key read with a 0 or "" default. Every write uses
 * apply, so it takes effect in memory at once and reaches disk in the background.
 */
package com.cyronor.communityapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cyronor.communityapp.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The login session in SharedPreferences: the User, its status, the push id, the day of the last
 * emergency message and the unread news / blog / classified counts that the dashboard badges show.
 */
public class SessionManagerPref {
    /**
     * Package-private so that Session can compare it when deciding whether to reuse this instance.
     */
    final Context context;
    private final SharedPreferences pref;

    SessionManagerPref(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("community_session", Context.MODE_PRIVATE);
    }

    public boolean IsLogin() {
        // Logged in means only that the "user" key exists, even if its content can no longer be
        // read back.
        return pref.contains("user");
    }

    public void setUserDetail(User user) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(user);
            out.close();
            pref.edit().putString("user", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public User getUserDetail() {
        try {
            byte[] bytes = Base64.decode(pref.getString("user", ""), Base64.NO_WRAP);
            // Any failure, such as nothing stored or bytes written from an older User class,
            // returns a new blank User rather than null.
            return (User) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        } catch (Exception e) {
            return new User();
        }
    }

    public void setStatus(int status) {
        pref.edit().putInt("status", status).apply();
    }

    public int getStatus() {
        return pref.getInt("status", 0);
    }

    public void Logout() {
        // Removes every key in the file, including the push id and the unread counts, not only the
        // user.
        pref.edit().clear().apply();
    }

    public String getGCM() {
        return pref.getString("gcm", "");
    }

    public void setGCM(String gcm) {
        pref.edit().putString("gcm", gcm).apply();
    }

    public String getEmergencyDate() {
        return pref.getString("emergency_date", "");
    }

    public void setEmergencyDate(String date) {
        pref.edit().putString("emergency_date", date).apply();
    }

    public int getNewsCount() {
        return pref.getInt("news", 0);
    }

    public int getBlogCount() {
        return pref.getInt("blog", 0);
    }

    public int getBnewsCount() {
        return pref.getInt("bnews", 0);
    }

    /** true adds one unread item, false clears the count. */
    public void setNewsCount(boolean add) {
        count("news", add);
    }

    public void setBlogCount(boolean add) {
        count("blog", add);
    }

    public void setBnewsCount(boolean add) {
        count("bnews", add);
    }

    private void count(String key, boolean add) {
        // The count is read and then written: with news at 2, setNewsCount(true) stores 3 and
        // setNewsCount(false) stores 0.
        pref.edit().putInt(key, add ? pref.getInt(key, 0) + 1 : 0).apply();
    }
}
