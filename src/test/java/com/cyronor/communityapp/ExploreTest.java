/*
 * Drives ExploreActivity in its three modes against the stub server. setUp registers a fresh
 * member through the register API and stores a logged-in user in Session. explore opens a mode and
 * checks which filter rows show, choose picks spinner values, and search runs the query, collects
 * the listed ids and opens the registered member's details dialog. The test checks that this
 * member turns up under each mode's filters and that members outside those filters are left out.
 */
package com.cyronor.communityapp;

import static com.cyronor.communityapp.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyronor.communityapp.model.User;
import com.cyronor.communityapp.util.Session;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    /**
     * User id that the register API returned for the member made in setUp; search uses it to find
     * that member's row.
     */
    private String memberId;

    /** Registers a member of its own (state Delhi, district New Delhi, sect Saifi, sub-sect Lohar). */
    @Before
    public void setUp() throws Exception {
        // The stub server must be up before the register request below reaches it.
        StubServer.start();
        // The numeric sect, sub_sect, state and district codes are what the Explorer filters later
        // have to match. The mobile ends in the clock reading modulo 100000, so it changes from
        // run to run.
        JSONObject member = new JSONObject().put("first_name", "Rukhsar").put("father_name", "Anwar Mirza")
                .put("gender", "F").put("dob", "1992-03-04").put("sect", 7).put("sub_sect", 8).put("state", 8)
                .put("district", 9).put("house_type", "Rented").put("mobile", "95555" + System.nanoTime() % 100000)
                .put("occupation", "Farming").put("blood_grp", "AB -ve").put("password", "pw");
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("communityapp.server")
                + "/api/register_api.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(member.toString().getBytes("UTF-8"));
        }
        // A Scanner with the \A delimiter returns the whole response as one token, which is parsed
        // as JSON to read its user_id.
        memberId = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("user_id");

        // Setting a session user directly lets ExploreActivity start as a logged-in member without
        // the login screen. CA1001 is a different member from the one registered above.
        User user = new User();
        user.setId(1);
        user.setUser_id("CA1001");
        Session.GetInstance(RuntimeEnvironment.getApplication()).setUserDetail(user);
    }

    /** Opens the explorer of that type; rows tells which of grow, krow, brow, orow show (e.g. "0010"). */
    private ExploreActivity explore(String type, String rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExploreActivity.class).putExtra("type", type);
        ExploreActivity a = Robolectric.buildActivity(ExploreActivity.class, intent).setup().get();
        // Waits until the search button exists before the title and filter rows are checked.
        idleUntil(() -> a.findViewById(R.id.search) != null);
        assertEquals(type, a.getSupportActionBar().getTitle());
        // Builds one digit per row in the order grow, krow, brow, orow. For example, with only
        // grow and krow visible the string is 1100.
        StringBuilder shown = new StringBuilder();
        for (int row : new int[]{R.id.grow, R.id.krow, R.id.brow, R.id.orow})
            shown.append(a.findViewById(row).getVisibility() == View.VISIBLE ? 1 : 0);
        assertEquals(rows, shown.toString());
        // Searching before any filter is chosen must be refused with a toast.
        a.findViewById(R.id.search).performClick();
        assertEquals("Apply atleast one filter", ShadowToast.getTextOfLatestToast());
        return a;
    }

    private static void choose(ExploreActivity a, int spinner, String item) {
        Spinner s = a.findViewById(spinner);
        // Scans every item and selects each exact match, so with duplicates the last one stays
        // selected. If nothing matches, the selection is left as it was and the assertion below
        // fails.
        for (int i = 0; i < s.getCount(); i++)
            if (item.equals(s.getItemAtPosition(i)))
                s.setSelection(i);
        assertEquals(item, s.getSelectedItem());
    }

    /** Searches, returns the user ids listed and opens the details of the registered member. */
    private String search(ExploreActivity a) throws Exception {
        a.findViewById(R.id.search).performClick();
        ListView list = a.findViewById(R.id.user_list);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built straight from the adapter with no recycled view, so they exist even
            // when the ListView has not laid out its children.
            View row = list.getAdapter().getView(i, null, list);
            // The view with id mobile carries the member's user id in these rows, and that is what
            // gets compared with memberId.
            String id = ((TextView) row.findViewById(R.id.mobile)).getText().toString();
            ids.append(id).append(' ');
            if (id.equals(memberId)) {
                // The expected name keeps its trailing space, exactly as the row shows it.
                assertEquals("Rukhsar ", ((TextView) row.findViewById(R.id.name)).getText().toString());
                // Clicking the member's row opens the details dialog that is read below.
                list.performItemClick(row, i, i);
            }
        }
        // The latest dialog is the one the row click opened; its text must begin with the member's
        // user id line and father's name line.
        Dialog d = ShadowDialog.getLatestDialog();
        String details = ((TextView) d.findViewById(R.id.details)).getText().toString();
        assertTrue(details, details.startsWith("User Id : " + memberId + "\nFather Name : Anwar Mirza\n"));
        d.dismiss();
        // Each id is followed by a space, as in "CA1001 CA1002 ", so callers can test for a whole
        // id by looking for the id plus a space.
        return ids.toString();
    }

    @Test
    public void eachExplorerShowsItsFiltersAndListsMatchingMembers() throws Exception {
        // Blood Group mode shows only the brow row and is searched on blood group alone.
        ExploreActivity blood = explore("Blood Group", "0010");
        choose(blood, R.id.blood_grp, "AB -ve");
        assertTrue(search(blood).contains(memberId));

        // Occupation mode shows only orow and is searched on occupation together with state.
        ExploreActivity occupation = explore("Occupation Type", "0001");
        choose(occupation, R.id.occupation, "Farming");
        choose(occupation, R.id.state, "Delhi");
        assertTrue(search(occupation).contains(memberId));

        // Explorer mode shows grow and krow. The sub-sect and district lists fill only after their
        // sect and state are chosen, hence the waits for more than one entry.
        ExploreActivity explorer = explore("Explorer", "1100");
        choose(explorer, R.id.sect, "Saifi");
        Spinner subSect = explorer.findViewById(R.id.sub_sect);
        idleUntil(() -> subSect.getCount() > 1);
        choose(explorer, R.id.sub_sect, "Lohar");
        choose(explorer, R.id.state, "Delhi");
        Spinner district = explorer.findViewById(R.id.district);
        idleUntil(() -> district.getCount() > 1);
        choose(explorer, R.id.district, "New Delhi");
        String ids = search(explorer);
        assertTrue(ids.contains(memberId));
        // The trailing spaces make these whole-id checks. The session's own CA1001 and the stub
        // member CA1002 must not be listed for the Saifi, Lohar, Delhi and New Delhi filters.
        assertTrue(!ids.contains("CA1001 ") && !ids.contains("CA1002 "));
        ((ExpandableListView) explorer.findViewById(R.id.expandableListView)).expandGroup(0);
        // After the first group of the expandable list is expanded, the chosen state and district
        // must still be selected.
        idleUntil(() -> explorer.findViewById(R.id.district) != null);
        assertEquals("Delhi", ((Spinner) explorer.findViewById(R.id.state)).getSelectedItem());
        assertEquals("New Delhi", district.getSelectedItem());
    }
}
