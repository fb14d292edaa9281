/*
 * Runs a sign-up form. onViewCreated binds the inputs, gives every spinner a placeholder at
 * position 0 and calls load, whose response fills the gotra, state and occupation lists through
 * initialise. Choosing a state or a gotra fetches its districts or khandaans, and each fetch
 * replaces the matching id array. The id arrays hold server ids in the same order as the spinner
 * entries, shifted by one for the placeholder. The register button runs verify, which calls
 * register only when every field passes; a successful reply opens LoginFragment with the new user
 * id.
 */
package com.cyronor.communityapp.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.R;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    /**
     * Text inputs; dob is filled only by the date picker, never typed.
     */
    private TextView fname, faname, dob, mobile, password, cPassword;
    /**
     * Every spinner keeps a placeholder at position 0, and verify treats position 0 as "nothing
     * chosen".
     */
    private Spinner gender, sect, subSect, state, district, house, occupation, bloodGrp;
    /**
     * Each array holds the server ids for the entries at spinner positions 1..n, so index =
     * position - 1. An array stays null until its list first arrives, and the district and
     * khandaan arrays are replaced on each successful fetch.
     */
    private int[] sectIds, subSectIds, stateIds, districtIds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        fname = view.findViewById(R.id.first_name);
        faname = view.findViewById(R.id.father_name);
        dob = view.findViewById(R.id.dob);
        mobile = view.findViewById(R.id.mobile);
        password = view.findViewById(R.id.password);
        cPassword = view.findViewById(R.id.confirm_pass);
        gender = view.findViewById(R.id.gender);
        sect = view.findViewById(R.id.sect);
        subSect = view.findViewById(R.id.sub_sect);
        state = view.findViewById(R.id.state);
        district = view.findViewById(R.id.district);
        house = view.findViewById(R.id.house_type);
        occupation = view.findViewById(R.id.occupation);
        bloodGrp = view.findViewById(R.id.blood_grp);
        // ReferralFragment hands on the verified mobile and the referring member's mobile ("ref").
        if (getArguments() != null) {
            mobile.setText(getArguments().getString("mobile"));
        }

        // These one-entry lists keep the spinners usable until the server lists arrive; initialise
        // later replaces the gotra, khandaan, state, district and occupation adapters.
        sect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Gautra"}));
        subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Khandaan"}));
        state.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select State"}));
        district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select District"}));
        // Gender, house type and blood group lists are fixed here, and register sends the chosen
        // text, or for gender its first letter.
        gender.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Gender", "Male", "Female"}));
        house.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select House Type", "Owned", "Rental"}));
        occupation.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Occupation"}));
        bloodGrp.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Blood Group", "A +ve", "B +ve", "AB +ve", "O +ve", "A -ve", "B -ve", "AB -ve", "O -ve"}));

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        view.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verify();
            }
        });

        // Runs after the listeners are set, so the form can be used while the lists load in the
        // background.
        load();

    }

    /**
     * Opens a picker that starts on today's date and writes the choice into dob as text.
     */
    private void showDatePicker() {
        // Serves as both the picker's starting date and the holder of the picked date; it is final
        // so the listener can use it.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // set changes only the date fields and keeps the time of day from when the dialog
                // opened. Choosing today therefore gives a moment slightly before now and is
                // accepted.
                calendar.set(year, month, dayOfMonth);
                Date now = new Date();
                // A future date shows a toast and leaves dob as it was, so an earlier valid choice
                // is kept.
                if (calendar.getTime().getTime() > now.getTime()) {
                    Toast.makeText(getContext(), "Invalid Date Of Birth!!", Toast.LENGTH_SHORT).show();
                } else {
                    // The picker's month is zero-based like Calendar's, so it needs no adjustment;
                    // for example, 5 March 1990 is written as "1990-03-05".
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    dob.setText(sdf.format(calendar.getTime()));
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Fetches the gotra, state and occupation lists in one request and passes them to initialise.
     */
    private void load() {
        try {
            // The request body is an empty JSON object; this endpoint needs no parameters.
            JSONObject jsonObject = new JSONObject();
            // When offline, only the no-internet dialog appears and the spinners keep their
            // placeholder-only lists.
            if (Constants.CheckInternet(getContext())) {
                // The wait dialog stays up until either the success or the error listener
                // dismisses it.
                final Dialog localDialog = DialogUtil.getDialog(getContext(), "Please wait...");
                localDialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-portal.example/api/registration_details_api.php", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        localDialog.dismiss();
                        try {
                            // "result" is compared as the string "1", and any other value counts
                            // as failure.
                            if (response.getString("result").equals("1")) {
                                JSONArray sects = response.getJSONArray("sect");
                                JSONArray states = response.getJSONArray("state");
                                JSONArray occupations = response.getJSONArray("occupation");
                                initialise(sects, states, occupations);
                            } else
                                Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // A missing key, such as no "sect" array, ends up here and is only
                            // logged, so the spinners keep their placeholders.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On network or HTTP errors the dialog is still dismissed, so the screen
                        // is not left blocked.
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        localDialog.dismiss();
                    }
                });

                // Timeout, retry count and backoff come from HttpRequestVolley's shared constants,
                // as in the other requests here.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT, HttpRequestVolley.MY_DEFAULT_MAX_RETRIES,
                        HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                // The request is queued under the tag "details"; the response arrives later on the
                // main thread.
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "details");
            } else {
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds each list with its placeholder at position 0 and server names at 1..n, with ids at
     * 0..n-1. Example: sects [{id 7, "A"}, {id 9, "B"}] gives sectNames = ["Select Gautra", "A", "B"] and
     * sectIds = [7, 9], so choosing "B" (position 2) sends 9. Occupation ids are not kept, and
     * register sends the occupation name instead. A missing name or id throws JSONException, which
     * the caller logs.
     */
    private void initialise(JSONArray sects, JSONArray states, JSONArray occupations) throws JSONException {
        // The id arrays are one shorter than the name arrays because names also hold the
        // placeholder.
        sectIds = new int[sects.length()];
        stateIds = new int[states.length()];
        String[] sectNames = new String[sects.length() + 1];
        String[] stateNames = new String[states.length() + 1];
        String[] occupationNames = new String[occupations.length() + 1];
        sectNames[0] = "Select Gautra";
        stateNames[0] = "Select State";
        occupationNames[0] = "Select Occupation";
        // Entry i of the JSON array goes to name slot i + 1 and id slot i, which keeps the two
        // lined up.
        for (int i = 0; i < sects.length(); i++) {
            sectNames[i + 1] = sects.getJSONObject(i).getString("name");
            sectIds[i] = sects.getJSONObject(i).getInt("id");
        }
        for (int i = 0; i < states.length(); i++) {
            stateNames[i + 1] = states.getJSONObject(i).getString("name");
            stateIds[i] = states.getJSONObject(i).getInt("id");
        }
        for (int i = 0; i < occupations.length(); i++) {
            occupationNames[i + 1] = occupations.getJSONObject(i).getString("name");
        }

        sect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, sectNames));
        // The khandaan and district lists depend on the chosen gotra and state, so they go back to
        // placeholders whenever the parent lists are rebuilt.
        subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Khaandaan"}));
        state.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, stateNames));
        district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select District"}));
        occupation.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, occupationNames));

        // The listeners are attached only after the lists are filled, so a selection can never use
        // an id array that does not exist yet.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Spinner also reports the first selection, position 0, when the adapter is set;
                // that case only resets the district list and makes no request.
                if (pos > 0) {
                    // Turns the position into an index; for example, the third entry (position 2)
                    // is stateIds[1].
                    loadDistricts(pos - 1);
                } else
                    district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select District"}));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same pattern as the state listener: a real gotra fetches its khandaans, and the
                // placeholder clears the khandaan list.
                if (pos > 0)
                    loadSubSects(pos - 1);
                else
                    subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Khaandaan"}));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * index is the chosen state's position minus one. The district list is replaced only when the
     * reply arrives, and until then the previous list stays visible.
     */
    private void loadDistricts(int index) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is {"id": <state id>}.
            jsonObject.put("id", stateIds[index]);
            if (Constants.CheckInternet(getContext())) {
                final Dialog localDialog = DialogUtil.getDialog(getContext(), "Please wait...");
                localDialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-portal.example/api/districts_api.php", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        localDialog.dismiss();
                        try {
                            if (response.getString("result").equals("1")) {
                                JSONArray districts = response.getJSONArray("data");
                                // districtIds is rebuilt together with the names, so the ids
                                // always match the district list on screen after a successful
                                // reply.
                                districtIds = new int[districts.length()];
                                String[] names = new String[districts.length() + 1];
                                names[0] = "Select District";
                                for (int i = 0; i < districts.length(); i++) {
                                    names[i + 1] = districts.getJSONObject(i).getString("name");
                                    districtIds[i] = districts.getJSONObject(i).getInt("id");
                                }
                                // Setting a new adapter moves the selection back to position 0, so
                                // the user must choose a district again after changing state.
                                district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, names));
                            } else {
                                // A failure reply leaves only the placeholder, and verify then
                                // stops at "Select District!".
                                district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select District"}));
                                Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a request error the list is also cleared, so no district from the
                        // previous state can stay selected.
                        district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select District"}));
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        localDialog.dismiss();
                    }
                });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT, HttpRequestVolley.MY_DEFAULT_MAX_RETRIES,
                        HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "districts");
            } else {
                // When offline the list is cleared as well, so a district from another state
                // cannot be submitted.
                district.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select District"}));
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception e) {
            // This also catches a JSONException thrown by put when the body is built.
            e.printStackTrace();
        }
    }

    /**
     * Mirrors loadDistricts for the chosen gotra, filling subSectIds and the khandaan spinner from
     * the reply's "data" array.
     */
    private void loadSubSects(int index) {
        try {
            JSONObject jsonObject = new JSONObject();
            // index is the gotra's position minus one, so the body carries that gotra's id.
            jsonObject.put("id", sectIds[index]);
            if (Constants.CheckInternet(getContext())) {
                final Dialog localDialog = DialogUtil.getDialog(getContext(), "Please wait...");
                localDialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-portal.example/api/subsects_api.php", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        localDialog.dismiss();
                        try {
                            if (response.getString("result").equals("1")) {
                                JSONArray subSects = response.getJSONArray("data");
                                // Replaced only on success, so the khandaan ids always match the
                                // khandaan list on screen.
                                subSectIds = new int[subSects.length()];
                                String[] names = new String[subSects.length() + 1];
                                names[0] = "Select Khandaan";
                                for (int i = 0; i < subSects.length(); i++) {
                                    names[i + 1] = subSects.getJSONObject(i).getString("name");
                                    subSectIds[i] = subSects.getJSONObject(i).getInt("id");
                                }

                                // The new adapter resets the khandaan selection to the
                                // placeholder.
                                subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, names));
                            } else {
                                // On a failure reply only the placeholder remains, which blocks
                                // verify at "Select Khandaan!".
                                subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Khaandaan"}));
                                Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A request error also clears the list, so a khandaan from the previous
                        // gotra cannot be submitted.
                        subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Khaandaan"}));
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        localDialog.dismiss();
                    }
                });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT, HttpRequestVolley.MY_DEFAULT_MAX_RETRIES,
                        HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "subsects");
            } else {
                subSect.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Select Khaandaan"}));
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first one that fails; register
     * runs only when all of them pass.
     */
    private void verify() {
        if (fname.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter First Name!", Toast.LENGTH_SHORT).show();
        } else if (faname.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Father's Name!", Toast.LENGTH_SHORT).show();
        } else if (gender.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Gender!", Toast.LENGTH_SHORT).show();
        } else if (dob.getText().length() == 0) {
            Toast.makeText(getContext(), "Select Date Of Birth!", Toast.LENGTH_SHORT).show();
        } else if (sect.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Gautra!", Toast.LENGTH_SHORT).show();
        } else if (subSect.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Khandaan!", Toast.LENGTH_SHORT).show();
        } else if (state.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select State!", Toast.LENGTH_SHORT).show();
        } else if (district.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select District!", Toast.LENGTH_SHORT).show();
        } else if (house.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select House Type!", Toast.LENGTH_SHORT).show();
        } else if (mobile.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Mobile No.!", Toast.LENGTH_SHORT).show();
        } else if (mobile.getText().length() != 10) {
            Toast.makeText(getContext(), "Enter Valid Mobile No.!", Toast.LENGTH_SHORT).show();
        } else if (occupation.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Occupation!", Toast.LENGTH_SHORT).show();
        } else if (bloodGrp.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), "Select Blood Group!", Toast.LENGTH_SHORT).show();
        } else if (password.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Password!", Toast.LENGTH_SHORT).show();
        } else if (cPassword.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Confirm Password!", Toast.LENGTH_SHORT).show();
        } else if (!password.getText().toString().equals(cPassword.getText().toString())) {
            Toast.makeText(getContext(), "Password and Confirm Password do not match!", Toast.LENGTH_SHORT).show();
        } else {
            register();
        }
    }

    /**
     * Builds the request body from the checked form and submits it; it assumes verify has already
     * passed.
     */
    private void register() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("first_name", fname.getText().toString());
            jsonObject.put("father_name", faname.getText().toString());
            // "Male" or "Female" becomes "M" or "F"; the placeholder is never sent because verify
            // rejects position 0.
            jsonObject.put("gender", ((String) gender.getSelectedItem()).substring(0, 1));
            jsonObject.put("dob", dob.getText().toString());
            // spinner position 0 is the placeholder entry, so ids are shifted by one
            jsonObject.put("sect", sectIds[sect.getSelectedItemPosition() - 1]);
            jsonObject.put("sub_sect", subSectIds[subSect.getSelectedItemPosition() - 1]);
            jsonObject.put("state", stateIds[state.getSelectedItemPosition() - 1]);
            // Each of these id lookups reads the array from the most recent successful fetch,
            // which is the list now shown in that spinner.
            jsonObject.put("district", districtIds[district.getSelectedItemPosition() - 1]);
            // House type and blood group are sent as the text shown, for example "Owned" or "O
            // +ve".
            jsonObject.put("house_type", (String) house.getSelectedItem());
            jsonObject.put("mobile", mobile.getText().toString());
            jsonObject.put("occupation", (String) occupation.getSelectedItem());
            jsonObject.put("blood_grp", (String) bloodGrp.getSelectedItem());
            // The password goes into the body as typed; cPassword is used only by the check in
            // verify.
            jsonObject.put("password", password.getText().toString());
            // The referrer field is added only when the fragment was created with arguments.
            if (getArguments() != null) {
                jsonObject.put("ref", getArguments().getString("ref"));
            }

            // The body is built before the connection check, so a JSONException from put is caught
            // before any dialog appears.
            if (Constants.CheckInternet(getContext())) {
                final Dialog localDialog = DialogUtil.getDialog(getContext(), "Registering...");
                localDialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-portal.example/api/register_api.php", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        localDialog.dismiss();
                        try {
                            // On success the new user id is passed to LoginFragment, which
                            // replaces the content of login_frame with a slide animation.
                            if (response.getString("result").equals("1")) {
                                LoginFragment loginFragment = new LoginFragment();
                                Bundle args = new Bundle();
                                args.putString("user_id", response.getString("user_id"));
                                loginFragment.setArguments(args);
                                Utils.switchContent(R.id.login_frame, loginFragment, getActivity(), Utils.AnimationType.SLIDE_RIGHT);
                            }
                            // The server's message is shown on both success and failure, so the
                            // user always sees the outcome.
                            Toast.makeText(getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A request error leaves the form filled in, so the user can tap register
                        // again.
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        localDialog.dismiss();
                    }
                });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT, HttpRequestVolley.MY_DEFAULT_MAX_RETRIES,
                        HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                // Queued under the tag "register", like the other requests.
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "register");
            } else {
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
