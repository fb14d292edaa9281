/*
 * Hosts the tasbeeh list and the counter in one frame and swaps between them. open shows the
 * counter for a row, and back or the up arrow writes the current count to the database before
 * going back to the list or closing the screen.
 */
package com.cyronor.communityapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyronor.communityapp.fragment.TasbeehFragment;
import com.cyronor.communityapp.fragment.TasbeehListFragment;
import com.cyronor.communityapp.util.DatabaseHelper;

public class TasbeehActivity extends AppCompatActivity {
    /**
     * The open tasbeeh's row id and its count; the count is written back under that id when the
     * counter is left.
     */
    public int id, count;
    /**
     * True while the list is showing and false while the counter is; it decides whether back
     * returns to the list or closes the screen.
     */
    private boolean exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tasbeeh);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        exit = true;
        getSupportFragmentManager().beginTransaction().replace(R.id.tasbeeh_frame, new TasbeehListFragment()).commit();
    }

    /** Opens the counter for a tasbeeh, going on from its stored count. */
    public void open(int id, int count) {
        this.id = id;
        this.count = count;
        exit = false;
        TasbeehFragment fragment = new TasbeehFragment();
        // commitNow rather than commit, so the fragment's view exists when the next two lines fill
        // it in.
        getSupportFragmentManager().beginTransaction().replace(R.id.tasbeeh_frame, fragment).commitNow();
        ((TextView) fragment.getView().findViewById(R.id.count)).setText(String.valueOf(count));
        ((ProgressBar) fragment.getView().findViewById(R.id.progressBar)).setProgress(count % 100);
    }

    /** Leaving the counter stores its count and shows the list again. */
    @Override
    public void onBackPressed() {
        if (!exit) {
            exit = true;
            DatabaseHelper.getHelper(this).updateTasbeeh(id, count);
            getSupportFragmentManager().beginTransaction().replace(R.id.tasbeeh_frame, new TasbeehListFragment()).commit();
            return;
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up saves the count if the counter is open, but then closes the screen rather than
            // going back to the list.
            if (!exit)
                DatabaseHelper.getHelper(this).updateTasbeeh(id, count);
            finish();
            return true;
        }
        return false;
    }
}
