/*
 * Fetches the namaaz data for today's date and lists it. load posts the date, and on a result of 1
 * it stores the response's data object in the public field data, shows its date text and attaches
 * a new NamaazAdapter built from this activity. Any other result shows the server message. When
 * offline, an indefinite snackbar with Retry stands in for the request, and onResume and onPause
 * show and hide it while it is pending.
 */
package com.cyronor.communityapp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.adapter.NamaazAdapter;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class NamaazActivity extends AppCompatActivity {
    /**
     * Null until a successful load. It is assigned before NamaazAdapter is built from this
     * activity, so it is in place when the adapter is created.
     */
    public JSONObject data;

    /**
     * Non-null only while the offline notice is pending; Retry clears it before trying again.
     */
    private Snackbar snackbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_namaaz);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loaded only here and from Retry, with no reload on resume.
        load();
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
            JSONObject obj = new JSONObject();
            // Today by the device clock in the default time zone. A screen left open past midnight
            // keeps the earlier day until it is opened again.
            obj.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            if (Constants.CheckInternet(this)) {
                final Dialog dialog = DialogUtil.getDialog(this, "Please wait...");
                dialog.show();
                // The dialog stays up until one of the listeners runs, and each of them dismisses
                // it first.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/namaaz_api.php", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    if (response.getString("result").equals("1")) {
                                        // If the data has no date, getString throws and the catch
                                        // only prints it. The list is then never attached, though
                                        // data is already set.
                                        data = response.getJSONObject("data");
                                        ((TextView) findViewById(R.id.date)).setText(data.getString("date"));
                                        ((ListView) findViewById(R.id.namaaz_list)).setAdapter(new NamaazAdapter(NamaazActivity.this));
                                    } else {
                                        Toast.makeText(NamaazActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(NamaazActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });

                // Uses the same timeout, retry count and backoff constants from HttpRequestVolley
                // as the other screens.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT, HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(NamaazActivity.this).addToRequestQueue(jsonObjectRequest, "namaaz");
            } else {
                // Retry nulls the field before calling load again, so a new snackbar is made only
                // if the device is still offline.
                snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        snackbar = null;
                        load();
                    }
                });
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
