/*
 * Searches users by text and lists the matches. The keyboard's search action clicks the search
 * button, so both paths pass the same three-character check before searchUser runs. searchUser
 * posts the signed-in user's id and the trimmed text, empties the result list as the request is
 * queued, and fills it from the response. When offline, an indefinite snackbar with Retry stands
 * in for the request, and onResume and onPause show and hide it while it is pending.
 */
package com.cyronor.communityapp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.adapter.SearchAdapter;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Session;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private EditText search;
    /**
     * The same list object is handed to the adapter, so searchUser changes it in place and calls
     * notifyDataSetChanged.
     */
    private ArrayList<JSONObject> users = new ArrayList<>();
    private SearchAdapter adapter;

    private Snackbar snackbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        search = findViewById(R.id.search_text);
        adapter = new SearchAdapter(users, true);
        ((ListView) findViewById(R.id.user_list)).setAdapter(adapter);
        // Other editor actions return false and are left to the default handling.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Goes through the button's click listener so the keyboard path gets the same
                    // length check.
                    findViewById(R.id.search).performClick();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check counts the untrimmed text, so spaces count toward the three: "ab "
                // passes with length 3 and then sends "ab".
                if (search.getText().length() < 3) {
                    Toast.makeText(SearchActivity.this, "Please enter minimum 3 characters!", Toast.LENGTH_SHORT).show();
                    return;
                }
                searchUser();
            }
        });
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

    private void searchUser() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", Session.GetInstance(this).getUserDetail().getId());
            // Trimmed here, after the length check has already passed on the raw text.
            obj.put("data", search.getText().toString().trim());
            if (Constants.CheckInternet(this)) {
                final Dialog dialog = DialogUtil.getDialog(this, "Please wait...");
                dialog.show();
                // Cleared only once the device is online and the request is about to go, so an
                // offline tap keeps the old results. An error or a result other than 1 leaves the
                // list empty.
                users.clear();
                adapter.notifyDataSetChanged();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-app.example/api/user_search_api.php", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    if (response.getString("result").equals("1")) {
                                        JSONArray array = response.getJSONArray("data");
                                        // Appends to the list emptied just before sending, so it
                                        // holds only this response's matches.
                                        for (int i = 0; i < array.length(); i++) {
                                            users.add(array.getJSONObject(i));
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // A result other than 1 shows the server's message, and
                                        // the list stays empty.
                                        Toast.makeText(SearchActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // A missing result, message or data makes a getter throw, and
                                    // the exception is only printed.
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(SearchActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });

                // Uses the same timeout, retry count and backoff constants from HttpRequestVolley
                // as the other screens.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT, HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(jsonObjectRequest, "search");
            } else {
                // Retry nulls the field and calls searchUser directly, reading the text as it is
                // at that moment and skipping the three-character check the button applies.
                snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        snackbar = null;
                        searchUser();
                    }
                });
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
