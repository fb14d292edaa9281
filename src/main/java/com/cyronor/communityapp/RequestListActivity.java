/*
 * Lists the signed-in user's requests of one kind and starts a new one. The intent extra type
 * picks the title, the adapter and listApi; listApi names both the endpoint file and the request
 * tag. load posts the user's id, replaces the contents of the requests list that the adapter was
 * given, and shows the empty view when no rows come back. The new-request button opens
 * RequestActivity for most kinds. For Caste Certificate it asks for confirmation and posts the
 * request from this screen instead, reloading the list when that succeeds.
 */
package com.cyronor.communityapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.adapter.CasteCertificateAdapter;
import com.cyronor.communityapp.adapter.ImdadAdapter;
import com.cyronor.communityapp.adapter.PaymentAdapter;
import com.cyronor.communityapp.adapter.SulahAdapter;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Session;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestListActivity extends AppCompatActivity {

    /**
     * type must be present in the intent: it is used as the title and compared with equals, so a
     * null would throw in onCreate.
     */
    private String type, listApi;
    /**
     * The same list object is handed to the adapter, so load changes it in place and only calls
     * notifyDataSetChanged.
     */
    private ArrayList<JSONObject> requests = new ArrayList<>();
    /**
     * Set once in onCreate from type and never replaced.
     */
    private BaseAdapter adapter;

    private Snackbar snackbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_list);
        type = getIntent().getStringExtra("type");
        getSupportActionBar().setTitle(type);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any type other than Payments, Sulah and Imdad falls to the caste certificate list. For
        // example, Sulah gives sulah_list, so load posts to sulah_list_api.php and tags the
        // request sulah_list.
        if (type.equals("Payments")) {
            adapter = new PaymentAdapter(requests);
            listApi = "payment_list";
        } else if (type.equals("Sulah")) {
            adapter = new SulahAdapter(requests);
            listApi = "sulah_list";
        } else if (type.equals("Imdad")) {
            adapter = new ImdadAdapter(requests);
            listApi = "imdad_list";
        } else {
            adapter = new CasteCertificateAdapter(requests);
            listApi = "caste_certificate_list";
        }
        ((ListView) findViewById(R.id.request_list)).setAdapter(adapter);

        findViewById(R.id.new_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact title Caste Certificate goes to the confirm dialog. Every other
                // type opens RequestActivity, including any unknown type that fell to the caste
                // certificate list above.
                if (type.equals("Caste Certificate")) {
                    confirmCasteCertificate();
                } else {
                    Intent n = new Intent(RequestListActivity.this, RequestActivity.class);
                    n.putExtra("type", type);
                    // This screen finishes before RequestActivity starts, so this list is not kept
                    // beneath it on the back stack.
                    finish();
                    startActivity(n);
                }
            }
        });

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
        if (snackbar != null)
            snackbar.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (snackbar != null)
            snackbar.dismiss();
    }

    private void load() {
        try {
            JSONObject j = new JSONObject();
            // Needs a signed-in user in Session, since the id is read from the stored user detail.
            j.put("id", Session.GetInstance(this).getUserDetail().getId());

            if (Constants.CheckInternet(this)) {
                // The dialog stays up until one of the listeners runs, and each of them dismisses
                // it first.
                final Dialog dialog = DialogUtil.getDialog(this, "Please wait...");
                dialog.show();
                JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://www.community-api.example/api/" + listApi + "_api.php", j,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    if (response.getString("result").equals("1")) {
                                        JSONArray data = response.getJSONArray("data");
                                        // Cleared only on a result of 1, so a failed response
                                        // shows the message and leaves the last rows on screen.
                                        requests.clear();
                                        for (int i = 0; i < data.length(); i++)
                                            requests.add(data.getJSONObject(i));
                                        adapter.notifyDataSetChanged();
                                        // The empty view reflects only the latest successful load;
                                        // an error keeps it as it was.
                                        findViewById(R.id.empty).setVisibility(requests.size() == 0 ? View.VISIBLE : View.GONE);
                                    } else {
                                        Toast.makeText(RequestListActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // A missing result, message or data makes a getter throw, and
                                    // the exception is only printed.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RequestListActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

                req.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                // Tagged with listApi, so each kind of list carries its own tag in the shared
                // queue.
                HttpRequestVolley.getInstance(this).addToRequestQueue(req, listApi);
            } else {
                // When offline, the snackbar stays until Retry. Retry nulls the field before
                // calling load so onResume will not show a dismissed notice, and a new snackbar is
                // made if the device is still offline.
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

    /**
     * Not cancelable, so back or a tap outside does not close it. Only Yes sends the request; No
     * just dismisses.
     */
    private void confirmCasteCertificate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setTitle("Caste Certificate");
        builder.setMessage("Request a new Caste Certificate?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                casteCertificateRequest();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Posts only the user's id. Unlike load, when offline it shows DialogUtil.NoInternet and
     * offers no retry snackbar.
     */
    private void casteCertificateRequest() {
        try {
            JSONObject j = new JSONObject();
            j.put("id", Session.GetInstance(this).getUserDetail().getId());

            if (Constants.CheckInternet(this)) {
                final Dialog dialog = DialogUtil.getDialog(this, "Please Wait...");
                dialog.show();
                JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://www.community-api.example/api/caste_certificate_api.php", j,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    // The server message is shown for success and failure alike.
                                    // If message is missing, getString throws before the result
                                    // check, so no reload happens.
                                    Toast.makeText(RequestListActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();

                                    // Only a result of 1 fetches the list again; any other result
                                    // leaves the current rows.
                                    if (response.getString("result").equals("1"))
                                        load();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RequestListActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

                req.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                // Tagged caste_certificate, apart from the caste_certificate_list tag that load
                // uses for this kind.
                HttpRequestVolley.getInstance(this).addToRequestQueue(req, "caste_certificate");
            } else DialogUtil.NoInternet(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
