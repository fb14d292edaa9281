/*
 * Builds the sign-in screen. It pre-fills the user id from a "user_id" argument, links to
 * registration and to the OTP-based forgot-password flow, and on sign-in posts the trimmed id and
 * password as JSON through the shared HttpRequestVolley queue. A reply whose "result" is "1" is
 * copied field by field into a User, which is saved to Session together with the status; the app
 * then opens MainActivity and finishes this activity. Any other result shows the server's
 * "message". When the reply names a profile photo, loadImage downloads it separately and later
 * rewrites the stored User with the photo as Base64 JPEG text, so the photo can arrive after the
 * main screen is already open.
 */
package com.cyronor.communityapp.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyronor.communityapp.LoginActivity;
import com.cyronor.communityapp.MainActivity;
import com.cyronor.communityapp.NamaazActivity;
import com.cyronor.communityapp.R;
import com.cyronor.communityapp.model.User;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Session;
import com.cyronor.communityapp.util.Utils;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Meant to sit inside LoginActivity's login_frame: both navigation handlers cast getActivity() to
 * LoginActivity, and that cast throws a ClassCastException in any other activity.
 */
public class LoginFragment extends Fragment {

    /**
     * Kept as fields because the sign-in click handler and login() read them after onCreateView
     * has returned.
     */
    private EditText userId,password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        userId = view.findViewById(R.id.userid);
        password = view.findViewById(R.id.password);

        // Only the "user_id" argument is read. With no arguments, or without that key, the field
        // starts empty.
        if (getArguments() != null && getArguments().containsKey("user_id")){
            userId.setText(getArguments().getString("user_id"));
        }

        // The text is 18 characters long, so the span from length()-8 to length() covers indices
        // 10 to 18. That is exactly the word "Register", and only that word is clickable.
        SpannableStringBuilder builder = new SpannableStringBuilder("New User? Register");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ((LoginActivity) getActivity()).exit = false;
                // Clears LoginActivity's exit flag before navigating; the forgot-password handler
                // below does the same.
                Utils.switchContent(R.id.login_frame,new RegisterFragment(),getActivity(),Utils.AnimationType.SLIDE_LEFT);
            }

        };
        builder.setSpan(clickableSpan,builder.length()-8,builder.length(), 0);
        TextView txt = view.findViewById(R.id.register);
        txt.setText(builder, TextView.BufferType.SPANNABLE);
        txt.setAutoLinkMask(-1);
        txt.setLinkTextColor(getResources().getColor(R.color.colorAccent));
        // LinkMovementMethod is what delivers taps to the ClickableSpan. Without it the link
        // colour is drawn, but onClick never fires.
        txt.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.forgot_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // ReferralFragment reads "type". The value "forgot_pass" switches it to the
                // user-id-plus-OTP mode instead of registration.
                bundle.putString("type","forgot_pass");
                ReferralFragment referralFragment = new ReferralFragment();
                referralFragment.setArguments(bundle);
                ((LoginActivity) getActivity()).exit = false;
                Utils.switchContent(R.id.login_frame,referralFragment,getActivity(),Utils.AnimationType.SLIDE_LEFT);
            }
        });

        view.findViewById(R.id.signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so only the first empty field is reported. A field
                // holding only spaces passes here, but login() trims it and sends an empty value.
                if (userId.getText().length() == 0){
                    Toast.makeText(getContext(),"Please enter user id!",Toast.LENGTH_SHORT).show();
                }
                else if (password.getText().length() == 0){
                    Toast.makeText(getContext(),"Please enter password!",Toast.LENGTH_SHORT).show();
                }
                else {
                    login();
                }
            }
        });

        view.findViewById(R.id.namaaz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens NamaazActivity directly, with no sign-in required.
                startActivity(new Intent(getContext(),NamaazActivity.class));
            }
        });

        return view;
    }

    private void login(){
        try {
            JSONObject jsonObject = new JSONObject();
            // Both values are trimmed before sending. For example, " abc12 " is posted as "abc12".
            jsonObject.put("user_id",userId.getText().toString().trim());
            jsonObject.put("password",password.getText().toString().trim());

            // Without connectivity no request is built or queued, and DialogUtil.NoInternet is
            // shown instead.
            if (Constants.CheckInternet(getContext())){

                // This progress dialog is dismissed in both the success listener and the error
                // listener, so each finished request closes it exactly once.
                final Dialog dialog = DialogUtil.getDialog(getContext(),"Signing In...");
                dialog.show();

                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                        "https://www.members-portal.example/api/login_api.php", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Dismissed before parsing, so a malformed reply, which the catch below
                        // only logs, does not leave the dialog on screen.
                        dialog.dismiss();
                        try {
                            // Success is the string "1" in "result". Any other value counts as a
                            // failure, and the server's "message" is shown as a toast.
                            if (response.getString("result").equals("1")){

                                // Only the first object of the "data" array is used; any further
                                // entries are ignored.
                                JSONObject data = response.getJSONArray("data").getJSONObject(0);
                                User user = new User();
                                // Every key read here is required. A missing key throws a
                                // JSONException, the catch below only logs it, and no session is
                                // stored and no screen is opened.
                                user.setId(data.getInt("id"));
                                user.setUser_id(data.getString("user_id"));
                                user.setFirst_name(data.getString("first_name"));
                                user.setLast_name(data.getString("last_name"));
                                user.setFather_name(data.getString("father_name"));
                                user.setMother_name(data.getString("mother_name"));
                                user.setDob(data.getString("dob"));
                                user.setSect(data.getInt("sect"));
                                user.setSub_sect(data.getInt("sub_sect"));
                                user.setAddress(data.getString("address"));
                                user.setState(data.getInt("state"));
                                user.setDistrict(data.getInt("district"));
                                user.setCity(data.getString("city"));
                                user.setHouse_type(data.getString("house_type"));
                                user.setMobile(data.getString("mobile"));
                                user.setAadhar(data.getString("aadhar"));
                                user.setOccupation(data.getString("occupation"));
                                user.setEmail(data.getString("email"));
                                user.setBlood_grp(data.getString("blood_grp"));
                                user.setGender(data.getString("gender"));
                                user.setPolice_station(data.getString("police_station"));
                                user.setMarital_status(data.getString("marital_status"));
                                user.setQualification(data.getString("qualification"));
                                // The photo is fetched asynchronously. Until it arrives,
                                // profile_img stays "", which ProfileFragment treats as "no
                                // photo". The download writes into the User held by Session, so it
                                // depends on the setUserDetail call below storing this user first.
                                if (data.getString("profile_img").length()>0){
                                    loadImage(data.getString("profile_img"));
                                }
                                user.setProfile_img("");
                                // Each document flag comes from a substring match on the single
                                // "documents" string. For example, "Passport, PAN Card" sets
                                // passport and pan_card, and the other flags keep the User
                                // default.
                                if (data.getString("documents").contains("Aadhar Card")){
                                    user.setAadhar_card(true);
                                }
                                if (data.getString("documents").contains("Passport")){
                                    user.setPassport(true);
                                }
                                if (data.getString("documents").contains("PAN Card")){
                                    user.setPan_card(true);
                                }
                                if (data.getString("documents").contains("Voter Id Card")){
                                    user.setVoter_card(true);
                                }
                                if (data.getString("documents").contains("Raashan Card")){
                                    user.setRaashan_card(true);
                                }
                                if (data.getString("documents").contains("Bank Account")){
                                    user.setBank_account(true);
                                }
                                if (data.getString("documents").contains("Caste Certificate")){
                                    user.setCaste_certificate(true);
                                }
                                // The status is stored apart from the User. ProfileFragment reads
                                // it later to decide what its third list item does.
                                Session.GetInstance(getContext()).setUserDetail(user);
                                Session.GetInstance(getContext()).setStatus(data.getInt("status"));
                                startActivity(new Intent(getContext(), MainActivity.class));
                                // Finishing LoginActivity keeps it off the back stack behind
                                // MainActivity.
                                getActivity().finish();
                            }
                            else {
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
                        // Volley calls this for network failures, timeouts after the retries set
                        // below, and replies that are not valid JSON. The user sees only a generic
                        // toast.
                        Toast.makeText(getContext(), "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                // The timeout, retry count and backoff multiplier come from HttpRequestVolley
                // constants, and ReferralFragment's requests use the same ones.
                objectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                // The request is added to the app-wide queue under the tag "login".
                HttpRequestVolley.getInstance(getContext()).addToRequestQueue(objectRequest, "login");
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
     * Downloads the profile image, re-encodes it as JPEG at quality 100, and stores it
     * Base64-encoded in the session User. The file name is appended directly to the uploads path.
     */
    private void loadImage(String fileName) {
        // The photo arrives after this screen has finished, so the session is reached through the application.
        final Context context = getContext().getApplicationContext();
        // doInBackground only starts the Glide load and returns null straight away. The bitmap
        // arrives later in onResourceReady, independent of this task finishing.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                String imgUrl = "https://www.members-portal.example//uploads/user/"+fileName;
                Glide.with(getActivity())
                        .asBitmap()
                        .load(imgUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // Quality 100 is the highest JPEG setting, so the stored copy
                                // stays as close as JPEG allows to the downloaded bitmap. The
                                // whole encoded image is then kept in the session as text.
                                resource.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                // Reads the User back from Session instead of using the local User
                                // from login. Whatever Session holds when the photo arrives is
                                // updated and written back, with every other field unchanged.
                                User user = Session.GetInstance(context).getUserDetail();
                                // ProfileFragment decodes with the same flag, so both sides must
                                // change together.
                                user.setProfile_img(Base64.encodeToString(byteArray, Base64.DEFAULT));
                                Session.GetInstance(context).setUserDetail(user);
                            }

                            // No reference to the bitmap is kept after onResourceReady, so there
                            // is nothing to release when Glide clears the target.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                return null;
            }

        };
        async.execute();
    }
}
