/*
 * Lists events from a JSONArray in a ListView, showing each title and description. A delete button
 * appears only on events whose "user_id" equals the signed-in user's id from Session. Pressing
 * delete posts the event's "id" to a delete endpoint through the shared Volley queue while a
 * progress dialog is shown. The reply's message is always shown, and when the reply carries result
 * "1" the entry is removed from the array and the list is refreshed.
 */
package com.cyronor.communityapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.R;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAdapter extends BaseAdapter {
    /**
     * Public and shared with the caller. A successful delete removes entries from this same array
     * in place.
     */
    public JSONArray array;

    public EventAdapter(JSONArray array) {
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so rows must be read from the array, not through
        // getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // A recycled row is reused as it is. Title, description and delete visibility are written
        // again on each call, unless a JSON error stops the try early.
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_item, null);

        try {
            ((TextView) view.findViewById(R.id.title)).setText(
                    array.getJSONObject(position).getString("title"));
            ((TextView) view.findViewById(R.id.description)).setText(
                    array.getJSONObject(position).getString("description"));

            // Visibility is set in both branches because rows are recycled. Without the GONE
            // branch, a row once used for one of the user's own events would keep its button.
            if (array.getJSONObject(position).getLong("user_id") ==
                    Session.GetInstance(viewGroup.getContext()).getUserDetail().getId()) {
                view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // position is the one captured when the row was bound, while the id is
                            // read from the array at click time.
                            deleteEvent(viewGroup.getContext(), position,
                                    array.getJSONObject(position).getLong("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                view.findViewById(R.id.delete).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Builds a body of the form {"id": id} and checks connectivity first. When offline, it shows
     * the no-internet dialog instead of sending anything.
     */
    private void deleteEvent(final Context context, final int position, final long id) {
        try {
            JSONObject obj = new JSONObject();

            obj.put("id", id);

            if (Constants.CheckInternet(context)) {
                final Dialog localDialog = DialogUtil.getDialog(context, "Removing Event...");
                localDialog.show();

                JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                        "https://www.community.example/api/delete_event_api.php", obj, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        localDialog.dismiss();

                        try {
                            Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT)
                                    .show();

                            // Only a result string of "1" counts as success; any other value only
                            // shows the message. Removing and then notifying shifts later rows up
                            // by one, e.g. deleting position 2 of 5 leaves 4 rows, and the old
                            // position 3 becomes 2.
                            if (response.getString("result").equals("1")) {
                                array.remove(position);
                                notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The dialog is dismissed in both listeners, so it goes away however the
                        // request ends.
                        Toast.makeText(context, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        localDialog.dismiss();
                    }
                });

                // Timeout, retry count and backoff multiplier come from HttpRequestVolley's shared
                // constants, not values set here.
                req.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));

                HttpRequestVolley.getInstance(context).addToRequestQueue(req, "delete_event");
            } else {
                DialogUtil.NoInternet(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
