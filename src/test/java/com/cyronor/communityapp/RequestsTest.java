/*
 * Robolectric tests that drive the request list and request form screens against the stub HTTP
 * server, with a user seeded into the Session singleton. The helpers open a list or form from an
 * intent and idle the main looper until no progress dialog remains, so Volley answers have been
 * applied before any assertion. Each test walks through the form's validation toasts, then
 * submits. It then builds the list activity that the form started and reads its rows through the
 * adapter. Toasts and dialogs are read through the shadows' "latest" accessors, so every check
 * sees only the newest one.
 */
package com.cyronor.communityapp;

import static com.cyronor.communityapp.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyronor.communityapp.model.User;
import com.cyronor.communityapp.util.Session;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * Application context used to build intents, reach the Session and network services, and
     * resolve string resources such as the rupee sign.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Only the first call in the JVM launches the server, because start returns once the
        // server property is set, so all tests share one server and whatever it has stored.
        StubServer.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Seeds the Session the screens read; only id 1 gets status 1, so logIn(2, "CA1002") stores
     * status 0.
     */
    private void logIn(int id, String userId) {
        User user = new User();
        user.setId(id);
        user.setUser_id(userId);
        Session.GetInstance(ctx).setUserDetail(user);
        Session.GetInstance(ctx).setStatus(id == 1 ? 1 : 0);
    }

    /**
     * True while a non-alert dialog such as a progress dialog is showing; AlertDialogs are
     * excluded so a confirmation dialog never counts as loading, and no dialog at all counts as
     * not waiting.
     */
    private static boolean waiting() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof AlertDialog);
    }

    /** The list as a dashboard tile opens it, once its rows are loaded. */
    private RequestListActivity list(String type) throws Exception {
        return list(new Intent(ctx, RequestListActivity.class).putExtra("type", type));
    }

    private RequestListActivity list(Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume, which sends the list
        // request; idling until the dialog closes waits for the rows, for 10 s at most.
        RequestListActivity a = Robolectric.buildActivity(RequestListActivity.class, intent).setup().get();
        idleUntil(() -> !waiting());
        return a;
    }

    private View row(Activity a, int position) {
        ListView lv = a.findViewById(R.id.request_list);
        // Passing a null convertView inflates a fresh row; the Imdad test instead passes an
        // earlier row to check that recycling resets it.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void toast(String text) throws Exception {
        // Waits until the newest toast matches, then asserts, so a toast that never comes fails
        // with whatever toast was last shown.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The form the list's new-request button opens (the list finishes). */
    private RequestActivity form(String type) throws Exception {
        RequestListActivity l = list(type);
        l.findViewById(R.id.new_request).performClick();
        assertTrue(l.isFinishing());
        // Robolectric only records started activities, so the form is built by hand from the
        // recorded intent.
        Intent next = shadowOf(l).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), next.getComponent().getClassName());
        RequestActivity a = Robolectric.buildActivity(RequestActivity.class, next).setup().get();
        idleUntil(() -> !waiting());
        return a;
    }

    /** Submits the form and opens the fresh list RequestActivity starts after the server's answer. */
    private RequestListActivity submit(RequestActivity a, int button, String message) throws Exception {
        a.findViewById(button).performClick();
        toast(message);
        // The form finishes only after the server answers, so waiting for isFinishing also ensures
        // the next list intent has been recorded.
        idleUntil(a::isFinishing);
        return list(shadowOf(a).getNextStartedActivity());
    }

    private static String date(String pattern, int days) {
        // Uses the local clock and default locale, like the screens, so date("yyyy-MM-dd", 5) is
        // the form text for five days ahead.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void sulahRequestIsStoredAndListedInProgress() throws Exception {
        logIn(1, "CA1001");
        RequestActivity a = form("Sulah");
        assertEquals(View.VISIBLE, a.findViewById(R.id.sulah_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.zakaat_layout).getVisibility());
        a.findViewById(R.id.sulah_btn).performClick();
        // With every field empty, the first message shown is the one for the duration field.
        toast("Enter Duration of Dispute");
        type(a, R.id.sulah_name, "Rashid Qadri");
        type(a, R.id.sulah_mob, "9111111111");
        type(a, R.id.sulah_reason, "Land boundary");
        type(a, R.id.witness_name, "Yusuf");
        type(a, R.id.witness_mob, "9222222222");
        type(a, R.id.sulah_month, "3");
        ((Spinner) a.findViewById(R.id.police)).setSelection(1);
        // Spinner selection is delivered through the looper, so the police station field only
        // appears after idling.
        idleUntil(() -> a.findViewById(R.id.police_station).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.sulah_btn).performClick();
        toast("Enter Police Station");
        type(a, R.id.police_station, "Kotwali");

        RequestListActivity l = submit(a, R.id.sulah_btn, "Sulah request submitted successfully");
        assertEquals("Sulah", l.getIntent().getStringExtra("type"));
        View row = row(l, 0);
        assertEquals("Rashid Qadri", text(row, R.id.name));
        assertEquals("Land boundary", text(row, R.id.reason));
        assertEquals("In Progress", text(row, R.id.status));
        // The list shows the server's stored date reformatted as dd-MMM yyyy; today's date is
        // expected because the request was just stored.
        assertEquals(date("dd-MMM yyyy", 0), text(row, R.id.date));
    }

    @Test
    public void imdadForSelfAndForAnotherMember() throws Exception {
        logIn(1, "CA1001");
        RequestActivity a = form("Imdad");
        a.findViewById(R.id.imdad_btn).performClick();
        toast("Select Date");
        a.findViewById(R.id.imdad_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A past date such as 1 January 2020 is rejected by the positive button with a toast, and
        // the field stays empty.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Invalid Date!!");
        a.findViewById(R.id.imdad_date).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView when = a.findViewById(R.id.imdad_date);
        idleUntil(() -> when.length() > 0);
        assertEquals(date("yyyy-MM-dd", 0), when.getText().toString());
        type(a, R.id.imdad_amt, "1500");
        submit(a, R.id.imdad_btn, "Imdad request submitted successfully");

        RequestActivity b = form("Imdad");
        // Choosing another member reveals the user id field, which must be filled and must match a
        // member the server knows.
        b.findViewById(R.id.other).performClick();
        assertEquals(View.VISIBLE, b.findViewById(R.id.imdad_user_id).getVisibility());
        type(b, R.id.imdad_amt, "700");
        type(b, R.id.imdad_date, date("yyyy-MM-dd", 5));
        b.findViewById(R.id.imdad_btn).performClick();
        toast("Enter User Id of Person");
        type(b, R.id.imdad_user_id, "CA9999");
        b.findViewById(R.id.imdad_btn).performClick();
        // CA9999 is unknown to the server, so this message comes after a lookup round trip rather
        // than from a local check.
        toast("No member found with this User Id!");
        type(b, R.id.imdad_user_id, "CA1002");

        RequestListActivity l = submit(b, R.id.imdad_btn, "Imdad request submitted successfully");
        // The request for another member was submitted last and is read from row 0, with the self
        // request below it in row 1.
        View other = row(l, 0), self = row(l, 1);
        assertEquals(ctx.getString(R.string.rupee) + "700", text(other, R.id.amount));
        assertEquals("Requested For: Sana Ansari (CA1002)", text(other, R.id.req_for));
        assertEquals("In Progress", text(other, R.id.status));
        assertEquals(date("dd-MMM yyyy", 5), text(other, R.id.date));
        assertEquals(ctx.getString(R.string.rupee) + "1500", text(self, R.id.amount));
        assertEquals(View.GONE, self.findViewById(R.id.req_for).getVisibility());
        ListView rows = l.findViewById(R.id.request_list);
        // Recycling the other-member row, which shows req_for, for the self row must hide req_for
        // again.
        assertEquals(View.GONE, rows.getAdapter().getView(1, other, rows).findViewById(R.id.req_for).getVisibility());
        assertEquals(date("dd-MMM yyyy", 0), text(self, R.id.date));
    }

    @Test
    public void paymentThroughUpiIsPostedAndListed() throws Exception {
        logIn(1, "CA1001");
        RequestActivity a = form("Payments");
        assertEquals(View.VISIBLE, a.findViewById(R.id.zakaat_layout).getVisibility());
        TextInputLayout amt = a.findViewById(R.id.amt);
        a.findViewById(R.id.pay).performClick();
        // Amount errors appear on the TextInputLayout rather than as toasts: an empty amount is
        // required and 0 is invalid.
        assertEquals("Amount Required!!", amt.getError().toString());
        type(a, R.id.amount, "0");
        a.findViewById(R.id.pay).performClick();
        assertEquals("Invalid Amount!!", amt.getError().toString());
        ((Spinner) a.findViewById(R.id.zakaat_cat)).setSelection(1);
        type(a, R.id.amount, "250");
        a.findViewById(R.id.pay).performClick();
        // Without any activity able to resolve the chooser intent, the form shows this toast and
        // starts nothing.
        toast("No UPI app found, please install one to continue");

        // On a phone the system chooser resolves; the UPI app picked in it answers with an activity result.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        a.findViewById(R.id.pay).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The chooser wraps the UPI intent in EXTRA_INTENT, and the form uses request code 900 for
        // the result.
        assertEquals(900, started.requestCode);
        Uri upi = ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("communityfund@upi", upi.getQueryParameter("pa"));
        assertEquals("250", upi.getQueryParameter("am"));
        assertEquals("Koumi Fund", upi.getQueryParameter("tn"));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        // A result whose intent has no response extras must not save the payment or finish the
        // form.
        assertTrue(!a.isFinishing());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("response", "txnId=UPI123&responseCode=00&Status=SUCCESS&txnRef=REF77")
                .putExtra("Status", "SUCCESS").putExtra("txnId", "UPI123").putExtra("txnRef", "REF77"));
        toast("Payment saved successfully");
        idleUntil(a::isFinishing);

        View row = row(list(shadowOf(a).getNextStartedActivity()), 0);
        // The category chosen at spinner position 1 is both the UPI note (tn) and the row's
        // category text.
        assertEquals("Koumi Fund", text(row, R.id.category));
        assertEquals(ctx.getString(R.string.rupee) + "250", text(row, R.id.amount));
        assertTrue(text(row, R.id.date).startsWith("Paid On: " + date("dd MMM yyyy", 0)));
    }

    @Test
    public void casteCertificateRequestAppearsInItsList() throws Exception {
        logIn(2, "CA1002");
        RequestListActivity l = list("Caste Certificate");
        // User 2 has no caste certificate requests at this point, so the empty view shows.
        assertEquals(View.VISIBLE, l.findViewById(R.id.empty).getVisibility());
        l.findViewById(R.id.new_request).performClick();
        // For this type, the new-request button opens a confirmation dialog instead of starting
        // the form.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Caste Certificate", text(d.getWindow().getDecorView(), R.id.alertTitle));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("Caste Certificate request submitted successfully");
        // Submission reloads the list in place rather than starting a new activity, so the test
        // waits for the adapter count to reach 1.
        idleUntil(() -> ((ListView) l.findViewById(R.id.request_list)).getCount() == 1);
        assertEquals(View.GONE, l.findViewById(R.id.empty).getVisibility());
        assertEquals("In Progress", text(row(l, 0), R.id.status));
        assertEquals("Requested On: " + date("dd MMM yyyy", 0), text(row(l, 0), R.id.date));
    }

    @Test
    public void listOfflineOffersRetry() throws Exception {
        logIn(2, "CA1002");
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the list skip the request and show a snackbar with a retry
        // action.
        shadowOf(cm).setActiveNetworkInfo(null);
        RequestListActivity l = list("Sulah");
        View bar = l.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No Internet Connection.", ((TextView) bar).getText().toString());
        // The network must be restored before the retry, because the retry checks connectivity
        // again before loading.
        shadowOf(cm).setActiveNetworkInfo(online);
        l.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // User 2 has no Sulah requests, so a successful reload shows the empty view.
        idleUntil(() -> l.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, l.findViewById(R.id.empty).getVisibility());
    }
}
