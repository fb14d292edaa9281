/*
 * Lists blog posts for the signed-in user. onViewCreated wires a RecyclerView to a BlogAdapter
 * over the blogs list, and Load posts the user id to the blog API and appends each returned object
 * to that list. The list is handed to the adapter, so the added items appear after
 * notifyDataSetChanged. With no connection, an indefinite snackbar with a Retry action is kept in
 * a field, so onPause and onResume can hide and re-show it until the user retries.
 */
package com.cyronor.communityapp.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.R;
import com.cyronor.communityapp.adapter.BlogAdapter;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Session;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogFragment extends Fragment {

    private BlogAdapter adapter;

    /**
     * Lives on the fragment instance rather than the view, so it survives view recreation; Load
     * only ever appends to it.
     */
    private ArrayList<JSONObject> blogs = new ArrayList<>();
    
    public boolean exit;

    /**
     * Non-null only while the offline prompt is pending; cleared when Retry is pressed.
     */
    private Snackbar snackbar = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.adapter = new BlogAdapter(this, this.blogs);
        recyclerView.setAdapter(this.adapter);
        // Loading only when the list is empty keeps a recreated view from fetching and appending
        // the same posts twice, since Load does not clear the list.
        if (this.blogs.size() == 0)
            Load();
    }

    private void Load() {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", Session.GetInstance(getContext()).getUserDetail().getId());
            if (Constants.CheckInternet(getContext())) {
                final Dialog pd = DialogUtil.getDialog(getContext(), "Please wait...");
                pd.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/blog_api.php", params, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        try {
                            // The server flags success with the string "1"; any other value shows
                            // the server's message instead.
                            if (response.getString("result").equals("1")) {
                                JSONArray data = response.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++)
                                    BlogFragment.this.blogs.add(data.getJSONObject(i));
                                BlogFragment.this.adapter.notifyDataSetChanged();
                                // After a successful fetch the session's blog count is updated
                                // through setBlogCount(false); DashboardFragment reads
                                // getBlogCount for its blog badge.
                                Session.GetInstance(BlogFragment.this.getContext()).setBlogCount(false);
                                return;
                            }
                            Toast.makeText(BlogFragment.this.getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // The response can arrive after the fragment is detached, when getContext
                        // returns null; returning early avoids building a toast without a context.
                        if (getContext() == null) return;
                        Toast.makeText(BlogFragment.this.getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                    }
                });
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES,
                        HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                // Requests are tagged "blogs" in the shared Volley queue.
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "blogs");
            } else {
                this.snackbar = Snackbar.make(getView(), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);
                this.snackbar.setAction("Retry", new View.OnClickListener() {
                    public void onClick(View view) {
                        BlogFragment.this.snackbar.dismiss();
                        // Clearing the field stops onResume from re-showing the dismissed prompt,
                        // and Load may set a new one if the device is still offline.
                        BlogFragment.this.snackbar = null;
                        BlogFragment.this.Load();
                    }
                });
                this.snackbar.show();
            }
        } catch (Exception ex) {
            // JSON building errors and others are only logged, leaving the list as it was.
            ex.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
        if (this.snackbar != null)
            this.snackbar.show();
    }

    public void onPause() {
        super.onPause();
        if (this.snackbar != null)
            this.snackbar.dismiss();
    }
}
