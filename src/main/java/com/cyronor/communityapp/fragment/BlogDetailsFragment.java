/*
 * Displays one blog post passed in through the fragment arguments: onCreateView inflates the
 * layout, then onViewCreated fills the title and content and loads an optional image with Glide.
 */
package com.cyronor.communityapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cyronor.communityapp.R;

public class BlogDetailsFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_details, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView)view.findViewById(R.id.title)).setText(getArguments().getString("title"));
        ((TextView)view.findViewById(R.id.content)).setText(getArguments().getString("content"));
        // The img_path argument must be present; an empty value leaves the image view at its
        // layout visibility and skips loading.
        if (getArguments().getString("img_path").length() > 0) {
            view.findViewById(R.id.blog_img).setVisibility(View.VISIBLE);
            String imageUrl = "https://www.community.example/uploads/blog/" + getArguments().getString("img_path");
            // The placeholder shows until the download finishes, then the image slides in from the
            // right.
            Glide.with(getContext()).load(imageUrl).transition(GenericTransitionOptions.with(R.anim.base_slide_right_in)).placeholder(R.drawable.def_img).into((ImageView)view.findViewById(R.id.blog_img));
        }
    }
}
