/*
 * Shows the family requests fetched for the signed-in user's id and lets the user accept or reject
 * each one. Load posts the user id, replaces the requests list with the returned objects and
 * refreshes the ListView's SearchAdapter. Tapping a row opens showDetails, a dialog built from
 * that request's JSON. The dialog's Accept and Reject buttons call sendAction with status 1 or 0,
 * and a successful action calls Load again so the list reflects the change. As in the blog list,
 * an offline Load leaves a Retry snackbar in a field that onPause hides and onResume re-shows.
 */
package com.cyronor.communityapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cyronor.communityapp.R;
import com.cyronor.communityapp.adapter.SearchAdapter;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Session;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyRequestViewFragment extends Fragment {

    private SearchAdapter adapter;

    /**
     * The list is handed to the adapter; item-click positions index straight into it, so it must
     * stay in the adapter's order.
     */
    private ArrayList<JSONObject> requests = new ArrayList<>();

    /**
     * Set only when Load found no connection; cleared when Retry is pressed.
     */
    private Snackbar snackbar = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_request_view, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView listView = view.findViewById(R.id.request_list);
        this.adapter = new SearchAdapter(this.requests, false);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A missing key in the tapped request makes showDetails throw JSONException, which is
            // logged, and no dialog appears.
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                try {
                    FamilyRequestViewFragment.this.showDetails(FamilyRequestViewFragment.this.requests.get(position));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Loads on every view creation; a successful Load clears the list first, so repeated loads
        // do not duplicate rows.
        Load();
    }

    /**
     * Fills the user_detail_dialog layout from the request's fields. Every key read before show
     * must exist, or JSONException ends the method before the dialog appears. request_id is read
     * only later, when a button is clicked.
     */
    private void showDetails(JSONObject request) throws JSONException {
        View view = getLayoutInflater().inflate(R.layout.user_detail_dialog, null);
        TextView nameView = view.findViewById(R.id.name);
        StringBuilder name = new StringBuilder();
        name.append(request.getString("first_name")).append(" ");
        name.append(request.getString("last_name"));
        nameView.setText(name.toString());
        // With an empty profile_img no image is requested, and the image view keeps its layout
        // content.
        if (request.getString("profile_img").length() > 0) {
            String imageUrl = "https://www.community.example/uploads/user/" + request.getString("profile_img");
            Glide.with(getContext()).load(imageUrl).transition(GenericTransitionOptions.with(R.anim.base_slide_right_in)).into((ImageView)view.findViewById(R.id.user_img));
        }
        ((Button) view.findViewById(R.id.request)).setText("Accept");
        ((Button) view.findViewById(R.id.cancel)).setText("Reject");
        // Capitalises the first letter of the relation, so "brother" becomes "Brother"; the
        // relation must have at least one character.
        String relationFirst = request.getString("relation").substring(0, 1).toUpperCase();
        String relationRest = request.getString("relation").substring(1);
        String userId = request.getString("user_id");
        String fatherName = request.getString("father_name");
        String address = request.getString("address");
        String city = request.getString("city");
        String mobile = request.getString("mobile");
        String email = request.getString("email");
        TextView detailsView = view.findViewById(R.id.details);
        StringBuilder details = new StringBuilder();
        details.append("Request For : ");
        details.append(relationFirst);
        details.append(relationRest);
        details.append("\nUser Id : ");
        details.append(userId);
        details.append("\nFather Name : ");
        details.append(fatherName);
        details.append("\nAddress : ");
        details.append(address);
        details.append("\nCity : ");
        details.append(city);
        details.append("\nMobile No. : ");
        details.append(mobile);
        details.append("\nEmail Id : ");
        details.append(email);
        detailsView.setText(details.toString());
        // Cancelable, so the user can close the dialog without choosing, and then no action is
        // sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true).setView(view);
        // The dialog is held in a final local so the button listeners below can dismiss it before
        // sending.
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Accept dismisses the dialog first, then sends status 1 for this request_id.
        view.findViewById(R.id.request).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    FamilyRequestViewFragment.this.sendAction(request.getInt("request_id"), 1);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Reject sends status 0 for the same request_id.
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    FamilyRequestViewFragment.this.sendAction(request.getInt("request_id"), 0);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void Load() {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", Session.GetInstance(getContext()).getUserDetail().getId());
            if (Constants.CheckInternet(getContext())) {
                final Dialog pd = DialogUtil.getDialog(getContext(), "Please wait...");
                pd.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/fetch_family_requests_api.php", params, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        try {
                            if (response.getString("result").equals("1")) {
                                JSONArray data = response.getJSONArray("data");
                                // Clearing before adding makes a reload after sendAction replace
                                // the old rows, so handled requests drop out if the server no
                                // longer returns them.
                                FamilyRequestViewFragment.this.requests.clear();
                                for (int i = 0; i < data.length(); i++)
                                    FamilyRequestViewFragment.this.requests.add(data.getJSONObject(i));
                                FamilyRequestViewFragment.this.adapter.notifyDataSetChanged();
                                return;
                            }
                            // Any result other than "1" shows the server's message and leaves the
                            // current list untouched.
                            Toast.makeText(FamilyRequestViewFragment.this.getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // The fragment may be detached by the time the error arrives; with no
                        // context the handler returns early.
                        if (getContext() == null) return;
                        Toast.makeText(FamilyRequestViewFragment.this.getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                    }
                });
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES,
                        HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                // Tagged "get_request" in the shared queue.
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "get_request");
            } else {
                this.snackbar = Snackbar.make(getView(), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);
                this.snackbar.setAction("Retry", new View.OnClickListener() {
                    public void onClick(View view) {
                        FamilyRequestViewFragment.this.snackbar.dismiss();
                        FamilyRequestViewFragment.this.snackbar = null;
                        // Retry clears the field first so that a second offline attempt can
                        // install a fresh snackbar.
                        FamilyRequestViewFragment.this.Load();
                    }
                });
                this.snackbar.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-shows a pending offline prompt when the fragment returns to the foreground, since onPause
     * dismissed it.
     */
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

    /**
     * Posts the request id with status 1 for accept or 0 for reject. On a "1" result the list is
     * reloaded, and the server's message is toasted either way.
     */
    private void sendAction(int requestId, int status) {
        try {
            JSONObject params = new JSONObject();
            params.put("request_id", requestId);
            params.put("status", status);
            if (Constants.CheckInternet(getContext())) {
                final Dialog pd = DialogUtil.getDialog(getContext(), "Please Wait...");
                pd.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/family_request_action_api.php", params, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        try {
                            if (response.getString("result").equals("1"))
                                FamilyRequestViewFragment.this.Load();
                            Toast.makeText(FamilyRequestViewFragment.this.getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        if (getContext() == null) return;
                        Toast.makeText(FamilyRequestViewFragment.this.getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                    }
                });
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES,
                        HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "request_action");
            } else {
                // Being offline here shows a one-off dialog; the action is not kept for a later
                // retry.
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception ex) {
            // Errors while building the parameters are logged, and no request is sent.
            ex.printStackTrace();
        }
    }
}
