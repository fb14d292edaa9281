/*
 * Hosts a single BlogFragment in blog_frame; it is created once in onCreate and first shown with
 * no animation. The fragment's exit flag decides what back does: showList sets it true, and back
 * then closes the activity, while a false flag makes back swap the list back in with a right
 * slide. The Up arrow finishes whatever exit holds.
 */
package com.cyronor.communityapp;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.cyronor.communityapp.fragment.BlogFragment;
import com.cyronor.communityapp.util.Utils;

public class BlogActivity extends AppCompatActivity {

    private BlogFragment blogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        blogFragment = new BlogFragment();
        showList(null);
    }

    /** Puts the one BlogFragment back in blog_frame; it keeps its blogs, so it does not load again. */
    private void showList(Utils.AnimationType animationType) {
        blogFragment.exit = true;
        Utils.switchContent(R.id.blog_frame, blogFragment, this, animationType);
    }

    @Override
    public void onBackPressed() {
        if (blogFragment.exit) {
            finish();
        } else {
            showList(Utils.AnimationType.SLIDE_RIGHT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
