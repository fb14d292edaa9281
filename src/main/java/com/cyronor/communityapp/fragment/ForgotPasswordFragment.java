/*
 * Lets a user set a new password by typing it twice; validate checks the two fields locally and
 * only then calls changePassword. changePassword posts the new password with the user id taken
 * from the fragment arguments, so whoever creates this fragment must supply a "user_id" argument.
 * On a result of "1" the login frame is switched to LoginFragment, otherwise a generic error toast
 * is shown.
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
import com.cyronor.communityapp.util.Utils;

import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {

    private EditText password;
    private EditText confirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        password = view.findViewById(R.id.password);
        confirmPassword = view.findViewById(R.id.confirm_pass);
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });
    }

    /**
     * Checks run in order: empty new password, empty confirmation, then mismatch, and the first
     * failure toasts and stops. Neither field is trimmed and the comparison is exact, so "abc" and
     * "abc " do not match.
     */
    private void validate() {
        if (password.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter New Password!!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (confirmPassword.getText().length() == 0) {
            Toast.makeText(getContext(), "Enter Confirm Password!!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            Toast.makeText(getContext(), "Passwords do not match!!", Toast.LENGTH_SHORT).show();
            return;
        }
        changePassword();
    }

    private void changePassword() {
        try {
            JSONObject object = new JSONObject();
            // Without arguments getArguments() returns null and this throws; the outer catch only
            // logs it, so no request is sent and the user sees nothing.
            object.put("user_id", getArguments().getString("user_id"));
            object.put("password", password.getText().toString());
            object.put("old_password", "Njs1OIEkMHNeV0Y7MM78LGO0AEE7NZogWLOcVqE9F2E8NBZs");
            if (Constants.CheckInternet(getContext())) {
                // The progress dialog is dismissed by both the success and error handlers, so it
                // closes however the request ends.
                final Dialog dialog = DialogUtil.getDialog(getContext(), "Please Wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://www.community-app.example/api/change_password_api.php", object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        try {
                            if (response.getString("result").equals("1")) {
                                Toast.makeText(getContext(), "Password changed! Please Login", Toast.LENGTH_SHORT).show();
                                // Replaces the content of login_frame with a fresh LoginFragment
                                // using a right slide, so the hosting activity must contain that
                                // frame.
                                Utils.switchContent(R.id.login_frame, new LoginFragment(), getActivity(), Utils.AnimationType.SLIDE_RIGHT);
                            } else {
                                // Any result other than "1" gives the same generic message, and
                                // both fields stay filled so the user can submit again.
                                Toast.makeText(getContext(), "Error! Please try again", Toast.LENGTH_SHORT).show();
                            }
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
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(jsonObjectRequest, "forgot_pass");
            } else {
                DialogUtil.NoInternet(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
