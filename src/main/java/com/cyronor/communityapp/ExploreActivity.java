/*
 * Loads sect, state and occupation lists from the server, builds a single collapsible "Filters"
 * panel of spinners from them, and on Search posts the chosen filters to another endpoint and
 * shows the matching users in a list. Control runs from onCreate to load, then initialise, and the
 * Adapter builds the spinner form from the arrays initialise filled. Choosing a state or sect
 * fetches that entry's districts or sub-sects into their own arrays. Each spinner shares a
 * position with a pair of parallel name and id arrays, so a spinner position is read straight as
 * an index into its id array. Tapping a result opens a read-only detail dialog.
 */
package com.cyronor.communityapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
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

public class ExploreActivity extends AppCompatActivity {

    /**
     * Holds the filter panel: initialise expands its only group once the data arrives, and a
     * successful search collapses it again.
     */
    private ExpandableListView expandableListView;

    /**
     * sectList and sectIds are parallel: spinner position i shows sectList[i] and sends
     * sectIds[i], so an untouched spinner sends -1.
     */
    private String[] sectList;
    private int[] sectIds;

    /**
     * Replaced on each successful sub-sect load; until then subSectIds has length 1, holding only
     * -1, to match the one-entry placeholder adapter.
     */
    private String[] subSectList;
    private int[] subSectIds;

    /**
     * Same pattern as the sub-sect pair, refilled by loadDistricts whenever a state is chosen.
     */
    private int[] districtIds;
    private String[] districtList;

    /**
     * Filled once by initialise; loadDistricts reads the id for the chosen position from here.
     */
    private int[] stateIds;
    private String[] stateList;

    /**
     * No id array goes with this list, because search sends the selected text itself, placeholder
     * included when nothing is picked.
     */
    private String[] occList;

    /**
     * Backing list shared with SearchAdapter; search clears and refills it, and a row click reads
     * it by the clicked position.
     */
    private ArrayList<JSONObject> users = new ArrayList<>();
    private SearchAdapter adapter;
    private ListView listView;

    /**
     * Non-null only while the "No Internet Connection." message from load is pending; the Retry
     * action and the lifecycle methods below use it.
     */
    private Snackbar snackbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explore);
        // getChildView reads the same "type" extra and calls equals on it, so the activity expects
        // this extra to be set.
        getSupportActionBar().setTitle(getIntent().getStringExtra("type"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        expandableListView = findViewById(R.id.expandableListView);

        listView = findViewById(R.id.user_list);
        adapter = new SearchAdapter(users,false);
        listView.setAdapter(adapter);
        // The list's adapter is built on users, so the clicked position is a direct index into it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // showDetails throws if a result lacks one of its keys; the catch only prints
                    // the trace, so no dialog opens for that row.
                    showDetails(users.get(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The filter panel stays empty until load's response reaches initialise.
        load();
    }


    @Override
    public void onBackPressed(){
        finish();
    }

    /**
     * Only the Up arrow enabled in onCreate is handled; returning false lets other items be
     * handled elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        // Re-shows a pending no-internet snackbar, since onPause dismisses it while the activity
        // is hidden.
        super.onResume();
        if(snackbar != null){
            snackbar.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(snackbar != null){
            snackbar.dismiss();
        }
    }

    /**
     * Builds a read-only dialog for one search result: the button row is hidden and each field is
     * read with getString, so any missing key throws before the dialog is shown.
     */
    private void showDetails(JSONObject jsonObject) throws JSONException {

        View view = getLayoutInflater().inflate(R.layout.user_detail_dialog,null);
        view.findViewById(R.id.btn_layout).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.name)).setText(jsonObject.getString("first_name")+" "+jsonObject.getString("last_name"));

        // The image is loaded only for a non-empty name, and the placeholder shows while it loads;
        // otherwise the layout's own image stays.
        if(jsonObject.getString("profile_img").length() > 0){
            String imgurl = "https://www.community.example/uploads/user/"+jsonObject.getString("profile_img");
            Glide.with(this).load(imgurl)
                    .transition(GenericTransitionOptions.with(R.anim.base_slide_right_in))
                    .placeholder(R.drawable.default_user)
                    .into(((ImageView)view.findViewById(R.id.user_img)));
        }

        String userId = jsonObject.getString("user_id");

        String fatherName = jsonObject.getString("father_name");
        String address = jsonObject.getString("address");
        String city = jsonObject.getString("city");
        String mobile = jsonObject.getString("mobile");
        String email = jsonObject.getString("email");

        TextView details = view.findViewById(R.id.details);
        // Each value is placed after a fixed label on its own line, so Linkify below can pick the
        // mobile number and email out of plain text.
        details.setText(
                "User Id : "+userId+"\n" +

                        "Father Name : "+fatherName+"\n" +
                        "Address : "+address+"\n" +
                        "City : "+city+"\n" +
                        "Mobile No. : "+mobile+"\n" +
                        "Email Id : "+email
        );

        // Linkify.ALL makes the phone number, the email and any web address tappable inside the
        // same TextView.
        Linkify.addLinks(details,Linkify.ALL);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back presses and outside taps do nothing; only the Cancel button
        // closes the dialog.
        builder.setCancelable(false)
                .setView(view);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Posts an empty JSON body to fetch the filter data; on result "1" it passes the sect, state
     * and occupation arrays to initialise, otherwise it toasts the server message. Both listeners
     * dismiss the wait dialog. When offline it shows an indefinite snackbar whose Retry runs load
     * again.
     */
    private void load(){
        try {

            JSONObject obj = new  JSONObject();
            if(Constants.CheckInternet(this)){
                final Dialog dialog = DialogUtil.getDialog(this, "Please wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/registration_details_api.php", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    // JSONObject.getString coerces non-string values, so a numeric
                                    // result of 1 also matches "1".
                                    if(response.getString("result").equals("1")){
                                        JSONArray sects = response.getJSONArray("sect");
                                        JSONArray states = response.getJSONArray("state");
                                        JSONArray occupation = response.getJSONArray("occupation");

                                        initialise(sects,states,occupation);
                                    }
                                    else{
                                        Toast.makeText(ExploreActivity.this, response.getString("message"),Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    // A missing key or a failure inside initialise ends here, and
                                    // the filter panel stays empty.
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(ExploreActivity.this, "Error on Call Request!",Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(ExploreActivity.this).addToRequestQueue(jsonObjectRequest,"exp_details");
            }
            else{
                // LENGTH_INDEFINITE keeps the message up until Retry is pressed or onPause
                // dismisses it.
                snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        // Cleared before calling load so onResume cannot re-show this stale
                        // snackbar; load makes a fresh one if still offline.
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
     * Builds the parallel arrays with one extra slot for the placeholder. For example, 3 sects
     * give sectList = [placeholder, n0, n1, n2] and sectIds = [-1, id0, id1, id2]. subSectIds and
     * districtIds are reset to length 1 so they match the placeholder-only spinners until a load
     * replaces them.
     */
    private void initialise(JSONArray sect, JSONArray state, JSONArray occupation) throws JSONException {

        // Index 0 of every list holds the "Select ..." placeholder, with id -1
        sectIds  = new int[sect.length()+1];
        subSectIds  = new int[1];
        stateIds  = new int[state.length()+1];
        districtIds  = new int[1];

        sectIds[0] = -1;
        subSectIds[0] = -1;
        stateIds[0] = -1;
        districtIds[0] = -1;

        sectList = new String[sect.length()+1];
        stateList = new String[state.length()+1];
        occList = new String[occupation.length()+1];

        sectList[0] = "Select Gautra";
        stateList[0] = "Select State";
        occList[0] = "Select Occupation";

        // Each element needs "name" and an integer "id"; the first bad element throws, the
        // exception goes back to onResponse's catch, and the adapter is never set.
        for(int i=0; i < sect.length(); i++){
            sectList[i+1] = sect.getJSONObject(i).getString("name");
            sectIds[i+1] = sect.getJSONObject(i).getInt("id");
        }

        for(int i=0; i < state.length(); i++){
            stateList[i+1] = state.getJSONObject(i).getString("name");
            stateIds[i+1] = state.getJSONObject(i).getInt("id");
        }

        // Occupation keeps names only, because search sends the chosen text rather than an id.
        for(int i=0; i < occupation.length(); i++){
            occList[i+1] = occupation.getJSONObject(i).getString("name");
        }

        // The adapter is set only after every array is filled, because getChildView reads them;
        // expanding group 0 shows the spinners at once.
        expandableListView.setAdapter(new Adapter());
        expandableListView.expandGroup(0);
    }

    /**
     * A fixed panel of one header group and one child holding the whole spinner form; it holds no
     * data objects, so getGroup and getChild return null and the views carry all the state.
     */
    private class Adapter implements ExpandableListAdapter{
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getGroupCount() {
            // Exactly one group: the "Filters" header.
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child: the inflated form with every spinner and the search button.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The header is rebuilt on each call rather than reused from convertView; it is a
            // single TextView.
            TextView tv = new TextView(ExploreActivity.this);
            tv.setText("Filters");
            tv.setTextColor(Color.BLACK);
            tv.setTypeface(null, Typeface.BOLD);
            // A size passed without a unit is read as sp, while the padding below is in raw
            // pixels.
            tv.setTextSize(18);
            tv.setPadding(70, 20, 0, 20);
            return tv;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // The filters keep their choices when the group is expanded again.
            if(convertView != null){
                return convertView;
            }
            // Inflated only on the first call; later calls return this view, so the listeners
            // below are attached once.
            convertView = getLayoutInflater().inflate(R.layout.explore_child_view,null);

            final Spinner sect = convertView.findViewById(R.id.sect);
            final Spinner subSect = convertView.findViewById(R.id.sub_sect);
            Spinner bloodGrp = convertView.findViewById(R.id.blood_grp);
            final Spinner businessType = convertView.findViewById(R.id.occupation);
            final Spinner district =convertView.findViewById(R.id.district);
            final Spinner state = convertView.findViewById(R.id.state);

            // The "type" extra decides which hidden rows of the layout become visible; any other
            // value leaves the layout's defaults.
            if(getIntent().getStringExtra("type").equals("Explorer")){
                convertView.findViewById(R.id.grow).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.krow).setVisibility(View.VISIBLE);
            }
            else if(getIntent().getStringExtra("type").equals("Blood Group")){
                convertView.findViewById(R.id.brow).setVisibility(View.VISIBLE);
            }
            else if(getIntent().getStringExtra("type").equals("Occupation Type")){
                convertView.findViewById(R.id.orow).setVisibility(View.VISIBLE);
            }

            state.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,stateList));
            // District and sub-sect start with one placeholder entry, which matches the length-1
            // id arrays set in initialise.
            district.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,new String[]{
                    "Select District"
            }));
            sect.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,sectList));
            subSect.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,new String[]{
                    "Select Khaandaan"
            }));

            businessType.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,occList));
            // Fixed texts: search sends the selected text, so the placeholder text is sent when no
            // blood group is chosen.
            bloodGrp.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,new String[]{
                    "Select Blood Group",
                    "A +ve",
                    "B +ve",
                    "AB +ve",
                    "O +ve",
                    "A -ve",
                    "B -ve",
                    "AB -ve",
                    "O -ve"
            }));

            // Spinner also reports its first selection, position 0, which resets the district
            // list. A position above 0 fetches the districts for stateIds[position].
            state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder with id -1, so no fetch is made for it.
                    if(position > 0){
                        loadDistricts(position,district);
                    }
                    else{
                        district.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,new String[]{
                                "Select District"
                        }));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Same scheme as the state spinner: any real sect fetches its sub-sects, and the
            // placeholder resets the sub-sect list.
            sect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position > 0){
                        loadSubSects(position,subSect);
                    }
                    else{
                        subSect.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,new String[]{
                                "Select Khaandaan"
                        }));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Search needs at least one spinner off its placeholder, checked by position. For
            // example, state at position 2 sends stateIds[2] and district left at 0 sends
            // districtIds[0], which is -1.
            convertView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(state.getSelectedItemPosition() == 0 && sect.getSelectedItemPosition() == 0 && subSect.getSelectedItemPosition() == 0 && district.getSelectedItemPosition() == 0
                            && businessType.getSelectedItemPosition() == 0 && bloodGrp.getSelectedItemPosition() == 0){
                        Toast.makeText(ExploreActivity.this, "Apply atleast one filter",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // The id arrays are read at click time, so district and sub-sect ids come
                        // from the latest load, whose arrays also built those spinners' adapters.
                        search(stateIds[state.getSelectedItemPosition()],
                                sectIds[sect.getSelectedItemPosition()],
                                subSectIds[subSect.getSelectedItemPosition()],
                                districtIds[district.getSelectedItemPosition()],
                                (String) businessType.getSelectedItem(),
                                (String) bloodGrp.getSelectedItem()
                                );
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // The child row is not selectable as a list item; its spinners and button still take
            // touches themselves.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }
    }

    /**
     * Sends the logged-in user's id from Session with all six filters; ids are -1 and texts are
     * placeholders when unset. The list is hidden and the progress view shown while the request
     * runs. On result "1" the rows are appended, the adapter notified, the panel collapsed and the
     * list shown; otherwise the server message is toasted and the list stays hidden.
     */
    private void search(int stateId, int sect, int subsect, int district, String businessType, String blood_grp) {
        try {

            JSONObject obj = new  JSONObject();
            obj.put("user_id", Session.GetInstance(this).getUserDetail().getId());
            obj.put("state", stateId);
            obj.put("sect", sect);
            obj.put("sub_sect", subsect);
            obj.put("district", district);
            obj.put("business_type", businessType);
            obj.put("blood_grp", blood_grp);

            if(Constants.CheckInternet(this)){

                listView.setVisibility(View.GONE);
                findViewById(R.id.progress_exp).setVisibility(View.VISIBLE);
                // Cleared before the request so a failed search cannot show the previous results;
                // the list stays hidden until a success refills it.
                users.clear();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/explore_users_api.php", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                findViewById(R.id.progress_exp).setVisibility(View.GONE);
                                try {
                                    if(response.getString("result").equals("1")){

                                        JSONArray array = response.getJSONArray("data");

                                        for(int i=0; i < array.length(); i++){
                                            users.add(array.getJSONObject(i));
                                        }

                                        // users is the list the adapter was built on, so a notify
                                        // is enough for the new rows to show.
                                        adapter.notifyDataSetChanged();

                                        // Collapsing the filters gives the results the screen
                                        // space; a tap on the header opens them again with their
                                        // choices kept.
                                        expandableListView.collapseGroup(0);

                                        listView.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        Toast.makeText(ExploreActivity.this, response.getString("message"),Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(ExploreActivity.this, "Error on Call Request!",Toast.LENGTH_SHORT).show();
                                findViewById(R.id.progress_exp).setVisibility(View.GONE);
                            }
                        });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(ExploreActivity.this).addToRequestQueue(jsonObjectRequest,"explore_user");
            }
            else{
                DialogUtil.NoInternet(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pos is the state spinner position, turned into a server id through stateIds. A result of "1"
     * replaces districtIds and districtList together. For example, 2 districts give arrays of
     * length 3 with -1 and the placeholder at index 0. Any other result resets the spinner to the
     * placeholder alone.
     */
    private void loadDistricts(int pos, final Spinner district) {

        try {

            JSONObject obj = new  JSONObject();
            obj.put("id",stateIds[pos]);

            if(Constants.CheckInternet(this)){
                final Dialog dialog = DialogUtil.getDialog(this, "Please wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/districts_api.php", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    if(response.getString("result").equals("1")){

                                        JSONArray districts = response.getJSONArray("data");
                                        // The array is replaced rather than reused because each
                                        // state can return a different number of districts.
                                        districtIds = new int[districts.length()+1];
                                        districtList = new String[districts.length()+1];

                                        districtIds[0] = -1;
                                        districtList[0] = "Select District";

                                        for(int i=0; i < districts.length(); i++){

                                            districtList[i+1] = districts.getJSONObject(i).getString("name");
                                            districtIds[i+1] = districts.getJSONObject(i).getInt("id");
                                        }

                                        district.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,districtList));
                                    }
                                    else{
                                        // districtIds is left as it was here, but the one-entry
                                        // adapter can only pick position 0, which is -1 in every
                                        // districtIds array.
                                        district.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,new String[]{
                                                "Select District"
                                        }));
                                        Toast.makeText(ExploreActivity.this, response.getString("message"),Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(ExploreActivity.this, "Error on Call Request!",Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(ExploreActivity.this).addToRequestQueue(jsonObjectRequest,"districts");
            }
            else{
                DialogUtil.NoInternet(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors loadDistricts for the sect spinner: pos is read through sectIds, and a result of "1"
     * rebuilds subSectIds and subSectList together, placeholder at index 0. Any other result
     * leaves a one-entry adapter whose position 0 maps to -1.
     */
    private void loadSubSects(int pos, final Spinner subSect) {

        try {

            JSONObject obj = new  JSONObject();
            obj.put("id",sectIds[pos]);

            if(Constants.CheckInternet(this)){
                final Dialog dialog = DialogUtil.getDialog(this, "Please wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/subsects_api.php", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    if(response.getString("result").equals("1")){

                                        JSONArray subSects = response.getJSONArray("data");
                                        // Sized per response, so a sect with no sub-sects yields
                                        // arrays of length 1 holding only the placeholder.
                                        subSectIds = new int[subSects.length()+1];
                                        subSectList = new String[subSects.length()+1];

                                        subSectIds[0] = -1;
                                        subSectList[0] = "Select Khandaan";

                                        for(int i=0; i < subSects.length(); i++){

                                            subSectList[i+1] = subSects.getJSONObject(i).getString("name");
                                            subSectIds[i+1] = subSects.getJSONObject(i).getInt("id");
                                        }

                                        subSect.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,subSectList));
                                    }
                                    else{
                                        subSect.setAdapter(new ArrayAdapter(ExploreActivity.this,android.R.layout.simple_spinner_dropdown_item,new String[]{
                                                "Select Khaandaan"
                                        }));
                                        Toast.makeText(ExploreActivity.this, response.getString("message"),Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(ExploreActivity.this, "Error on Call Request!",Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(ExploreActivity.this).addToRequestQueue(jsonObjectRequest,"subsects");
            }
            else{
                DialogUtil.NoInternet(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
