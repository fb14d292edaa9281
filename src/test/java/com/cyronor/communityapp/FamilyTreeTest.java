/*
 * Checks the family tree feature end to end against the stub server, reusing MainScreenTest's
 * static helpers for login, clicks, dialogs and raw API calls. One test follows the dashboard tile
 * to FamilyTreeActivity and the HTML page it loads. The other sends relation requests from
 * CA1001's profile and has a freshly registered member send another through the API. It then logs
 * in as CA1050 to accept one request and reject the other. The page helper reads the served tree
 * directly, so the final checks see the relations the server recorded.
 */
package com.cyronor.communityapp;

import static com.cyronor.communityapp.MainScreenTest.call;
import static com.cyronor.communityapp.MainScreenTest.click;
import static com.cyronor.communityapp.MainScreenTest.dialog;
import static com.cyronor.communityapp.MainScreenTest.item;
import static com.cyronor.communityapp.MainScreenTest.logIn;
import static com.cyronor.communityapp.MainScreenTest.newMember;
import static com.cyronor.communityapp.MainScreenTest.post;
import static com.cyronor.communityapp.MainScreenTest.press;
import static com.cyronor.communityapp.MainScreenTest.profileItem;
import static com.cyronor.communityapp.MainScreenTest.text;
import static com.cyronor.communityapp.MainScreenTest.toast;
import static com.cyronor.communityapp.MainScreenTest.type;
import static com.cyronor.communityapp.StubServer.idleUntil;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Family tree page, requests sent from the profile and answered by the other member. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTreeTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /**
     * Fetches the tree page for a numeric member id with a plain GET, since call sends no body
     * when given null.
     */
    private static String page(int id) throws Exception {
        return new String(call("/family_tree.php?user_id=" + id, null).readAllBytes(), UTF_8);
    }

    /**
     * Logs in through the login API and returns the numeric id of data[0], the form the tree page
     * and family_request take. For example, CA1001 maps to 1.
     */
    private static int id(String userId, String password) throws Exception {
        return post("login", "{user_id:" + userId + ", password:" + password + "}").getJSONArray("data").getJSONObject(0).getInt("id");
    }

    @Test
    public void familyTreeTileOpensTheMembersPage() throws Exception {
        MainActivity main = logIn("CA1001", "secret1");
        click(main, R.id.family_tree);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent the tile started is handed to a new FamilyTreeActivity, because Robolectric
        // does not launch started activities by itself.
        FamilyTreeActivity tree = Robolectric.buildActivity(FamilyTreeActivity.class, intent).setup().get();
        assertEquals("https://www.community-server.example/family_tree.php?user_id=1",
                shadowOf((WebView) tree.findViewById(R.id.webView1)).getLastLoadedUrl());
        // The WebView must refuse mixed http content on the page it loads.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) tree.findViewById(R.id.webView1)).getSettings().getMixedContentMode());
        assertTrue(page(1).contains("Imran Khan (CA1001)"));
    }

    /** Searches on the request screen, opens the first member found and asks them to be relation. */
    private static void request(MainActivity main, String search, int relation) throws Exception {
        type(main, R.id.search_text, search);
        click(main, R.id.search);
        ListView users = main.findViewById(R.id.user_list);
        // Waits for the result list to be shown and non-empty before picking its first row.
        idleUntil(() -> users.getVisibility() == View.VISIBLE && users.getCount() > 0);
        item(users, 0);
        assertEquals("Zoya Khan", text(dialog().getWindow().getDecorView(), R.id.name));
        // The request button opens a list of relations. Clicking position relation picks one, and
        // the positive button sends it.
        dialog().findViewById(R.id.request).performClick();
        ((android.app.AlertDialog) dialog()).getListView().performItemClick(null, relation, relation);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void requestIsSentThenAcceptedOrRejectedAndTheListReloads() throws Exception {
        MainActivity main = logIn("CA1001", "secret1");
        // Position 2 of CA1001's profile menu is the request screen. Its search must reject fewer
        // than three characters and report an empty result.
        profileItem(main, 2);
        type(main, R.id.search_text, "Zo");
        click(main, R.id.search);
        toast("Please enter minimum 3 characters!");
        type(main, R.id.search_text, "Nobody");
        click(main, R.id.search);
        toast("No member found!");
        // These copies of main exist for the lambdas, which may capture only effectively final
        // locals, and main is reassigned below.
        MainActivity first = main;
        // The search and back press run inside StubServer.failAfter; the screen is then reopened
        // with profileItem for the real requests.
        StubServer.failAfter(() -> {
            click(first, R.id.search);
            first.onBackPressed();
        });
        profileItem(main, 2);
        // Both zoya and CA1050 open Zoya Khan, so search matches a name in lowercase or a user id.
        // The second request to her is refused even though it picks a different relation.
        request(main, "zoya", 3);
        toast("Request sent successfully");
        request(main, "CA1050", 0);
        toast("Request already sent!");
        // A second request to CA1050 comes straight from a new member with relation father, so her
        // list holds two entries.
        assertEquals("1", post("family_request", "{user_id:" + id(newMember(), "pw1") + ", request_id:" + id("CA1050", "secret50")
                + ", relation:father}").getString("result"));

        main = logIn("CA1050", "secret50");
        click(main, R.id.profile_layout);
        ListView menu = main.findViewById(R.id.profile_list);
        assertEquals("Family Tree Requests For You", menu.getAdapter().getItem(3));
        item(menu, 3);
        ListView requests = main.findViewById(R.id.request_list);
        // Requests load asynchronously, and each accept or reject reloads the list, so its count
        // falls from 2 to 1 to 0.
        idleUntil(() -> requests.getCount() == 2);
        item(requests, 0);
        assertEquals("Imran Khan", text(dialog().getWindow().getDecorView(), R.id.name));
        // Relation position 3 chosen by CA1001 shows to her as Wife.
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.details).startsWith("Request For : Wife\nUser Id : CA1001"));
        dialog().findViewById(R.id.request).performClick();
        toast("Request accepted");
        idleUntil(() -> requests.getCount() == 1);
        item(requests, 0);
        // The remaining entry is the new member's request, which is rejected with the cancel
        // button.
        dialog().findViewById(R.id.cancel).performClick();
        toast("Request rejected");
        idleUntil(() -> requests.getCount() == 0);
        MainActivity her = main;
        StubServer.failAfter(() -> {
            profileItem(her, 3);
            her.onBackPressed();
        });

        // The accepted request appears on both members' pages, as Wife on one and Husband on the
        // other. The rejected member's name, Asha, appears nowhere on her page.
        assertTrue(page(1).contains("<li>Wife: Zoya Khan (CA1050)</li>"));
        String hers = page(id("CA1050", "secret50"));
        assertTrue(hers.contains("<li>Husband: Imran Khan (CA1001)</li>") && !hers.contains("Asha"));
    }
}
