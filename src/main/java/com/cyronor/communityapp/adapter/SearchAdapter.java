/*
 * Lists users from JSONObjects with a full name, a second line and a profile image loaded by
 * Glide. In search mode the second line is the mobile number, linked as a phone number, and a
 * non-empty email is shown linked as an address. Otherwise the line shows "user_id" and the email
 * view is left untouched.
 */
package com.cyronor.communityapp.adapter;

import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cyronor.communityapp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends BaseAdapter {
    private ArrayList<JSONObject> users;
    private boolean search;

    public SearchAdapter(ArrayList<JSONObject> users, boolean search) {
        this.users = users;
        this.search = search;
    }

    @Override
    public int getCount() { return users.size(); }

    @Override
    public Object getItem(int i) { return null; }

    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_detail_list, null);

        try {
            ((TextView) view.findViewById(R.id.name)).setText(users.get(position).getString("first_name") + " " +
                    users.get(position).getString("last_name"));

            TextView mobile = view.findViewById(R.id.mobile), email = view.findViewById(R.id.email);
            if (search) {
                mobile.setText(users.get(position).getString("mobile"));
                Linkify.addLinks(mobile, Linkify.PHONE_NUMBERS);

                // The email view shows only a non-empty address; an empty one hides it, also on a
                // reused view.
                if (users.get(position).getString("email").length() > 0) {
                    email.setText(users.get(position).getString("email"));
                    email.setVisibility(View.VISIBLE);
                    Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);
                } else {
                    email.setVisibility(View.GONE);
                }
            } else {
                // In this mode the mobile view holds the user id instead, and no linkify call is
                // made.
                mobile.setText(users.get(position).getString("user_id"));
            }

            // An empty file name sets the default image directly, so a recycled row does not keep
            // another user's picture. Otherwise the file name is appended to the upload base URL,
            // and Glide shows the default image as a placeholder while loading, then slides the
            // picture in.
            if (users.get(position).getString("profile_img").length() > 0) {
                String url = "https://www.community.example/uploads/user/" +
                        users.get(position).getString("profile_img");
                Glide.with(viewGroup.getContext())
                        .load(url)
                        .transition(GenericTransitionOptions.with(R.anim.base_slide_right_in))
                        .placeholder(R.drawable.default_user).into( (ImageView) view.findViewById(R.id.user_img));
            } else {
                ((ImageView) view.findViewById(R.id.user_img)).setImageResource(R.drawable.default_user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }
}
