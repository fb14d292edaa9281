package com.cyronor.communityapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.cyronor.communityapp.util.DatabaseHelper;

/**
 * The emergencies of today that other members sent, as the push handler of CommunityApp stored
 * them, newest first: who, their mobile number (tap to call), the message and when.
 */
public class EmergencyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView listView = findViewById(R.id.emergency_list);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(new SimpleCursorAdapter(this, R.layout.emergency_row, DatabaseHelper.getHelper(this).getEmergency(),
                new String[]{"name", "mobile", "message", "date"},
                new int[]{R.id.name, R.id.mobile, R.id.message, R.id.date}, 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        finish();
        return true;
    }
}
