/*
 * Builds the home dashboard from session data. The session status chooses between two layouts.
 * onViewCreated then shows numeric badges for counts stored in the session, and it wires the
 * search button and the news and blog badges only in the status-1 layout. setBadge lets callers
 * hide a badge view by id once the view exists.
 */
package com.cyronor.communityapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyronor.communityapp.R;
import com.cyronor.communityapp.SearchActivity;
import com.cyronor.communityapp.util.Session;
import com.cyronor.communityapp.util.SessionManagerPref;

public class DashboardFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Status 1 gets the full dashboard; every other value, including 0 or a negative one, gets
        // the reduced fragment_dashboard2 layout.
        return (Session.GetInstance(getContext()).getStatus() == 1) ? inflater.inflate(R.layout.fragment_dashboard, container, false) : inflater.inflate(R.layout.fragment_dashboard2, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        SessionManagerPref session = Session.GetInstance(getContext());
        // A badge is shown only for counts above zero; for example, a count of 3 sets the text "3"
        // and makes the badge visible.
        if (session.getBnewsCount() > 0) {
            TextView textView = view.findViewById(R.id.bnews_badge);
            textView.setText("" + session.getBnewsCount());
            textView.setVisibility(View.VISIBLE);
        }
        if (Session.GetInstance(getContext()).getStatus() == 1) {
            view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DashboardFragment.this.startActivity(new Intent(DashboardFragment.this.getContext(), SearchActivity.class));
                }
            });
            if (session.getNewsCount() > 0) {
                TextView textView = view.findViewById(R.id.news_badge);
                textView.setText("" + session.getNewsCount());
                textView.setVisibility(View.VISIBLE);
            }
            if (session.getBlogCount() > 0) {
                TextView textView = view.findViewById(R.id.blog_badge);
                textView.setText("" + session.getBlogCount());
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setBadge(int viewId) {
        // Needs the view to be created, since getView returns null otherwise.
        getView().findViewById(viewId).setVisibility(View.GONE);
    }
}
