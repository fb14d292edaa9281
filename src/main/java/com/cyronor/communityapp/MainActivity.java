/*
 * Hosts the home screen: three tab fragments (dashboard, profile, about) are swapped in
 * main_frame, and curView tracks the active tab for Back and tab coloring. Dashboard tiles call
 * optionClick, which launches feature screens, some for a result whose request code tells
 * onActivityResult which dashboard badge to update. The emergency tab either opens the stored
 * emergencies or sends a once-per-day emergency request through Volley. On creation it also
 * registers the OneSignal push id with the server, saving it in Session only after the server
 * confirms.
 */
package com.cyronor.communityapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.adapter.DashboardAdapter;
import com.cyronor.communityapp.fragment.AboutFragment;
import com.cyronor.communityapp.fragment.DashboardFragment;
import com.cyronor.communityapp.fragment.ProfileFragment;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DatabaseHelper;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Session;
import com.cyronor.communityapp.util.Utils;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Tab fragments indexed 0 dashboard, 1 profile, 2 about; they are created once in onCreate and
     * the same instances are switched in and out by handleLayoutClick.
     */
    private Fragment[] fragments;
    /**
     * iconIds and txtIds run parallel to fragments: index i holds the icon and the label of tab i,
     * read by changeColor.
     */
    private int[] iconIds =  {R.id.dashboard_icon, R.id.profile_icon, R.id.about_icon};
    private String[] titles;
    private int[] txtIds = {R.id.dashboard_txt, R.id.profile_txt, R.id.about_txt};
    /**
     * Index of the shown tab, 0 to 2. The value 100 is also handled, as a view belonging to the
     * profile tab: Back from it returns to tab 1, and tab 1's colors are reset when leaving it.
     */
    public int curView;
    private OSSubscriptionObserver gcmObserver;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        fragments = new Fragment[3];
        titles = new String[3];
        fragments[0] = new DashboardFragment();
        fragments[1] = new ProfileFragment();
        fragments[2] = new AboutFragment();
        titles[0] = getString(R.string.app_name);
        titles[1] = "Profile";
        titles[2] = "About";
        curView = 0;
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.main_frame, fragments[0]).commitAllowingStateLoss();
        checkGCM();
        // A session status of 0 hides the emergency tab, so the emergency branch of tabAction is
        // not offered to those users.
        if (Session.GetInstance(this).getStatus() == 0) {
            findViewById(R.id.emergency_layout).setVisibility(View.GONE);
        }
        DatabaseHelper dbHelper = DatabaseHelper.getHelper(this);
        // deleteEmergency runs before the count, so the dialog below only appears for emergencies
        // still stored after that call.
        dbHelper.deleteEmergency();
        if (dbHelper.getEmergencyCount() > 0) {
            showEmergencyDialog();
        }
    }

    public void onBackPressed() {
        // Back from the profile's sub-view (100) returns to the profile tab, Back from the profile
        // or about tab returns to the dashboard, and only Back on the dashboard leaves the
        // activity.
        if (curView == 100) {
            handleLayoutClick(1);
        } else if (curView > 0) {
            handleLayoutClick(0);
        } else {
            super.onBackPressed();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.action_logout) {
            return false;
        }
        showLogoutDialog();
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded to the profile fragment, whatever the request code.
        fragments[1].onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10, 20 and 30 come from optionClick (announcements, blog, classifieds) and each
        // updates the matching dashboard badge. Any other result goes to the profile fragment.
        if (requestCode == 10) {
            ((DashboardFragment) fragments[0]).setBadge(R.id.news_badge);
        } else if (requestCode == 20) {
            ((DashboardFragment) fragments[0]).setBadge(R.id.blog_badge);
        } else if (requestCode == 30) {
            ((DashboardFragment) fragments[0]).setBadge(R.id.bnews_badge);
        } else {
            fragments[1].onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Click handler for the tab layouts and the share button, chosen by the clicked view's id.
     */
    public void tabAction(View view) {
        switch (view.getId()) {
            case R.id.about_layout:
                handleLayoutClick(2);
                return;
            case R.id.dashboard_layout:
                handleLayoutClick(0);
                return;
            case R.id.emergency_layout:
                // If emergencies are stored, the list screen opens; if none are stored, the user
                // is asked whether to send a new emergency.
                if (DatabaseHelper.getHelper(this).getEmergencyCount() > 0) {
                    startActivity(new Intent(this, EmergencyActivity.class));
                    return;
                } else {
                    showEmergencyConfirmDialog();
                    return;
                }
            case R.id.profile_layout:
                handleLayoutClick(1);
                return;
            case R.id.share_layout:
                // Shares the app's store page as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ":\n" + "https://play.google.com/store/apps/details?id=com.cyronor.communityapp");
                startActivity(Intent.createChooser(intent, "Share via"));
                return;
            default:
                return;
        }
    }

    /**
     * Slide direction follows tab order: going from tab 0 to tab 2 slides left, and going from 2
     * back to 0 slides right. From curView 100 every index is smaller, so that move always slides
     * right.
     */
    private void handleLayoutClick(int index) {
        if (index > curView) {
            Utils.switchContent(R.id.main_frame, fragments[index], this, Utils.AnimationType.SLIDE_LEFT);
        } else {
            Utils.switchContent(R.id.main_frame, fragments[index], this, Utils.AnimationType.SLIDE_RIGHT);
        }
        // The old tab is set back to white before the new one is tinted with the accent color.
        // When leaving 100, tab 1 is reset instead, because 100 has no entry in the id arrays and
        // changeColor(100, ...) would throw ArrayIndexOutOfBoundsException.
        if (curView != 100) {
            changeColor(curView, getResources().getColor(android.R.color.white));
        } else {
            changeColor(1, getResources().getColor(android.R.color.white));
        }
        changeColor(index, getResources().getColor(R.color.colorAccent));
        curView = index;
    }

    /**
     * Tints the icon of tab index with a SRC_IN filter, which keeps the icon's shape and replaces
     * its colors, and sets its label text to the same color.
     */
    private void changeColor(int index, int color) {
        ((ImageView) findViewById(iconIds[index])).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((TextView) findViewById(txtIds[index])).setTextColor(color);
    }

    private void showEmergencyConfirmDialog() {
        // Today's date as yyyy-MM-dd in the device's default time zone. It must match the format
        // send_emergency_msg stores, so that the string equality below can detect a request
        // already sent today.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (Session.GetInstance(this).getEmergencyDate().equals(today)) {
            Toast.makeText(this, "Request already sent for today!!", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so only Yes or No closes the dialog.
        alertDialogBuilder.setCancelable(false).setTitle("Emergency");
        alertDialogBuilder.setMessage("Send Emergency Message?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                send_emergency_msg();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Announces emergencies that are still stored in the local database when the activity is
     * created; View opens EmergencyActivity.
     */
    private void showEmergencyDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false).setTitle("Emergency");
        alertDialogBuilder.setMessage("New Emergencies");
        alertDialogBuilder.setPositiveButton("View", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                startActivity(new Intent(MainActivity.this, EmergencyActivity.class));
            }
        });
        alertDialogBuilder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Click handler for dashboard tiles: each id picks the target screen and its type extra.
     * requestCode stays -1 for a plain start, while tiles whose screens should refresh a badge get
     * 10, 20 or 30 so that onActivityResult can tell them apart.
     */
    public void optionClick(View view) {
        Intent intent;
        int requestCode = -1;
        switch (view.getId()) {
            case R.id.advertisement:
                intent = new Intent(this, ClassifiedActivity.class);
                requestCode = 30;
                break;
            case R.id.blood_grp:
                intent = new Intent(this, ExploreActivity.class);
                intent.putExtra("type", "Blood Group");
                break;
            case R.id.caste:
                intent = new Intent(this, RequestListActivity.class);
                intent.putExtra("type", "Caste Certificate");
                break;
            case R.id.daawat:
                intent = new Intent(this, BlogActivity.class);
                requestCode = 20;
                break;
            case R.id.events:
                intent = new Intent(this, EventActivity.class);
                break;
            case R.id.explorer:
                intent = new Intent(this, ExploreActivity.class);
                intent.putExtra("type", "Explorer");
                break;
            case R.id.family_tree:
                intent = new Intent(this, FamilyTreeActivity.class);
                break;
            case R.id.forms:
                intent = new Intent(this, DocumentActivity.class);
                intent.putExtra("type", "documents");
                break;
            case R.id.imdad:
                intent = new Intent(this, RequestListActivity.class);
                intent.putExtra("type", "Imdad");
                break;
            case R.id.ittelah:
                intent = new Intent(this, AnnouncementActivity.class);
                requestCode = 10;
                break;
            case R.id.links:
                intent = new Intent(this, DocumentActivity.class);
                intent.putExtra("type", "schemes");
                break;
            case R.id.more:
                // More opens the grid dialog instead of a screen, so intent stays null and nothing
                // is started.
                showOptionsDialog();
                intent = null;
                break;
            case R.id.namaaz:
                intent = new Intent(this, NamaazActivity.class);
                break;
            case R.id.occupation:
                intent = new Intent(this, ExploreActivity.class);
                intent.putExtra("type", "Occupation Type");
                break;
            case R.id.payment:
                intent = new Intent(this, RequestListActivity.class);
                intent.putExtra("type", "Payments");
                break;
            case R.id.sulah:
                intent = new Intent(this, RequestListActivity.class);
                intent.putExtra("type", "Sulah");
                break;
            case R.id.tasbeeh:
                intent = new Intent(this, TasbeehActivity.class);
                intent.putExtra("type", "Explorer");
                break;
            default:
                intent = null;
                break;
        }
        if (intent != null) {
            if (requestCode == -1) {
                startActivity(intent);
            } else {
                startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Shows further dashboard options in a three-column grid backed by DashboardAdapter, leaving
     * the dialog with the builder's default cancelable behavior.
     */
    private void showOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.options_dialog, null);
        builder.setView(view);
        RecyclerView grid = view.findViewById(R.id.recyclerView);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new DashboardAdapter(this));
        builder.create().show();
    }

    /**
     * Posts the user's user_id to the emergency API after an internet check, showing a progress
     * dialog while the request runs.
     */
    private void send_emergency_msg() {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", Session.GetInstance(this).getUserDetail().getUser_id());
            if (Constants.CheckInternet(this)) {
                final Dialog dialog = DialogUtil.getDialog(this, "Sending Message...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-server.example/api/emergency_api.php", params, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        // Stores today's date on any successful response, which makes
                        // showEmergencyConfirmDialog refuse a second request on the same day. A
                        // failed request leaves the date unchanged, so the user can try again.
                        Session.GetInstance(MainActivity.this).setEmergencyDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                        try {
                            // A missing message key throws JSONException, which is caught here so
                            // that only the toast is skipped.
                            Toast.makeText(MainActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(MainActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                // Timeout, retry count and backoff come from HttpRequestVolley's shared constants,
                // and the tag names the request in the queue.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT, HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(jsonObjectRequest, "emergency");
                return;
            }
            // When offline, no request is made and the date is not saved.
            DialogUtil.NoInternet(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only while Session holds an empty push id. If OneSignal already has a user id, it is
     * sent at once; otherwise an observer waits for the change from unsubscribed to subscribed and
     * sends the id then.
     */
    private void checkGCM() {
        if (Session.GetInstance(this).getGCM().equals("")) {
            final String userId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
            if (userId == null) {
                // OneSignal holds observers weakly: the field keeps this one while the activity lives.
                gcmObserver = new OSSubscriptionObserver() {
                    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                        // Fires only on the transition into the subscribed state, so later changes
                        // while still subscribed do not send the id again.
                        if (!stateChanges.getFrom().getSubscribed() && stateChanges.getTo().getSubscribed()) {
                            setGCM(stateChanges.getTo().getUserId());
                        }
                    }
                };
                OneSignal.addSubscriptionObserver(gcmObserver);
            } else {
                setGCM(userId);
            }
        }
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes deletes the local database, logs the session out and closes this activity; No only
        // dismisses the dialog.
        builder.setCancelable(false).setIcon(R.drawable.logout).setTitle("Logout").setMessage("Sure to logout?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                DatabaseHelper.getHelper(MainActivity.this).deleteDb();
                Session.GetInstance(MainActivity.this).Logout();
                MainActivity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the push id together with user_id to the server. Session stores the id only when the
     * reply's result is "1". After a failed request, an error response or no connection, the
     * stored value stays empty and checkGCM tries again on the next onCreate.
     */
    private void setGCM(final String gcmId) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", Session.GetInstance(this).getUserDetail().getUser_id());
            params.put("gcm", gcmId);
            if (Constants.CheckInternet(this)) {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-server.example/api/gcm_api.php", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("result").equals("1")) {
                                Session.GetInstance(MainActivity.this).setGCM(gcmId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT, HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(jsonObjectRequest, "gcm");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
