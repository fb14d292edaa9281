/*
 * Shows a month calendar of events and, below it, the events of one chosen day. current holds the
 * shown month and is moved by the prev and next buttons; selected holds the chosen day, which
 * starts as today. events holds the server data and stays null until load succeeds. showMonth
 * rebuilds the grid from current and events, and showDay rebuilds the list from selected and
 * events, so both run again once the data arrives. load sends one request with an empty body, and
 * switching months draws on the same events object without fetching again.
 */
package com.cyronor.communityapp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.adapter.CalendarAdapter;
import com.cyronor.communityapp.adapter.EventAdapter;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventActivity extends AppCompatActivity {

    private GridView calendar;
    private ListView eventList;

    /**
     * Only its month and year matter, because showMonth works on a clone set to day 1.
     * Calendar.add clamps the day: the 31st moved one month into a 30-day month becomes the 30th,
     * and the month still comes out right.
     */
    private Calendar current = Calendar.getInstance();
    private Date selected = new Date();
    /**
     * Maps yyyy-MM-dd day keys to JSON arrays of that day's events, as showDay reads them.
     */
    private JSONObject events;

    /**
     * Non-null only while the offline notice is pending. onResume and onPause show and hide it so
     * it survives leaving the screen, and Retry sets it back to null.
     */
    private Snackbar snackbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        calendar = findViewById(R.id.calendar);
        eventList = findViewById(R.id.event_list);

        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cells from the previous or next month fill the first and last weeks, and taps on
                // them are ignored because their month differs from current's. Date.getMonth and
                // Calendar.MONTH both count from 0, so they compare directly.
                Date day = (Date) parent.getItemAtPosition(position);
                if (day.getMonth() == current.get(Calendar.MONTH)) {
                    selected = day;
                    showDay();
                }
            }
        });

        // The grid is drawn at once with events still null and is redrawn when load succeeds; the
        // day list stays empty until then.
        showMonth();
        load();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (snackbar != null) {
            snackbar.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /** Six weeks of cells, starting on the Sunday on or before the 1st of the shown month. */
    private void showMonth() {
        ((TextView) findViewById(R.id.month)).setText(new SimpleDateFormat("MMMM yyyy").format(current.getTime()));

        ArrayList<Date> cells = new ArrayList<>();
        // Cloned so that stepping through the cells leaves current untouched.
        Calendar cell = (Calendar) current.clone();
        cell.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this steps back to that Sunday. A
        // 1st falling on a Wednesday (4) moves by 1 - 4 = -3 days, and a 1st on a Sunday does not
        // move.
        cell.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cell.get(Calendar.DAY_OF_WEEK));
        // Forty-two cells cover any month: at most 6 leading days plus 31 days makes 37.
        while (cells.size() < 42) {
            cells.add(cell.getTime());
            cell.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The adapter gets the shown month so it can tell the month's own days from the spill-over
        // cells, along with events, which may still be null.
        calendar.setAdapter(new CalendarAdapter(this, cells, current.getTime(), events));
    }

    private void showDay() {
        ((TextView) findViewById(R.id.date)).setText("Events on " + new SimpleDateFormat("dd MMM yyyy").format(selected));

        // Null events before the first successful load, and a day with no key in the data, both
        // end in an empty array rather than a null list source.
        JSONArray array = events == null ? null : events.optJSONArray(new SimpleDateFormat("yyyy-MM-dd").format(selected));
        eventList.setAdapter(new EventAdapter(array == null ? new JSONArray() : array));
    }

    /**
     * The dialog stays up until one of the two listeners runs, and each of them dismisses it
     * first.
     */
    private void load() {
        try {
            JSONObject obj = new JSONObject();
            if (Constants.CheckInternet(this)) {
                final Dialog dialog = DialogUtil.getDialog(this, "Please wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community.example/api/events_api.php", obj,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    // A missing result or message makes getString throw; the catch
                                    // only prints it, so the screen stays as it was.
                                    if (response.getString("result").equals("1")) {
                                        // Both views are redrawn so the grid and the list for the
                                        // selected day, today unless a day was tapped, reflect the
                                        // new data.
                                        events = response.getJSONObject("data");
                                        showMonth();
                                        showDay();
                                    } else {
                                        Toast.makeText(EventActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(EventActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });

                // Uses the same timeout, retry count and backoff constants from HttpRequestVolley
                // as the other screens.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT, HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(EventActivity.this).addToRequestQueue(jsonObjectRequest, "events");
            } else {
                // When offline no request is made. Retry clears the field before calling load, so
                // onResume will not show a dismissed notice, and a new snackbar is made if the
                // device is still offline.
                snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        snackbar = null;
                        load();
                    }
                });
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
