/*
 * Tests MainActivity as a logged-in member against the stub server, and holds static helpers that
 * FamilyTreeTest also imports. logIn goes through the real login screen and builds the
 * MainActivity it starts, while call and post talk to the stub API directly, both for setup and
 * for checking what the server stored. click, item and press run the main looper after acting so
 * posted work finishes; toast waits for a toast, checks it and clears it. The tests cover
 * dashboard tiles and badges, the profile and about tabs, a profile update with a cropped photo,
 * password change, logout, sharing, emergency messages and push id registration.
 */
package com.cyronor.communityapp;

import static com.cyronor.communityapp.StubServer.idleUntil;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.communityapp.fragment.AboutFragment;
import com.cyronor.communityapp.fragment.DashboardFragment;
import com.cyronor.communityapp.fragment.ProfileFragment;
import com.cyronor.communityapp.util.DatabaseHelper;
import com.cyronor.communityapp.util.Session;
import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity as a logged-in person uses it, against stubs/server.py. Helpers serve FamilyTreeTest too. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set by each test's logIn; started() reads the activities it launched.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /** Logs in on the login screen and opens the MainActivity it starts. */
    static MainActivity logIn(String userId, String password) throws Exception {
        // A stored session would make LoginActivity forward to MainActivity at once, so the
        // session is cleared first to bring up the login form.
        if (Session.GetInstance(RuntimeEnvironment.getApplication()).IsLogin()) {
            Session.GetInstance(RuntimeEnvironment.getApplication()).Logout();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.userid)).setText(userId);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signin).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the started activity, so MainActivity is built from the
        // captured intent.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Opens a URL under the stub server's base address. With a null body this is a GET; otherwise
     * the body is written, and HttpURLConnection sends it as a POST.
     */
    static InputStream call(String path, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("communityapp.server") + path).openConnection();
        if (body != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(body.toString().getBytes(UTF_8));
        }
        return http.getInputStream();
    }

    /** Posts to the stub server as the app does; body may use org.json's lenient syntax. */
    static JSONObject post(String api, String body) throws Exception {
        // The lenient text is parsed and written back out, so {user_id:CA1001, password:secret1}
        // goes out as strict JSON with quoted keys and strings. For api login the path becomes
        // /api/login_api.php.
        return new JSONObject(new String(call("/api/" + api + "_api.php", new JSONObject(body)).readAllBytes(), UTF_8));
    }

    /** A newly registered member (status 0) with password pw1. */
    static String newMember() throws Exception {
        // The mobile is 7 followed by the clock modulo 900000000 plus 100000000, a nine-digit
        // number. For example, a reading of 5 gives 7100000005.
        return post("register", "{first_name:Asha, father_name:Karim, gender:F, dob:'1992-04-05', sect:1, sub_sect:2,"
                + " state:1, district:2, house_type:Owned, mobile:'7" + (System.nanoTime() % 900000000L + 100000000L)
                + "', occupation:Service, blood_grp:'O +ve', password:pw1}").getString("user_id");
    }

    static void idle() {
        // Runs every task queued on the paused main looper, so posted UI work finishes before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets handlers that post work or show dialogs complete.
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The message of the dialog on top. */
    static String message() {
        // android.R.id.message is the framework id of an AlertDialog's message view.
        return text(dialog().getWindow().getDecorView(), android.R.id.message);
    }

    static void toast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // Clearing the toast stops a later check for the same text from passing on this one. The
        // emergency test expects "Request already sent for today!!" twice in a row.
        ShadowToast.reset();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog on top. */
    static void press(int which) {
        Dialog d = dialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        idle();
    }

    static void item(ListView list, int position) {
        // The row view is built fresh from the adapter, so the list need not be laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /** Opens the profile tab and its menu item. */
    static void profileItem(MainActivity main, int position) {
        click(main, R.id.profile_layout);
        // Menu positions depend on who is logged in. Position 2 opens family requests for CA1001
        // but the logout prompt for a new member.
        item(main.findViewById(R.id.profile_list), position);
    }

    static void push(JSONObject data) {
        // Builds a notification that carries only additional data and hands it straight to the
        // app's pushHandler, so no push service is needed.
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = data;
        ((CommunityApp) RuntimeEnvironment.getApplication()).pushHandler.notificationReceived(notification);
    }

    private Intent started() {
        // Consumes the intent, so each call returns the next activity that main started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void dashboardTilesOpenTheirScreensBadgesShowCountsAndClearOnReturn() throws Exception {
        // Two news pushes, one blog, one bnews and one other arrive before login. The badges then
        // read 2, 1 and 1, and the other type raises none of these three.
        for (String type : new String[]{"news", "news", "blog", "bnews", "other"}) {
            push(new JSONObject().put("type", type));
        }
        main = logIn("CA1001", "secret1");
        assertEquals("2", text(main, R.id.news_badge));
        assertEquals("1", text(main, R.id.blog_badge));
        assertEquals("1", text(main, R.id.bnews_badge));
        // Each row holds the tile id, the expected activity, the expected type extra and, for the
        // three badge tiles, the badge id. Rows with only two entries expect no type extra.
        Object[][] tiles = {{R.id.ittelah, AnnouncementActivity.class, null, R.id.news_badge},
                {R.id.daawat, BlogActivity.class, null, R.id.blog_badge},
                {R.id.advertisement, ClassifiedActivity.class, null, R.id.bnews_badge},
                {R.id.namaaz, NamaazActivity.class}, {R.id.tasbeeh, TasbeehActivity.class, "Explorer"},
                {R.id.family_tree, FamilyTreeActivity.class}, {R.id.forms, DocumentActivity.class, "documents"},
                {R.id.links, DocumentActivity.class, "schemes"}, {R.id.payment, RequestListActivity.class, "Payments"},
                {R.id.sulah, RequestListActivity.class, "Sulah"}, {R.id.caste, RequestListActivity.class, "Caste Certificate"},
                {R.id.imdad, RequestListActivity.class, "Imdad"}, {R.id.explorer, ExploreActivity.class, "Explorer"},
                {R.id.blood_grp, ExploreActivity.class, "Blood Group"}, {R.id.occupation, ExploreActivity.class, "Occupation Type"},
                {R.id.events, EventActivity.class}, {R.id.search, SearchActivity.class}};
        for (Object[] tile : tiles) {
            click(main, (int) tile[0]);
            Intent intent = started();
            assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
            // When a row has no third entry, the intent must carry no type extra.
            assertEquals(tile.length > 2 ? tile[2] : null, intent.getStringExtra("type"));
            if (tile.length > 3) {
                assertEquals(View.VISIBLE, main.findViewById((int) tile[3]).getVisibility());
                // Returning RESULT_OK from the tile's screen clears its badge.
                shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
                assertEquals(View.GONE, main.findViewById((int) tile[3]).getVisibility());
            }
        }

        click(main, R.id.more);
        // The more dialog lists 16 tiles in a RecyclerView.
        RecyclerView grid = dialog().findViewById(R.id.recyclerView);
        assertEquals(16, grid.getAdapter().getItemCount());
        // The RecyclerView creates no view holders until it is measured and laid out. 900 by 3000
        // pixels is enough for position 13 to be bound.
        grid.measure(0, 0);
        grid.layout(0, 0, 900, 3000);
        RecyclerView.ViewHolder card = grid.findViewHolderForAdapterPosition(13);
        assertEquals("Blood Group", text(card.itemView, R.id.title));
        card.itemView.performClick();
        Intent intent = started();
        assertEquals(ExploreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Blood Group", intent.getStringExtra("type"));
    }

    @Test
    public void statusZeroGetsTheDashboardWithoutSearchOrEmergency() throws Exception {
        // A new member has status 0, which means no search view at all and a hidden emergency
        // tile, while the other tiles still open their screens.
        main = logIn(newMember(), "pw1");
        assertNull(main.findViewById(R.id.search));
        assertEquals(View.GONE, main.findViewById(R.id.emergency_layout).getVisibility());
        click(main, R.id.tasbeeh);
        assertEquals(TasbeehActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void profileAndAboutTabsRecolourAndBackReturnsToDashboard() throws Exception {
        main = logIn("CA1001", "secret1");
        // The selected tab's label takes the accent colour, and the other labels are white.
        int white = main.getResources().getColor(android.R.color.white), accent = main.getResources().getColor(R.color.colorAccent);
        click(main, R.id.profile_layout);
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals("Imran Khan", text(main, R.id.name));
        assertEquals("CA1001", text(main, R.id.user_id));
        assertEquals(R.drawable.default_user, shadowOf(((ImageView) main.findViewById(R.id.profile_img)).getDrawable()).getCreatedFromResId());
        assertEquals(accent, ((TextView) main.findViewById(R.id.profile_txt)).getCurrentTextColor());
        assertEquals(white, ((TextView) main.findViewById(R.id.dashboard_txt)).getCurrentTextColor());
        click(main, R.id.about_layout);
        assertTrue(shown(main) instanceof AboutFragment);
        assertEquals(accent, ((TextView) main.findViewById(R.id.about_txt)).getCurrentTextColor());
        assertEquals(white, ((TextView) main.findViewById(R.id.profile_txt)).getCurrentTextColor());
        // Back from another tab returns to the dashboard and recolours its label; back on the
        // dashboard finishes the activity.
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof DashboardFragment);
        assertEquals(accent, ((TextView) main.findViewById(R.id.dashboard_txt)).getCurrentTextColor());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding: ImageView.setImageURI of the cropped file
    public void updatePersonalInfoWithGalleryPhotoThroughCrop() throws Exception {
        String userId = newMember();
        main = logIn(userId, "pw1");
        // Grants both storage permissions before the image flow below.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profileItem(main, 0);
        Spinner district = main.findViewById(R.id.district), subSect = main.findViewById(R.id.sub_sect);
        // District and sub-sect are filled in after their lists load, so the wait is for both to
        // leave position 0.
        idleUntil(() -> district.getSelectedItemPosition() > 0 && subSect.getSelectedItemPosition() > 0);
        assertEquals("Asha", text(main, R.id.first_name));
        assertEquals("Karim", text(main, R.id.father_name));
        // The registered values show as names: gender F as Female, sect 1 as Qureshi, sub_sect 2
        // as Siddiqui and district 2 as Lucknow.
        assertEquals("Female", ((Spinner) main.findViewById(R.id.gender)).getSelectedItem());
        assertEquals("Qureshi", ((Spinner) main.findViewById(R.id.sect)).getSelectedItem());
        assertEquals("Siddiqui", subSect.getSelectedItem());
        assertEquals("Lucknow", district.getSelectedItem());
        assertEquals("Owned", ((Spinner) main.findViewById(R.id.house_type)).getSelectedItem());
        click(main, R.id.update);
        // The first update fails on the empty mother's name. After all fields are filled, it fails
        // again until a profile image is chosen.
        toast("Enter Mother's Name!");

        type(main, R.id.first_name, "Ashima");
        type(main, R.id.mother_name, "Rehana");
        type(main, R.id.last_name, "Siddiqui");
        type(main, R.id.address, "12 Main Road");
        type(main, R.id.city, "Lucknow");
        type(main, R.id.aadhar, "123412341234");
        type(main, R.id.police_station, "Aminabad");
        ((Spinner) main.findViewById(R.id.qualification)).setSelection(4);
        ((Spinner) main.findViewById(R.id.marital_status)).setSelection(2);
        // Clicking pan_card marks the PAN card document, which the server later stores as
        // documents PAN Card.
        main.findViewById(R.id.pan_card).performClick();
        click(main, R.id.update);
        toast("Select profile image!");

        // With DCIM/Camera present as a plain file, choosing option 0, the camera, ends in the
        // "Unable to open camera!" toast.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        new File(dcim, "Camera").createNewFile();
        click(main, R.id.profile_img_btn);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        toast("Unable to open camera!");
        click(main, R.id.profile_img_btn);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        // Option 1 is the gallery. After the cancelled result, the pick is made again.
        shadowOf(main).receiveResult(started(), Activity.RESULT_CANCELED, null);
        click(main, R.id.profile_img_btn);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = started();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked image starts CropImageActivity on that uri, with an output uri for the cropped
        // file.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = started();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the crop step: it writes the bytes decoded from the Base64 text into the
        // output file, then returns RESULT_OK with that uri.
        try (FileOutputStream png = new FileOutputStream(new File(out.getPath()))) {
            png.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0));
        }
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        ImageView photo = main.findViewById(R.id.profile_img);
        // The photo now comes from the file rather than from the default drawable.
        assertNotEquals(R.drawable.default_user, shadowOf(photo.getDrawable()).getCreatedFromResId());

        click(main, R.id.update);
        toast("Profile updated successfully");
        assertTrue(shown(main) instanceof ProfileFragment);
        // After the update, the header joins the first and last name, giving Ashima Siddiqui.
        assertEquals("Ashima Siddiqui", text(main, R.id.name));
        photo = main.findViewById(R.id.profile_img);
        assertNotEquals(R.drawable.default_user, shadowOf(photo.getDrawable()).getCreatedFromResId());
        com.cyronor.communityapp.model.User user = Session.GetInstance(main).getUserDetail();
        assertEquals("Rehana", user.getMother_name());
        assertTrue(user.getPan_card());
        // The stored record maps qualification position 4 to Under Graduate and marital status
        // position 2 to Married.
        JSONObject stored = post("login", "{user_id:" + userId + ", password:pw1}").getJSONArray("data").getJSONObject(0);
        assertEquals("Ashima", stored.getString("first_name"));
        assertEquals("Under Graduate", stored.getString("qualification"));
        assertEquals("Married", stored.getString("marital_status"));
        assertEquals("PAN Card", stored.getString("documents"));
        byte[] served = call("/uploads/user/" + stored.getString("profile_img"), null).readAllBytes();
        // The session keeps the image as Base64, and the file the server serves under uploads/user
        // holds the same bytes.
        assertTrue(Arrays.equals(Base64.decode(user.getProfile_img(), 0), served));
    }

    @Test
    public void changePasswordChecksThenTheNewOneLogsIn() throws Exception {
        String userId = newMember();
        main = logIn(userId, "pw1");
        profileItem(main, 1);
        type(main, R.id.old_password, "pw1");
        type(main, R.id.password, "pw2");
        type(main, R.id.confirm_pass, "pw3");
        click(main, R.id.update);
        // A mismatched confirmation shows as an error on the cpass input layout rather than as a
        // toast.
        assertEquals("Password does not match!", ((TextInputLayout) main.findViewById(R.id.cpass)).getError());
        type(main, R.id.old_password, "wrong");
        type(main, R.id.confirm_pass, "pw2");
        click(main, R.id.update);
        // With matching new passwords, a wrong old password is refused by toast.
        toast("Old password is wrong!");
        type(main, R.id.old_password, "pw1");
        click(main, R.id.update);
        toast("Password changed successfully");
        assertTrue(shown(main) instanceof ProfileFragment);
        // The new password pw2 logs the member in through the same login helper.
        assertEquals(userId, Session.GetInstance(logIn(userId, "pw2")).getUserDetail().getUser_id());
    }

    @Test
    public void logoutFromMenuAndFromProfileClearsSessionAndDatabase() throws Exception {
        main = logIn("CA1001", "secret1");
        // An emergency row is stored first, so the logout can be seen to clear the database.
        DatabaseHelper.getHelper(main).insertEmergency("A", "1", "m", "2999-01-01");
        // The options-menu logout asks for confirmation. Confirming clears the session and the
        // emergency table and finishes the activity.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals("Sure to logout?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(!Session.GetInstance(main).IsLogin());
        assertEquals(0, DatabaseHelper.getHelper(main).getEmergency().getCount());
        assertTrue(main.isFinishing());

        main = logIn(newMember(), "pw1");
        profileItem(main, 2);
        // For a new member, profile position 2 is logout. The negative button keeps both the
        // session and the screen, and the positive one ends both.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Session.GetInstance(main).IsLogin() && !main.isFinishing());
        item(main.findViewById(R.id.profile_list), 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(!Session.GetInstance(main).IsLogin() && main.isFinishing());
    }

    @Test
    public void shareOffersTheAppInAChooser() throws Exception {
        main = logIn("CA1001", "secret1");
        click(main, R.id.share_layout);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, a text/plain one carrying the app name and
        // its store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Community App:\nhttps://play.google.com/store/apps/details?id=com.cyronor.communityapp",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emergencyIsSentOnceADayAndReceivedOnesAreListed() throws Exception {
        main = logIn("CA1001", "secret1");
        // The first attempt runs inside StubServer.failAfter and must end in the call-request
        // error toast.
        StubServer.failAfter(() -> {
            click(main, R.id.emergency_layout);
            press(DialogInterface.BUTTON_POSITIVE);
        });
        toast("Error on Call Request!");
        click(main, R.id.emergency_layout);
        assertEquals("Send Emergency Message?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // The success toast continues after its fixed prefix, so only the prefix is checked.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Emergency message sent to "));
        ShadowToast.reset();
        JSONObject sent = null;
        // Scans the stub's log for PUSH lines addressed to CA1050. substring(5) drops the five
        // characters "PUSH ", and the last match wins.
        for (String line : StubServer.lines()) {
            if (line.startsWith("PUSH ") && line.contains("\"to\": \"CA1050\"")) {
                sent = new JSONObject(line.substring(5)).getJSONObject("data");
            }
        }
        assertEquals("Imran Khan", sent.getString("name"));
        // A second emergency on the same day is refused by toast. After the session's stored date
        // is cleared, the same refusal still comes once the dialog is confirmed.
        click(main, R.id.emergency_layout);
        toast("Request already sent for today!!");
        Session.GetInstance(main).setEmergencyDate("");
        click(main, R.id.emergency_layout);
        press(DialogInterface.BUTTON_POSITIVE);
        toast("Request already sent for today!!");

        // The captured push data is delivered back as an incoming emergency. A fresh MainActivity
        // then announces it in a dialog whose positive button opens EmergencyActivity.
        push(sent);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("New Emergencies", message());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent intent = started();
        assertEquals(EmergencyActivity.class.getName(), intent.getComponent().getClassName());
        EmergencyActivity list = Robolectric.buildActivity(EmergencyActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.emergency_list);
        // The list holds one row, built from that push's name, mobile and message.
        assertEquals(1, rows.getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Imran Khan", text(row, R.id.name));
        assertEquals("9000000001", text(row, R.id.mobile));
        assertEquals(sent.getString("message"), text(row, R.id.message));
    }

    @Test
    public void pushIdThatOneSignalReportsGoesToServerAndSession() throws Exception {
        main = logIn("CA1001", "secret1");
        // No push id is stored right after login.
        assertEquals("", Session.GetInstance(main).getGCM());
        // No push service here: set the id and token on OneSignal's own subscription state, which
        // raises its subscription-changed event to the observer MainActivity added.
        Method current = OneSignal.class.getDeclaredMethod("getCurrentSubscriptionState", Context.class);
        current.setAccessible(true);
        Object state = current.invoke(null, main.getApplication());
        for (String[] set : new String[][]{{"setPushToken", "token-7"}, {"setUserId", "os-user-7"}}) {
            Method method = state.getClass().getDeclaredMethod(set[0], String.class);
            method.setAccessible(true);
            method.invoke(state, set[1]);
        }
        idleUntil(() -> Session.GetInstance(main).getGCM().length() > 0);
        // The session ends up with the OneSignal user id, not the push token.
        assertEquals("os-user-7", Session.GetInstance(main).getGCM());
    }
}
