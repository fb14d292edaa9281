/*
 * Robolectric tests drive the announcement, classified, blog, document and member-search screens
 * against StubServer, which is started before each test. setUp stores a signed-in user in the
 * shared session. fromTile opens a list screen the way the dashboard does and keeps it in the
 * activity field, which list() reads, so list() must come after fromTile. text() and noon() read
 * rendered row labels, and toast() waits for a toast. Tests check row content, date labels,
 * cleared unread counters, back navigation, downloads, external links, and the offline and
 * server-error paths.
 */
package com.cyronor.communityapp;

import static com.cyronor.communityapp.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.communityapp.adapter.AnnouncementAdapter;
import com.cyronor.communityapp.adapter.BlogAdapter;
import com.cyronor.communityapp.adapter.ClassifiedAdapter;

import com.cyronor.communityapp.fragment.BlogDetailsFragment;
import com.cyronor.communityapp.fragment.BlogFragment;
import com.cyronor.communityapp.model.User;
import com.cyronor.communityapp.util.Session;
import com.cyronor.communityapp.util.SessionManagerPref;

import java.util.ArrayList;
import java.util.function.Function;

import org.json.JSONObject;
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
public class ContentTest {
    /**
     * Screen opened by the latest fromTile call; list() looks up its RecyclerView here, so it is
     * null until a test calls fromTile.
     */
    private Activity activity;
    private SessionManagerPref session;

    /**
     * Each test starts from user 1 (CA1001) with status 1 and a push id in the session singleton,
     * after the server is started.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        session = Session.GetInstance(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setId(1);
        user.setUser_id("CA1001");
        user.setFirst_name("Imran");
        session.setUserDetail(user);
        session.setStatus(1);
        session.setGCM("push-id");
    }

    /** Taps the dashboard tile in MainActivity and opens what it starts. */
    private <T extends Activity> T fromTile(int tile, Class<T> type, int requestCode) {
        // Only create() is run on MainActivity, because the test needs optionClick, not a visible
        // dashboard.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // optionClick receives a plain View that carries only the tile id, so the screen it starts
        // can depend only on that id.
        View view = new View(main);
        view.setId(tile);
        main.optionClick(view);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Announcements use request code 10, blog 20 and classifieds 30; forms and links expect
        // -1, the code Robolectric records for an activity started without asking for a result.
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The started intent is reused so that any extras MainActivity put on it reach the opened
        // screen; setup() runs it through create, start and resume.
        T opened = Robolectric.buildActivity(type, started.intent).setup().get();
        activity = opened;
        return opened;
    }

    private RecyclerView list() throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rows appear only after the list's data has loaded, so this waits until at least one
        // child is laid out.
        idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    private String text(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so callers
        // only pass positions already on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** The date label that adapter, made for list, gives a post of 12:30 on 5 Jan 2026. */
    private static String noon(RecyclerView list, Function<ArrayList<JSONObject>, RecyclerView.Adapter> adapter) throws Exception {
        // The single post has a fixed timestamp far from today, so the adapter must use its
        // older-than-yesterday format rather than Today or Yesterday.
        ArrayList<JSONObject> posts = new ArrayList<>();
        posts.add(new JSONObject().put("title", "t").put("content", "c").put("img_path", "").put("date", "2026-01-05 12:30:00"));
        RecyclerView.Adapter made = adapter.apply(posts);
        // Creating and binding the holder directly, with the list only as parent, tests the date
        // formatting without any server data or layout pass.
        RecyclerView.ViewHolder holder = made.onCreateViewHolder(list, 0);
        made.onBindViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.date_time)).getText().toString();
    }

    private void toast(String text) throws Exception {
        // Waits for the latest toast to match, then asserts it so that a mismatch reports both
        // strings.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsListsRowsByDayAndClearsCount() throws Exception {
        // The unread counter is set before opening so that the final assertion shows that loading
        // the list resets it to 0.
        session.setNewsCount(true);
        fromTile(R.id.ittelah, AnnouncementActivity.class, 10);
        RecyclerView list = list();
        // The server returns three announcements: one from today, one from yesterday and one
        // older.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Eid Milan", text(list, 0, R.id.title));
        assertEquals("Eid Milan gathering at the community hall after Asr.", text(list, 0, R.id.message));
        assertEquals("Today", text(list, 0, R.id.date_time));
        assertEquals("Yesterday", text(list, 1, R.id.date_time));
        // Rows older than yesterday use a three-letter month, two-digit day, hh:mm and an AM/PM
        // marker.
        assertTrue(text(list, 2, R.id.date_time).matches("[A-Z][a-z]{2} \\d{2} \\d{2}:\\d{2} [AP]M"));
        assertEquals("Jan 05 12:30 PM", noon(list, posts -> new AnnouncementAdapter(activity, posts)));
        // The loading dialog must be dismissed once the rows are shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, session.getNewsCount());
    }

    @Test
    public void classifiedsListRowsAndClearCount() throws Exception {
        session.setBnewsCount(true);
        fromTile(R.id.advertisement, ClassifiedActivity.class, 30);
        RecyclerView list = list();
        assertEquals("Shop for rent near the main market. Call 9000000001.", text(list, 0, R.id.message));
        assertEquals("Today", text(list, 0, R.id.date_time));
        assertEquals("Yesterday", text(list, 1, R.id.date_time));
        // getChildAt(0) is the first laid-out row, which is adapter position 0 while the list is
        // not scrolled; its image view is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.bnews_img).getVisibility());
        assertEquals("Jan 05 12:30 PM", noon(list, posts -> new ClassifiedAdapter(activity, posts)));
        assertEquals(0, session.getBnewsCount());
    }

    @Test
    public void blogOpensDetailsAndBackReturnsToSameList() throws Exception {
        session.setBlogCount(true);
        BlogActivity blog = fromTile(R.id.daawat, BlogActivity.class, 20);
        // The list fragment is captured before navigating so that back navigation can be checked
        // to restore this same instance.
        Fragment shown = blog.getSupportFragmentManager().findFragmentById(R.id.blog_frame);
        RecyclerView list = list();
        assertEquals("Walima Invitation", text(list, 0, R.id.title));
        assertEquals("Jan 05 12:30 PM", noon(list, posts -> new BlogAdapter((BlogFragment) shown, posts)));
        assertEquals(0, session.getBlogCount());

        // Tapping row 1 replaces the blog frame's content with BlogDetailsFragment; its title and
        // content views are then found through the activity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> blog.getSupportFragmentManager().findFragmentById(R.id.blog_frame) instanceof BlogDetailsFragment);
        assertEquals("Aqeeqah Dawat", ((TextView) blog.findViewById(R.id.title)).getText().toString());
        assertEquals("Aqeeqah dawat at our home after Maghrib on Saturday.", ((TextView) blog.findViewById(R.id.content)).getText().toString());

        // The first back press pops the details, so the list returns with all three rows and the
        // activity keeps running; only the second back press finishes it.
        blog.onBackPressed();
        idleUntil(() -> blog.getSupportFragmentManager().findFragmentById(R.id.blog_frame) == shown);
        assertTrue(shown instanceof BlogFragment);
        assertEquals(3, list().getAdapter().getItemCount());
        assertFalse(blog.isFinishing());
        blog.onBackPressed();
        assertTrue(blog.isFinishing());
        StubServer.failAfter(() -> Robolectric.buildActivity(BlogActivity.class).setup().destroy());
    }

    @Test
    public void formDownloadIsQueued() throws Exception {
        DocumentActivity docs = fromTile(R.id.forms, DocumentActivity.class, -1);
        assertEquals("Download Forms", docs.getSupportActionBar().getTitle());
        RecyclerView list = list();
        assertEquals("Membership Form", text(list, 0, R.id.title));
        assertEquals("Form to apply for membership", text(list, 0, R.id.description));
        assertEquals("Download", text(list, 0, R.id.action));
        // Tapping Download enqueues a DownloadManager request; the shadow's first request carries
        // the document URL, and a Downloading... toast follows.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        DownloadManager manager = (DownloadManager) docs.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://www.community.example/uploads/document/membership_form.pdf",
                shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action).performClick();
        // The system's completion broadcast is sent by hand, and the completion toast and
        // unregistered receivers are then checked.
        docs.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idleUntil(() -> "Document downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // No receiver may remain registered on the application once the completion toast is shown.
        assertTrue(shadowOf(docs.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void linkOpensViewer() throws Exception {
        DocumentActivity docs = fromTile(R.id.links, DocumentActivity.class, -1);
        assertEquals("Important Links", docs.getSupportActionBar().getTitle());
        RecyclerView list = list();
        assertEquals("Housing Scheme", text(list, 0, R.id.title));
        assertEquals("View", text(list, 0, R.id.action));
        // On a link row the action reads View and starts an ACTION_VIEW intent whose data is the
        // link.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        Intent viewer = shadowOf(docs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://www.housing.example/apply", viewer.getDataString());
    }

    @Test
    public void searchListsMembersWithMobileAndEmail() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView field = search.findViewById(R.id.search_text);
        ListView users = search.findViewById(R.id.user_list);
        // Two characters are rejected before any search with the minimum-length toast; three
        // characters that match no one give No member found!.
        field.setText("ab");
        search.findViewById(R.id.search).performClick();
        toast("Please enter minimum 3 characters!");
        field.setText("zzz");
        search.findViewById(R.id.search).performClick();
        toast("No member found!");

        // A search by member id returns a member with both mobile and email shown.
        field.setText("CA1002");
        search.findViewById(R.id.search).performClick();
        idleUntil(() -> users.getAdapter().getCount() > 0);
        View row = users.getAdapter().getView(0, null, users);
        assertEquals("Sana Ansari", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("9000000002", ((TextView) row.findViewById(R.id.mobile)).getText().toString());
        assertEquals("sana.ansari@mail.example", ((TextView) row.findViewById(R.id.email)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.email).getVisibility());

        field.setText("Zoya");
        search.findViewById(R.id.search).performClick();
        idleUntil(() -> users.getAdapter().getCount() > 0);
        // The earlier row is passed back as convertView, so the adapter's reuse path must set
        // email visibility every time: the recycled view had it VISIBLE, and this result must hide
        // it.
        View reused = users.getAdapter().getView(0, row, users);
        assertEquals("Zoya Khan", ((TextView) reused.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, reused.findViewById(R.id.email).getVisibility());
    }

    @Test
    public void listOfflineRetriesAndServerErrorToasts() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen shows a Snackbar instead of loading; the original
        // NetworkInfo is kept so it can be restored before Retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        fromTile(R.id.ittelah, AnnouncementActivity.class, 10);
        idleUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("No Internet Connection.", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.findViewById(R.id.snackbar_action).performClick();
        // After Retry the three announcements load normally.
        assertEquals(3, list().getAdapter().getItemCount());

        String server = System.getProperty("communityapp.server");
        // Nothing is expected to listen on port 1 of the loopback address, so the classified
        // request fails; the finally block restores the address for later tests.
        System.setProperty("communityapp.server", "http://127.0.0.1:1");
        try {
            fromTile(R.id.advertisement, ClassifiedActivity.class, 30);
            toast("Error on Call Request!");
            // The failed request must toast the error and still dismiss the loading dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("communityapp.server", server);
        }
    }
}
