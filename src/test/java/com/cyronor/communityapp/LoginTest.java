/*
 * Covers LoginActivity and the fragments it swaps into login_frame, running each flow against the
 * stub server. setUp starts the server and a fresh LoginActivity. The small helpers type into and
 * click whatever views are current, wait for toasts, and wait for the MainActivity intent that a
 * successful login starts. The flows are the stored-session shortcut, login and its errors,
 * registration, password reset by OTP, and referral registration. Each is checked through toasts,
 * the fragment on screen and what Session stores.
 */
package com.cyronor.communityapp;

import static com.cyronor.communityapp.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyronor.communityapp.fragment.ForgotPasswordFragment;
import com.cyronor.communityapp.fragment.LoginFragment;
import com.cyronor.communityapp.fragment.ReferralFragment;
import com.cyronor.communityapp.fragment.RegisterFragment;
import com.cyronor.communityapp.model.User;
import com.cyronor.communityapp.util.Session;
import com.cyronor.communityapp.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Rebuilt for every test. Helpers look views up in it, so they see whichever fragment
     * currently fills login_frame.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Fragment shown() {
        // Returns the fragment currently in login_frame, which tells which step of a flow is
        // showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_frame);
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void toast(String text) throws Exception {
        // Waiting for the exact text lets the asynchronous server reply arrive before the
        // assertion.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private void logIn(String userId, String password) {
        type(R.id.userid, userId);
        type(R.id.password, password);
        click(R.id.signin);
    }

    private Intent waitForMain() throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Asks for an OTP in the ReferralFragment on screen, then enters the one the stub printed. */
    private void passOtp(String user) throws Exception {
        // The verify button serves twice: the first click requests the OTP and reveals the otp
        // field, and the second submits the code.
        click(R.id.verify);
        idleUntil(() -> activity.findViewById(R.id.otp).getVisibility() == View.VISIBLE);
        type(R.id.otpass, StubServer.otp(user));
        click(R.id.verify);
    }

    @Test
    public void startShowsLoginFormOrMainForStoredSession() {
        assertTrue(shown() instanceof LoginFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After recreation the fragment manager holds exactly one fragment, so the login form is
        // not added again on top of the restored one.
        ActivityController<LoginActivity> turned = Robolectric.buildActivity(LoginActivity.class).setup().recreate();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());

        // With a stored user, even an empty User, a new LoginActivity forwards to MainActivity and
        // finishes.
        Session.GetInstance(activity).setUserDetail(new User());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logInStoresUserAndStatusAndOpensMain() throws Exception {
        logIn("CA1001", "secret1");
        assertEquals(MainActivity.class.getName(), waitForMain().getComponent().getClassName());
        User user = Session.GetInstance(activity).getUserDetail();
        assertEquals("CA1001", user.getUser_id());
        assertEquals("Imran", user.getFirst_name());
        // These values come from the stub's CA1001 record: sub_sect 2, Aadhaar card held, no
        // passport, and status 1.
        assertEquals(2, user.getSub_sect());
        assertTrue(user.getAadhar_card());
        assertTrue(!user.getPassport());
        assertEquals(1, Session.GetInstance(activity).getStatus());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logInErrors() throws Exception {
        // The checks run in order: missing user id, then missing password, then a server rejection
        // that leaves the session logged out.
        click(R.id.signin);
        toast("Please enter user id!");
        type(R.id.userid, "CA1001");
        click(R.id.signin);
        toast("Please enter password!");
        logIn("CA1001", "wrong");
        toast("Invalid user id or password!");
        assertTrue(!Session.GetInstance(activity).IsLogin());

        // With no active network, the same valid login shows a dialog titled No Internet
        // Connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn("CA1001", "secret1");
        assertEquals("No Internet Connection", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        TextView link = activity.findViewById(R.id.register);
        Spanned text = (Spanned) link.getText();
        // The register link is a ClickableSpan inside the text, so its first span is invoked
        // directly rather than clicking the view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        idleUntil(() -> shown() instanceof RegisterFragment);
        Spinner sect = activity.findViewById(R.id.sect);
        // The sect list loads from the server, so the test waits for entries beyond the first.
        idleUntil(() -> sect.getCount() > 1);
        assertEquals("Qureshi", sect.getItemAtPosition(1));

        click(R.id.register);
        toast("Enter First Name!");
        type(R.id.first_name, "Asif");
        type(R.id.father_name, "Karim");
        type(R.id.dob, "1990-01-02");
        ((Spinner) activity.findViewById(R.id.gender)).setSelection(1);
        // Choosing sect 2 loads its sub-sects, and choosing state 2 loads its districts; each
        // dependent spinner is awaited before it is set.
        sect.setSelection(2);
        Spinner subSect = activity.findViewById(R.id.sub_sect);
        idleUntil(() -> subSect.getCount() > 1);
        assertEquals("Momin", subSect.getItemAtPosition(1));
        subSect.setSelection(1);
        ((Spinner) activity.findViewById(R.id.state)).setSelection(2);
        Spinner district = activity.findViewById(R.id.district);
        idleUntil(() -> district.getCount() > 1);
        assertEquals("Jaipur", district.getItemAtPosition(1));
        district.setSelection(1);
        ((Spinner) activity.findViewById(R.id.house_type)).setSelection(2);
        // A five-digit mobile is refused, while the ten-digit 9876500001 is accepted.
        type(R.id.mobile, "98765");
        click(R.id.register);
        toast("Enter Valid Mobile No.!");
        type(R.id.mobile, "9876500001");
        ((Spinner) activity.findViewById(R.id.occupation)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.blood_grp)).setSelection(3);
        // Mismatched passwords are refused by toast before registration succeeds.
        type(R.id.password, "pass1");
        type(R.id.confirm_pass, "pass2");
        click(R.id.register);
        toast("Password and Confirm Password do not match!");
        type(R.id.confirm_pass, "pass1");
        click(R.id.register);

        // A successful registration returns to the login form with the new user id filled in, and
        // the toast ends with that id.
        idleUntil(() -> shown() instanceof LoginFragment);
        String userId = ((TextView) activity.findViewById(R.id.userid)).getText().toString();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(userId));
        logIn(userId, "pass1");
        waitForMain();
        User user = Session.GetInstance(activity).getUserDetail();
        assertEquals("Asif", user.getFirst_name());
        // Blood group position 3 is stored as AB +ve. A newly registered member has status 0,
        // unlike CA1001's 1.
        assertEquals("AB +ve", user.getBlood_grp());
        assertEquals(0, Session.GetInstance(activity).getStatus());
    }

    @Test
    public void forgotPasswordResetsItThroughOtp() throws Exception {
        click(R.id.forgot_pass);
        idleUntil(() -> shown() instanceof ReferralFragment);
        // In forgot-password mode the mob field is hidden, and user_mobile takes a user id.
        assertEquals(View.GONE, activity.findViewById(R.id.mob).getVisibility());
        click(R.id.verify);
        toast("Enter User Id!");
        type(R.id.user_mobile, "CA9999");
        click(R.id.verify);
        toast("User Id not found!");
        // An unknown id leaves the field editable so another id can be entered.
        assertTrue(activity.findViewById(R.id.user_mobile).isEnabled());
        type(R.id.user_mobile, "CA1002");
        click(R.id.verify);
        idleUntil(() -> activity.findViewById(R.id.otp).getVisibility() == View.VISIBLE);
        click(R.id.verify);
        toast("Enter OTP!");
        // Prefixing the real OTP with x makes it wrong, so the rejection is checked before the
        // right code is entered.
        type(R.id.otpass, "x" + StubServer.otp("CA1002"));
        click(R.id.verify);
        toast("Invalid OTP!");
        type(R.id.otpass, StubServer.otp("CA1002"));
        click(R.id.verify);

        // A correct OTP moves on to ForgotPasswordFragment, where both password fields must match.
        idleUntil(() -> shown() instanceof ForgotPasswordFragment);
        type(R.id.password, "fresh2");
        type(R.id.confirm_pass, "fresh3");
        click(R.id.submit);
        toast("Passwords do not match!!");
        type(R.id.confirm_pass, "fresh2");
        click(R.id.submit);
        toast("Password changed! Please Login");
        // Success returns to the login form, and CA1002 then logs in with fresh2.
        assertTrue(shown() instanceof LoginFragment);
        logIn("CA1002", "fresh2");
        assertNotNull(waitForMain());
    }

    @Test
    public void referralModeChecksMembersMobileThenOpensRegister() throws Exception {
        Bundle args = new Bundle();
        // The type argument register puts ReferralFragment in referral mode, which asks for the
        // newcomer's mobile and an existing member's mobile.
        args.putString("type", "register");
        ReferralFragment referral = new ReferralFragment();
        referral.setArguments(args);
        // Swaps the fragment in directly, then waits until it is the one shown.
        Utils.switchContent(R.id.login_frame, referral, activity, null);
        idleUntil(() -> shown() == referral);
        click(R.id.verify);
        toast("Enter Your Mobile No.!");
        type(R.id.user_mobile, "9876500002");
        click(R.id.verify);
        toast("Enter Registered User Mobile No.!");
        // An unregistered member mobile is refused. 9000000001 belongs to a stub member, and the
        // OTP is then keyed by the newcomer's mobile.
        type(R.id.mobile, "9999999999");
        click(R.id.verify);
        toast("No member registered with this mobile no.!");
        type(R.id.mobile, "9000000001");
        passOtp("9876500002");

        // Passing the OTP opens RegisterFragment with the verified mobile already filled in.
        idleUntil(() -> shown() instanceof RegisterFragment);
        assertEquals("9876500002", ((TextView) activity.findViewById(R.id.mobile)).getText().toString());
    }
}
