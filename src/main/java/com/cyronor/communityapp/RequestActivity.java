/*
 * Shows one of three request forms, chosen by the "type" extra of the launching intent: a payment
 * form, a Sulah dispute form or an Imdad form. The filled form is posted as JSON through the
 * shared Volley queue. onCreate binds the views, fills the spinners and calls setView; for
 * payments, setView also fetches the payee UPI id and name. A payment goes either through a UPI
 * app chooser, whose result returns in onActivityResult, or through a server order followed by
 * Razorpay Checkout, whose outcome arrives through the PaymentResultListener callbacks. On both
 * paths refId and orderId are stored before payRequest reports them. A successful submit post, or
 * back or up navigation, finishes this screen and reopens RequestListActivity with the same type.
 */
package com.cyronor.communityapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyronor.communityapp.server.Constants;
import com.cyronor.communityapp.server.HttpRequestVolley;
import com.cyronor.communityapp.util.DialogUtil;
import com.cyronor.communityapp.util.Session;
import com.google.android.material.textfield.TextInputLayout;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as its own Razorpay PaymentResultListener, so the Checkout opened in startPayment reports
 * back through onPaymentSuccess and onPaymentError on this instance.
 */
public class RequestActivity extends AppCompatActivity implements PaymentResultListener {

    /**
     * payCategory holds fund names that are sent both as the payment category and as the UPI note.
     * The other three spinners are No/Yes questions where position 1 means Yes and reveals a
     * follow-up field.
     */
    private Spinner payCategory, police, court, prevSulah;
    /**
     * Inputs for all three forms. The police station, court name, previous days and Imdad user id
     * fields are hidden and emptied whenever their controlling choice is switched off.
     */
    private EditText payAmt, sulahName, sulahMob, sulahReason, witnessName, witnessMob,
            sulahYear, sulahMonth, sulahDay, policeSt, courtName, prevDays, imdadUserId, imdadAmt, imdadDate;
    /**
     * Form section currently shown, so setView can hide it before showing another; it stays null
     * until setView matches a type.
     */
    private View curView;
    /**
     * upiId and upiName are set only by a successful getUpiInfo response and name the payee in the
     * UPI link. refId and orderId come either from the UPI app result or from the order endpoint,
     * and payRequest sends them.
     */
    private String upiId, upiName, refId, orderId;
    /**
     * True while the "other" radio button is checked. It makes the Imdad user id required and is
     * sent as the other flag.
     */
    private boolean isOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        // The up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        payCategory = findViewById(R.id.zakaat_cat);
        police = findViewById(R.id.police);
        court = findViewById(R.id.court);
        prevSulah = findViewById(R.id.prev_sulah);
        payAmt = findViewById(R.id.amount);
        sulahName = findViewById(R.id.sulah_name);
        sulahMob = findViewById(R.id.sulah_mob);
        sulahReason = findViewById(R.id.sulah_reason);
        witnessName = findViewById(R.id.witness_name);
        witnessMob = findViewById(R.id.witness_mob);
        sulahYear = findViewById(R.id.sulay_year);
        sulahMonth = findViewById(R.id.sulah_month);
        sulahDay = findViewById(R.id.sulah_day);
        policeSt = findViewById(R.id.police_station);
        courtName = findViewById(R.id.court_name);
        prevDays = findViewById(R.id.prev_days);
        imdadUserId = findViewById(R.id.imdad_user_id);
        imdadAmt = findViewById(R.id.imdad_amt);
        imdadDate = findViewById(R.id.imdad_date);

        // The labels double as data: the selected label is posted as the category and used as the
        // UPI transaction note.
        payCategory.setAdapter(new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item,
                new String[]{"Zakaat/Sadaqa", "Koumi Fund", "Panchayati Fund", "Aatiya"}));

        // For these three spinners index 0 is "No" and index 1 is "Yes". The listeners below and
        // validateSulah rely on that order.
        police.setAdapter(new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item,
                new String[]{"No", "Yes"}));

        court.setAdapter(new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item,
                new String[]{"No", "Yes"}));

        prevSulah.setAdapter(new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item,
                new String[]{"No", "Yes"}));

        // Runs once the spinners have adapters and before their listeners are attached. For the
        // payment form it starts the UPI info request at once.
        setView();

        police.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Yes shows the police station field. No hides it and clears it, so sulahRequest,
                // which always sends every field, posts an empty string rather than an old value.
                if (position == 1) {
                    findViewById(R.id.police_st_text).setVisibility(View.VISIBLE);
                    policeSt.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.police_st_text).setVisibility(View.GONE);
                    policeSt.setText("");
                    policeSt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        court.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same show-or-clear pattern as the police spinner, here for the court name.
                if (position == 1) {
                    findViewById(R.id.court_txt).setVisibility(View.VISIBLE);
                    courtName.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.court_txt).setVisibility(View.GONE);
                    courtName.setText("");
                    courtName.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        prevSulah.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same pattern again, for the previous Sulah duration.
                if (position == 1) {
                    findViewById(R.id.prev_txt).setVisibility(View.VISIBLE);
                    prevDays.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.prev_txt).setVisibility(View.GONE);
                    prevDays.setText("");
                    prevDays.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ((RadioGroup) findViewById(R.id.imdad_for)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only the "other" choice needs a target user id. Any other choice clears it, so
                // imdadRequest then sends an empty user_id.
                if (checkedId == R.id.other) {
                    isOther = true;
                    findViewById(R.id.imdad_user_txt).setVisibility(View.VISIBLE);
                    imdadUserId.setVisibility(View.VISIBLE);
                } else {
                    isOther = false;
                    findViewById(R.id.imdad_user_txt).setVisibility(View.GONE);
                    imdadUserId.setText("");
                    imdadUserId.setVisibility(View.GONE);
                }
            }
        });

        // The date is chosen only through the picker dialog opened on tap.
        imdadDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
    }

    /**
     * Opens a date picker preset to today and writes an accepted date into imdadDate as
     * yyyy-MM-dd.
     */
    private void showDatePicker() {
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Past dates are rejected; otherwise the chosen date goes into the EditText
                calendar.set(year, month, day, 23, 59, 59);

                // The chosen day was set to 23:59:59, so today still passes. Picking today at
                // 15:00 gives a time later than now and is accepted. Yesterday at 23:59:59 is
                // earlier than now and is rejected.
                Date currentDate = new Date();
                if (calendar.getTime().getTime() < currentDate.getTime())
                    Toast.makeText(RequestActivity.this, "Invalid Date!!", Toast.LENGTH_SHORT).show();
                else
                    imdadDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            }
        },
                // Set the initial values to the current date's year, month, and day
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.show();
    }

    /**
     * Shows the section matching the "type" extra: Payments, Sulah or Imdad. Any other value
     * leaves curView null and shows no section. Only the Payments branch starts a network call.
     */
    private void setView() {
        if (curView != null)
            curView.setVisibility(View.GONE);

        // Payee details start loading as soon as the payment form is shown, because payUsingUpi
        // reads upiId and upiName.
        if (getIntent().getStringExtra("type").equals("Payments")) {
            curView = findViewById(R.id.zakaat_layout);
            getUpiInfo();
        } else if (getIntent().getStringExtra("type").equals("Sulah"))
            curView = findViewById(R.id.sulah_layout);
        else if (getIntent().getStringExtra("type").equals("Imdad"))
            curView = findViewById(R.id.imdad_layout);

        if (curView != null)
            curView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and starts RequestListActivity carrying the same type extra,
        // so the list opens for the same category.
        Intent intent = new Intent(this, RequestListActivity.class);
        intent.putExtra("type", getIntent().getStringExtra("type"));

        finish();
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves exactly like back. Other menu items return false and are left to
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, RequestListActivity.class);
            intent.putExtra("type", getIntent().getStringExtra("type"));

            finish();
            startActivity(intent);
            return true;
        } else
            return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 900 matches the chooser started in payUsingUpi. Only RESULT_OK or result
        // code 11 are accepted, and only when the Status extra is SUCCESS or SUBMITTED in any
        // letter case. Any other outcome records nothing.
        if ((requestCode == 900) && ((resultCode == RESULT_OK) || (resultCode == 11))) {
            if (data != null) {
                if ("SUCCESS".equalsIgnoreCase(data.getStringExtra("Status")) || "SUBMITTED".equalsIgnoreCase(data.getStringExtra("Status"))) {
                    // A missing txnRef or txnId extra becomes an empty string before it is posted.
                    refId = data.getStringExtra("txnRef") == null ? "" : data.getStringExtra("txnRef");
                    orderId = data.getStringExtra("txnId") == null ? "" : data.getStringExtra("txnId");

                    // The Status text is passed unchanged, so "Submitted" is posted as
                    // payment_status exactly as the UPI app returned it.
                    payRequest(data.getStringExtra("Status"));
                }
            }
        }
    }

    /**
     * Shared click handler for the three form buttons, dispatched by view id. Any other id does
     * nothing.
     */
    public void submit(View view) {
        switch (view.getId()) {
            case R.id.imdad_btn:
                validateImdad();
                break;

            case R.id.pay:
                validatePay();
                break;

            case R.id.sulah_btn:
                validateSulah();
                break;
        }
    }

    /**
     * Each failing check overwrites msg, so only the message of the last failing check is shown.
     * The request is sent only when no check fails.
     */
    private void validateImdad() {
        String msg = "";

        // The target user id is required only when the "other" option is checked.
        if (isOther)
            if (imdadUserId.getText().length() == 0)
                msg = "Enter User Id of Person";

        if (imdadAmt.getText().length() == 0)
            msg = "Enter Imdad mount";

        if (imdadDate.getText().length() == 0)
            msg = "Select Date";

        if (!msg.equals(""))
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        else
            imdadRequest();
    }

    /**
     * Shows errors on the amount TextInputLayout. A positive amount starts the UPI flow.
     */
    private void validatePay() {
        TextInputLayout txtAmt = findViewById(R.id.amt);

        if (payAmt.getText().length() == 0) {
            txtAmt.setError("Amount Required!!");
        } else {
            // For example, "0" parses to 0.0 and is rejected as invalid, while "250" passes and
            // opens the UPI chooser.
            double amount = Double.parseDouble(payAmt.getText().toString());

            if (amount <= 0)
                txtAmt.setError("Invalid Amount!!");
            else {
                payUsingUpi();
            }
        }
    }

    /**
     * As in validateImdad, later checks overwrite earlier messages. With only the person's name
     * and the witness name empty, the toast reads "Enter Name of Witness".
     */
    private void validateSulah() {
        String msg = "";

        if (sulahName.getText().length() == 0)
            msg = "Enter Name of Person to Sulah with";

        if (sulahMob.getText().length() == 0)
            msg = "Enter Mobile No. of Person to Sulah with";

        if (sulahReason.getText().length() == 0)
            msg = "Enter Reason of Dispute";

        if (witnessName.getText().length() == 0)
            msg = "Enter Name of Witness";

        if (witnessMob.getText().length() == 0)
            msg = "Enter Mobile No. of witness";

        // The duration fails only when years, months and days are all empty; any one of them is
        // enough.
        if (sulahYear.getText().length() == 0 && sulahMonth.getText().length() == 0 && sulahDay.getText().length() == 0)
            msg = "Enter Duration of Dispute";

        // Each follow-up field is required only when its spinner is on Yes, that is, index above
        // 0.
        if (police.getSelectedItemPosition() > 0)
            if (policeSt.getText().length() == 0)
                msg = "Enter Police Station";

        if (court.getSelectedItemPosition() > 0)
            if (courtName.getText().length() == 0)
                msg = "Enter Court Name";

        if (prevSulah.getSelectedItemPosition() > 0)
            if (prevDays.getText().length() == 0)
                msg = "Enter Previous Sulah Duration";

        if (!msg.equals(""))
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        else
            sulahRequest();
    }

    /**
     * Posts the Sulah form. Hidden follow-up fields go out as empty strings because their
     * listeners cleared them.
     */
    private void sulahRequest() {
        try {
            JSONObject params = new JSONObject();
            // The logged-in user's id from Session identifies who makes the request.
            params.put("id", Session.GetInstance(this).getUserDetail().getId());
            params.put("sulah_name", sulahName.getText().toString());
            params.put("sulah_mob", sulahMob.getText().toString());
            params.put("sulah_reason", sulahReason.getText().toString());
            params.put("witness_name", witnessName.getText().toString());
            params.put("witness_mob", witnessMob.getText().toString());
            params.put("year", sulahYear.getText().toString());
            params.put("month", sulahMonth.getText().toString());
            params.put("day", sulahDay.getText().toString());
            params.put("police", policeSt.getText().toString());
            params.put("court", courtName.getText().toString());
            params.put("prev_days", prevDays.getText().toString());

            // Without a connection no request is queued, and DialogUtil.NoInternet is called
            // instead.
            if (Constants.CheckInternet(this)) {
                // This wait dialog is dismissed in both the success listener and the error
                // listener.
                final Dialog dialog = DialogUtil.getDialog(this, "Please Wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-api.example/api/sulah_api.php", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    Toast.makeText(RequestActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();

                                    // A result of "1" means accepted. The server message is shown
                                    // either way, and only on acceptance does the screen close
                                    // back to the list.
                                    if (response.getString("result").equals("1")) {
                                        Intent intent = new Intent(RequestActivity.this, RequestListActivity.class);
                                        intent.putExtra("type", getIntent().getStringExtra("type"));
                                        finish();
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RequestActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

                // Timeout, retry count and backoff come from HttpRequestVolley constants, the same
                // ones used by every request in this screen.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(jsonObjectRequest, "sulah");
            } else DialogUtil.NoInternet(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void payUsingUpi() {
        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", upiId)
                .appendQueryParameter("pn", upiName)
                .appendQueryParameter("tn", String.valueOf(payCategory.getSelectedItem()))
                .appendQueryParameter("am", payAmt.getText().toString())
                .appendQueryParameter("cu", "INR")
                .build();

        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);

        // will always show a dialog to user to choose an app
        Intent chooser = Intent.createChooser(upiPayIntent, "Pay With");

        // check if intent resolves
        if (null != chooser.resolveActivity(getPackageManager())) {
            // The chosen app's result returns to onActivityResult with request code 900.
            startActivityForResult(chooser, 900);
        } else {
            Toast.makeText(RequestActivity.this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the payee UPI id and name for the current user's user_id. A result other than "1", or
     * a Volley error, shows a toast and finishes the screen.
     */
    private void getUpiInfo() {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", Session.GetInstance(this).getUserDetail().getUser_id());

            if (Constants.CheckInternet(this)) {
                final Dialog dialog = DialogUtil.getDialog(this, "Please Wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-api.example/api/upi_api.php", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    if (response.getString("result").equals("1")) {
                                        upiId = response.getString("upi_id");
                                        upiName = response.getString("upi_name");
                                    } else {
                                        Toast.makeText(RequestActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RequestActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        finish();
                    }
                });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(jsonObjectRequest, "upi");
            } else DialogUtil.NoInternet(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a server-side payment order, then opens Checkout with it. Appending "00" turns a
     * whole rupee amount into paise: "250" becomes "25000", which is sent to the server and passed
     * on to startPayment.
     */
    private void getPaymentOrder() {
        String amt = payAmt.getText().toString() + "00";

        try {
            JSONObject params = new JSONObject();
            params.put("user_id", Session.GetInstance(this).getUserDetail().getUser_id());
            params.put("amount", amt);

            if (Constants.CheckInternet(this)) {
                final Dialog dialog = DialogUtil.getDialog(this, "Please Wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-api.example/api/razorpay_order_api.php", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    if (response.getString("result").equals("1")) {
                                        // The ids are stored before startPayment runs, because
                                        // startPayment puts orderId and refId into the Checkout
                                        // options and payRequest later reports them.
                                        refId = response.getString("ref_id");
                                        orderId = response.getString("order_id");

                                        startPayment(amt);
                                    } else {
                                        Toast.makeText(RequestActivity.this, "Error! Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RequestActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(jsonObjectRequest, "payment_order");
            } else DialogUtil.NoInternet(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens Razorpay Checkout for the order in orderId. The amount is in the units sent by
     * getPaymentOrder, for example "25000". The outcome arrives in onPaymentSuccess or
     * onPaymentError.
     */
    public void startPayment(String amount) {
        final Checkout co = new Checkout();

        co.setImage(R.mipmap.ic_launcher);

        // The launcher icon is compressed to JPEG at quality 100 and Base64-encoded for the image
        // option.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();

        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Multani App");
            options.put("description", "Reference No.: " + refId);
            options.put("order_id", orderId);
            options.put("image", encodedImage);
            options.put("currency", "INR");
            options.put("amount", amount);

            co.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        // Reports the payment with status SUCCESS, using the refId and orderId stored by
        // getPaymentOrder. The payment id string passed in is not sent.
        payRequest("SUCCESS");
    }

    @Override
    public void onPaymentError(int code, String response) {
        // Only a toast is shown; nothing is posted to the server for a failed Checkout payment.
        Toast.makeText(this, "Error while receiving payment!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports a finished payment. It is called from the UPI result with its Status text and from
     * Checkout success with SUCCESS. The amount posted is the typed value, not the "00"-suffixed
     * one.
     */
    private void payRequest(String status) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", Session.GetInstance(this).getUserDetail().getId());
            // getSelectedItem returns the label string, for example "Koumi Fund", and that label
            // is stored as the category.
            params.put("category", payCategory.getSelectedItem());
            params.put("amount", payAmt.getText().toString());
            params.put("ref_id", refId);
            params.put("order_id", orderId);
            params.put("payment_status", status);

            if (Constants.CheckInternet(this)) {
                final Dialog dialog = DialogUtil.getDialog(this, "Please Wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-api.example/api/payment_api.php", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    Toast.makeText(RequestActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();

                                    if (response.getString("result").equals("1")) {
                                        Intent intent = new Intent(RequestActivity.this, RequestListActivity.class);
                                        intent.putExtra("type", getIntent().getStringExtra("type"));
                                        finish();
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RequestActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(jsonObjectRequest, "payment");
            } else DialogUtil.NoInternet(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the Imdad request. user_id is empty unless other is true, and date is the yyyy-MM-dd
     * text set by the picker.
     */
    private void imdadRequest() {
        try {
            JSONObject params = new JSONObject();
            params.put("id", Session.GetInstance(this).getUserDetail().getId());
            params.put("other", isOther);
            params.put("user_id", imdadUserId.getText().toString());
            params.put("amount", imdadAmt.getText().toString());
            params.put("date", imdadDate.getText().toString());

            if (Constants.CheckInternet(this)) {
                final Dialog dialog = DialogUtil.getDialog(this, "Please Wait...");
                dialog.show();
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.community-api.example/api/imdad_api.php", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.dismiss();
                                try {
                                    Toast.makeText(RequestActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();

                                    // As with the other submits, the list screen reopens only for
                                    // result "1", and the server message is shown in every case.
                                    if (response.getString("result").equals("1")) {
                                        Intent intent = new Intent(RequestActivity.this, RequestListActivity.class);
                                        intent.putExtra("type", getIntent().getStringExtra("type"));
                                        finish();
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(RequestActivity.this, "Error on Call Request!", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(HttpRequestVolley.MY_TIMEOUT,
                        HttpRequestVolley.MY_DEFAULT_MAX_RETRIES, HttpRequestVolley.MY_DEFAULT_BACKOFF_MULT));
                HttpRequestVolley.getInstance(this).addToRequestQueue(jsonObjectRequest, "imdad");
            } else DialogUtil.NoInternet(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
