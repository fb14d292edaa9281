/*
 * Subclasses supply the adapter, the endpoint name and the POST body. onCreate wires the adapter
 * to the shared rows list and calls load once. load either posts the request or, when offline,
 * raises the Retry Snackbar that onResume and onPause show again and hide. A successful reply
 * appends its data array to rows, notifies the adapter and then calls the loaded hook.
 */
package com.cyronor.communityapp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that loads one list from the server into the RecyclerView of activity_list: the wait
 * dialog, the server's message on a non-"1" result, "Error on Call Request!" on an error and a
 * Snackbar with Retry when offline. Ittelah, Advertisement and Forms / Links are such screens.
 */
public abstract class ServerListActivity extends AppCompatActivity {

    /**
     * The same list instance is passed to createAdapter, so load can show data only by appending
     * here and notifying; the field is never reassigned.
     */
    private ArrayList<JSONObject> rows = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    /**
     * Non-null only while the offline Snackbar is pending: load's offline branch sets it, onResume
     * shows it again, onPause hides it, and Retry clears it.
     */
    private Snackbar snackbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter has to exist before load runs, because a reply calls notifyDataSetChanged on
        // it.
        adapter = createAdapter(rows);
        recyclerView.setAdapter(adapter);

        load();
    }

    /** The adapter that shows the rows. */
    protected abstract RecyclerView.Adapter createAdapter(ArrayList<JSONObject> rows);

    /** The endpoint's name: "documents" posts to documents_api.php. */
    protected abstract String api();

    /**
     * The JSON body posted to the endpoint; a JSONException thrown here is caught in load and only
     * printed, so the screen stays empty and shows no message.
     */
    protected abstract JSONObject params() throws JSONException;

    /** Runs once the rows are shown. */
    protected void loaded() {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (snackbar != null) {
            snackbar.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    private void load() {
        try {
            JSONObject obj = params();
            // Checked before any request: when offline, load goes straight to the Snackbar and
            // shows no dialog.
            if (Constants.CheckInternet(this)) {
                // DialogUtil makes the dialog non-cancelable, so only the two listeners below can
                // dismiss it, and each one does on its own path.
                final Dialog dialog = DialogUtil.getDialog(this, "Please wait...");
                dialog.show();
                // The address is the fixed base followed by api() and "_api.php", with obj as the
                // body.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/" + api() + "_api.php", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    // A reply without "result", or a successful one without
                                    // "data", throws JSONException; the catch only prints it, so
                                    // no rows and no toast appear.
                                    if (response.getString("result").equals("1")) {
                                        JSONArray array = response.getJSONArray("data");
                                        // Rows are appended, not replaced: a data array of 3
                                        // objects adds 3 rows, and an empty array adds none but
                                        // still notifies and calls loaded.
                                        for (int i = 0; i < array.length(); i++) {
                                            rows.add(array.getJSONObject(i));
                                        }
                                        adapter.notifyDataSetChanged();
                                        loaded();
                                    } else {
                                        // Any result other than "1" shows the server's "message";
                                        // if that key is missing, the catch below swallows the
                                        // error and nothing is shown.
                                        Toast.makeText(ServerListActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(ServerListActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });

                // HttpRequestVolley's constants give a 30000 ms timeout and 0 retries, so a single
                // failed attempt goes straight to the error listener.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT, HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(jsonObjectRequest, api());
            } else {
                snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the field before load lets load build a new Snackbar if the
                        // device is still offline, and stops onResume from showing this one again.
                        snackbar.dismiss();
                        snackbar = null;
                        load();
                    }
                });
                snackbar.show();
            }
        } catch (Exception e) {
            // Any exception from params() or from building the request is only printed, and the
            // user sees no message.
            e.printStackTrace();
        }
    }
}
