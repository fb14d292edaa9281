/*
 * Lets the user change their password. The Update button runs validate, which checks the three
 * fields in order and only then calls changePassword to POST the user id with the new and old
 * passwords. On a "1" result the main frame switches to ProfileFragment with a slide-left
 * animation; the server's message is toasted whether or not the change succeeded. Without a
 * connection a no-internet dialog is shown and nothing is sent.
 */
package com.cyronor.communityapp.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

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
import com.cyronor.communityapp.util.Session;
import com.cyronor.communityapp.util.Utils;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {

    /**
     * The field references are set in onViewCreated and read by validate and changePassword, so
     * those two must run after the view exists.
     */
    private EditText confirmPass;

    private EditText oldPassword;

    private EditText password;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.oldPassword = view.findViewById(R.id.old_password);
        this.password = view.findViewById(R.id.password);
        this.confirmPass = view.findViewById(R.id.confirm_pass);
        view.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChangePasswordFragment.this.validate();
            }
        });
    }

    private void validate() {
        TextInputLayout oldPassLayout = getView().findViewById(R.id.old_pass);
        TextInputLayout passLayout = getView().findViewById(R.id.pass);
        TextInputLayout confirmPassLayout = getView().findViewById(R.id.cpass);
        // Errors from a previous attempt are cleared first so only the current failure is shown.
        oldPassLayout.setError(null);
        passLayout.setError(null);
        confirmPassLayout.setError(null);
        // Checks stop at the first failure, so only one field is marked at a time; the old
        // password is checked first.
        if (this.oldPassword.getText().length() == 0) {
            oldPassLayout.setError("Required!");
            return;
        }
        if (this.password.getText().length() == 0) {
            passLayout.setError("Required!");
            return;
        }
        if (this.confirmPass.getText().length() == 0) {
            confirmPassLayout.setError("Required!");
            return;
        }
        // Compares the text exactly: a new password "abc1" with a confirmation of "abc1 " fails
        // because of the trailing space and marks the confirm field.
        if (!this.password.getText().toString().equals(this.confirmPass.getText().toString())) {
            confirmPassLayout.setError("Password does not match!");
            return;
        }
        changePassword();
    }

    private void changePassword() {
        try {
            JSONObject params = new JSONObject();
            // Sends getUser_id from the stored user detail, where the other fragments here send
            // getId.
            params.put("user_id", Session.GetInstance(getContext()).getUserDetail().getUser_id());
            params.put("password", this.password.getText().toString());
            params.put("old_password", this.oldPassword.getText().toString());
            if (Constants.CheckInternet(getContext())) {
                final Dialog pd = DialogUtil.getDialog(getContext(), "Please Wait...");
                pd.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/change_password_api.php", params, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        try {
                            // Only on success does the screen leave this form; on failure the
                            // entered text stays for correction.
                            if (response.getString("result").equals("1"))
                                Utils.switchContent(R.id.main_frame, new ProfileFragment(), ChangePasswordFragment.this.getActivity(), Utils.AnimationType.SLIDE_LEFT);
                            Toast.makeText(ChangePasswordFragment.this.getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ChangePasswordFragment.this.getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                    }
                });
                // Timeout, retry count and backoff come from HttpRequestVolley, so this request
                // uses the same policy as the other requests here.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES,
                        HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "change_pass");
            } else {
                // Unlike the list screens, being offline here shows a one-off dialog rather than a
                // retry snackbar.
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
