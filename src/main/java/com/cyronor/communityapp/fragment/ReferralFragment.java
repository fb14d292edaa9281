/*
 * Runs a two-step OTP check on one screen, in one of two modes chosen by the "type" argument. In
 * register mode the user enters their own mobile and a registered referrer's mobile; in
 * "forgot_pass" mode only a user id. The verify button first calls getOtp(), and once the server
 * accepts, isOtp flips so the same button calls verifyOtp() instead, while resend repeats
 * getOtp(). A verified OTP leads either to RegisterFragment with both numbers or to
 * ForgotPasswordFragment with the user id, both inside login_frame.
 */
package com.cyronor.communityapp.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class ReferralFragment extends Fragment {
    /**
     * True only when the "type" argument is "forgot_pass". It is set once in onViewCreated and
     * controls validation, endpoints and which screen follows.
     */
    private boolean forgotPass;
    /**
     * False until getOtp receives a "1" result; from then on the verify button submits the OTP.
     * Nothing resets it, so pressing resend keeps the screen in OTP mode.
     */
    private boolean isOtp;
    /**
     * userMob holds the user's own mobile in register mode and the user id in forgot mode. mobile
     * holds the referrer's mobile and is hidden and ignored in forgot mode.
     */
    private TextView userMob,mobile,otp,resend;
    private Button verify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referral, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // getArguments() and its "type" value must both be present; without them this line throws
        // a NullPointerException.
        if (getArguments().getString("type").equals("forgot_pass")){
            forgotPass = true;
        }

        userMob = view.findViewById(R.id.user_mobile);
        mobile = view.findViewById(R.id.mobile);
        otp = view.findViewById(R.id.otpass);
        resend = view.findViewById(R.id.resend);
        verify = view.findViewById(R.id.verify);

        // Forgot mode hides the referrer field and the register section, relabels the first field
        // as a user id, and changes the button to "Get OTP".
        if (forgotPass){
            view.findViewById(R.id.register).setVisibility(View.GONE);
            view.findViewById(R.id.mob).setVisibility(View.GONE);
            TextInputLayout layout = view.findViewById(R.id.umob);
            layout.setHint("Enter User Id");
            verify.setText("Get OTP");
        }

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userMob.getText().length() == 0){
                    if (forgotPass){
                        Toast.makeText(getContext(),"Enter User Id!",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getContext(),"Enter Your Mobile No.!",Toast.LENGTH_SHORT).show();
                    }
                }
                else if (!forgotPass && mobile.getText().length() == 0){
                    Toast.makeText(getContext(),"Enter Registered User Mobile No.!",Toast.LENGTH_SHORT).show();
                }
                else {
                    // In register mode the referrer field is locked once both fields pass
                    // validation, before the OTP request has even been sent, so it cannot change
                    // between sending and verifying.
                    if (!forgotPass){
                        mobile.setEnabled(false);
                        mobile.setFocusable(false);
                    }
                    // For example, after a successful getOtp isOtp is true, so an empty OTP field
                    // shows "Enter OTP!" and a filled one calls verifyOtp().
                    if (isOtp && otp.getText().length() == 0){
                        Toast.makeText(getContext(),"Enter OTP!",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (isOtp){
                            verifyOtp();
                        }
                        else {
                            getOtp();
                        }
                    }
                }
            }
        });

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend skips all field checks and posts whatever the fields hold at that moment.
                getOtp();
            }
        });
    }

    private void getOtp(){

        try {
            JSONObject jsonObject = new JSONObject();
            // Unlike login, the values are sent untrimmed, exactly as typed.
            jsonObject.put("user",userMob.getText().toString());
            String url;
            // Register mode sends both numbers to the OTP endpoint; forgot mode sends only the
            // user id to its own endpoint.
            if (!forgotPass){
                jsonObject.put("mobile",mobile.getText().toString());
                url = "https://www.members-portal.example/api/otp_api.php";
            }
            else {
                url = "https://www.members-portal.example/api/forgot_pass_otp_api.php";
            }

            if (Constants.CheckInternet(getContext())){

                final Dialog dialog = DialogUtil.getDialog(getContext(),"Sending OTP...");
                dialog.show();

                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url,
                        jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        dialog.dismiss();
                        try {
                            if (response.getString("result").equals("1")){
                                // On acceptance it reveals the OTP section and the resend link,
                                // relabels the button to "Verify", and sets isOtp so the next tap
                                // verifies.
                                getView().findViewById(R.id.otp).setVisibility(View.VISIBLE);
                                resend.setVisibility(View.VISIBLE);
                                verify.setText("Verify");
                                isOtp = true;
                                // In forgot mode an accepted request locks the user id field.
                                if (forgotPass){
                                    userMob.setEnabled(false);
                                    userMob.setFocusable(false);
                                }
                            }
                            else {
                                // A rejected request shows the server's message and leaves isOtp
                                // unchanged, so the next tap asks for an OTP again.
                                Toast.makeText(getContext(),response.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                // Uses the same retry settings as the sign-in request in LoginFragment.
                objectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(objectRequest, "otp");
            }
            else {
                DialogUtil.NoInternet(getContext());
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Posts the same "user" value together with the typed OTP. The server decides whether they
     * match, and this screen only branches on its "result".
     */
    private void verifyOtp(){

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user",userMob.getText().toString());
            jsonObject.put("otp",otp.getText().toString());

            if (Constants.CheckInternet(getContext())){

                final Dialog dialog = DialogUtil.getDialog(getContext(),"Verifying...");
                dialog.show();

                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://www.members-portal.example/api/verify_otp_api.php", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        dialog.dismiss();
                        try {
                            if (response.getString("result").equals("1")){
                                // Forgot mode passes the user id to ForgotPasswordFragment.
                                // Register mode passes the user's mobile as "mobile" and the
                                // referrer's number as "ref" to RegisterFragment.
                                if (forgotPass){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_id",userMob.getText().toString());
                                    ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
                                    forgotPasswordFragment.setArguments(bundle);
                                    Utils.switchContent(R.id.login_frame,forgotPasswordFragment,getActivity(), Utils.AnimationType.SLIDE_LEFT);
                                }
                                else {
                                    RegisterFragment fragment = new RegisterFragment();
                                    Bundle args = new Bundle();
                                    args.putString("mobile", userMob.getText().toString());
                                    args.putString("ref", mobile.getText().toString());
                                    fragment.setArguments(args);
                                    Utils.switchContent(R.id.login_frame,fragment,getActivity(),Utils.AnimationType.SLIDE_LEFT);
                                }
                            }
                            else {
                                // A wrong OTP shows the server's message and keeps the screen in
                                // OTP mode for another try or a resend.
                                Toast.makeText(getContext(),response.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                objectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(objectRequest, "otp_verify");
            }
            else {
                DialogUtil.NoInternet(getContext());
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
