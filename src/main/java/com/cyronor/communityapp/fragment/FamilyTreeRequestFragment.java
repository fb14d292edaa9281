/*
 * Lets the signed-in user search for other users, open one result's details, pick a relation and
 * send a family request. The search field's keyboard action and the search button both lead to
 * searchUser, which posts the trimmed query and refills the shared users list that the adapter
 * displays. Tapping a row opens showDetails, whose request button opens showRelationDialog, whose
 * Confirm button calls sendRequest. The relation field is written by the relation dialog and read
 * by sendRequest, so the dialog has to run first. Both network calls show a no-internet dialog
 * instead when Constants.CheckInternet returns false.
 */
package com.cyronor.communityapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyTreeRequestFragment extends Fragment {

    private EditText search;
    private ListView listView;
    /**
     * The adapter is built around this list; searchUser clears and refills this same instance
     * before notifying it, and row clicks index into it by position.
     */
    private ArrayList<JSONObject> users = new ArrayList<>();
    private SearchAdapter adapter;
    /**
     * Holds the chosen relation label between the relation dialog and sendRequest, which sends it
     * lowercased.
     */
    private String relation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_tree_request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        search = view.findViewById(R.id.search_text);
        listView = view.findViewById(R.id.user_list);
        adapter = new SearchAdapter(users, false);
        listView.setAdapter(adapter);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to the default handling, while returning true consumes the search
                // action even when the input is rejected.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The length check counts raw text including spaces, but searchUser trims
                    // before sending, so "  ab" passes here and sends only "ab".
                    if (search.getText().length() < 3) {
                        Toast.makeText(getContext(), "Please enter minimum 3 characters!", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    searchUser();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (search.getText().length() < 3) {
                    Toast.makeText(getContext(), "Please enter minimum 3 characters!", Toast.LENGTH_SHORT).show();
                    return;
                }
                searchUser();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // A JSONException from a missing key in the tapped result is only logged, so
                    // no detail dialog appears for that row.
                    showDetails(users.get(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * getString throws JSONException if any key read here is missing, so the exception reaches the
     * row click handler before the dialog is built or shown.
     */
    private void showDetails(final JSONObject object) throws JSONException {
        View v = getLayoutInflater().inflate(R.layout.user_detail_dialog, null);
        ((TextView) v.findViewById(R.id.name)).setText(object.getString("first_name") + " " + object.getString("last_name"));
        // An empty profile_img leaves the layout's own image in place; otherwise Glide loads the
        // uploaded file with default_user shown as the placeholder while it loads.
        if (object.getString("profile_img").length() > 0) {
            String url = "https://www.community-app.example/uploads/user/" + object.getString("profile_img");
            Glide.with(getContext()).load(url).transition(GenericTransitionOptions.with(R.anim.base_slide_right_in)).placeholder(R.drawable.default_user).into((ImageView) v.findViewById(R.id.user_img));
        }
        String userId = object.getString("user_id");
        String fatherName = object.getString("father_name");
        String address = object.getString("address");
        String city = object.getString("city");
        String mobile = object.getString("mobile");
        String email = object.getString("email");
        String details = "User Id : " + userId + "\nFather Name : " + fatherName + "\nAddress : " + address + "\n" +
                "City : " + city + "\nMobile No. : " + mobile + "\nEmail Id : " + email;
        ((TextView) v.findViewById(R.id.details)).setText(details);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Not cancelable, so the back key and taps outside do not close it; only the request and
        // cancel buttons dismiss it.
        builder.setCancelable(false).setView(v);
        final Dialog dialog = builder.create();
        dialog.show();
        v.findViewById(R.id.request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    // The numeric id field, not the displayed user_id string, identifies the
                    // target user in the request; a missing id is logged and the relation dialog
                    // does not open.
                    showRelationDialog(object.getInt("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void showRelationDialog(final int id) {
        final String[] relations = {"Father", "Mother", "Husband", "Wife"};
        // The single-choice listener fires only on a tap, so relation is reset to match the
        // preselected index 0; confirming without tapping then sends "father" rather than a choice
        // left over from an earlier dialog.
        relation = relations[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false).setTitle("Select Relation");
        builder.setSingleChoiceItems(relations, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                relation = relations[which];
            }
        });
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // sendRequest reads the relation field at this moment, so the last radio choice
                // made before Confirm is the one sent.
                sendRequest(id);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Hides the keyboard, then posts the session user's id and the trimmed query; the response
     * replaces the list contents on success or shows the server message on failure.
     */
    private void searchUser() {
        search.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", Session.GetInstance(getContext()).getUserDetail().getId());
            object.put("data", search.getText().toString().trim());
            if (Constants.CheckInternet(getContext())) {
                // The tip and list are hidden and the loader shown while the request runs; each
                // response handler hides the loader and shows either the list or the tip again.
                getView().findViewById(R.id.search_tip).setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                getView().findViewById(R.id.loader).setVisibility(View.VISIBLE);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://www.community-app.example/api/user_search_api.php", object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the fragment's view is destroyed;
                        // returning early avoids calling findViewById on a null view.
                        if (getView() == null) return;
                        getView().findViewById(R.id.loader).setVisibility(View.GONE);
                        try {
                            // Only a result of "1" counts as success; any other value leaves the
                            // list hidden from the earlier step, shows the tip and toasts the
                            // server's message.
                            if (response.getString("result").equals("1")) {
                                JSONArray array = response.getJSONArray("data");
                                // Cleared before adding so new results replace the old ones; an
                                // empty data array yields a visible but empty list.
                                users.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    users.add(array.getJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                getView().findViewById(R.id.search_tip).setVisibility(View.VISIBLE);
                                Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getView() == null) return;
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        getView().findViewById(R.id.loader).setVisibility(View.GONE);
                        getView().findViewById(R.id.search_tip).setVisibility(View.VISIBLE);
                    }
                });
                // Timeout, retry count and backoff come from the shared HttpRequestVolley
                // constants, the same values sendRequest uses.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES,
                        HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "search");
            } else {
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the session user's id, the target id and the lowercased relation, e.g. "Husband"
     * becomes "husband", while a progress dialog that both response handlers dismiss stays on
     * screen.
     */
    private void sendRequest(int id) {
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", Session.GetInstance(getContext()).getUserDetail().getId());
            object.put("request_id", id);
            object.put("relation", relation.toLowerCase());
            if (Constants.CheckInternet(getContext())) {
                final Dialog dialog = DialogUtil.getDialog(getContext(), "Please Wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://www.community-app.example/api/family_request_api.php", object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        try {
                            // The server's message is toasted whatever its result field holds, so
                            // success and refusal are told apart only by that text.
                            Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES,
                        HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "request");
            } else {
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
