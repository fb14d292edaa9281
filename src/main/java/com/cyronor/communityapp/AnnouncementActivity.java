/*
 * Shows the news list through ServerListActivity, supplying AnnouncementAdapter, the api name news
 * and a body holding the signed-in user's id. loaded() clears the news flag that CommunityApp sets
 * when a news push arrives.
 */
package com.cyronor.communityapp;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.communityapp.adapter.AnnouncementAdapter;
import com.cyronor.communityapp.util.Session;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementActivity extends ServerListActivity {

    @Override
    protected RecyclerView.Adapter createAdapter(ArrayList<JSONObject> rows) {
        return new AnnouncementAdapter(this, rows);
    }

    @Override
    protected String api() {
        return "news";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject().put("user_id", Session.GetInstance(this).getUserDetail().getId());
    }

    @Override
    protected void loaded() {
        Session.GetInstance(this).setNewsCount(false);
    }
}
