/*
 * Runs the app's screens under Robolectric as an interactive console. run prepares permissions, a
 * chooser and storage, then reads commands, and act carries out each one against the top activity
 * or the showing dialog, finding views through find. settle then drains the main looper, pushes
 * newly started in-package activities, records outside intents for photo and upi to answer, and
 * pops finished ones with their results. print dumps the current screen. The activity stack, the
 * last outside intent with its caller, and the last toast are the state these steps share.
 */
package com.cyronor.communityapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start here: LoginActivity in Robolectric (the phone's stand-in), driven by commands
 * read from standard input, one a line; after each the texts on the current screen are printed.
 *   type ID TEXT | click ID | link ID (the clickable span of text view ID) | select ID POSITION |
 *   item ID POSITION (a row of list ID) | pick POSITION (a row of the dialog's list) | yes | no (the
 *   dialog's buttons) | menu ID (an options menu item; menu home is the up arrow) | back | screen | quit
 * and, standing in for the phone's other apps and for push delivery:
 *   photo FILE (the camera or gallery that the app started answers with that picture file) |
 *   upi RESPONSE (the UPI app picked in the chooser answers, e.g. txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1) |
 *   push JSON (OneSignal hands a received push to the app: a PUSH line's object from the server, or its data)
 * IDs are the layout ids, e.g. userid, password, signin. Run by ./run-app (see README).
 * A phone-sized screen, real image decoding (android-crop's CropImageActivity runs for real) and the
 * manifest's permissions granted, as the phone's user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Activities in start order, with the current screen on top; act works on the top, and settle
     * pushes and pops as activities start and finish.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();
    /**
     * The toast text printed last, so the latest toast is not printed again after every command; a
     * new toast with the same text is skipped as well.
     */
    private String lastToast;
    /**
     * The activity that last started an intent leaving the app's package, and that intent; photo
     * and upi answer it, and both stay null until settle sees one.
     */
    private Activity caller;
    private Intent outside;

    @Test
    public void run() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PackageManager pm = login.getPackageManager();
        // Grants every permission the manifest requests, so permission checks in the app pass
        // without prompts.
        shadowOf(login.getApplication()).grantPermissions(pm.getPackageInfo(login.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the system's chooser, which resolves on a phone (the UPI payment checks that it does)
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addActivityIfNotPresent(chooser);
        shadowOf(pm).addIntentFilterForActivity(chooser, filter);
        // as on a phone, the public folders (DCIM) lie in the external storage that the app's FileProvider serves
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        stack.push(login);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop stops at end of input or at a line that is exactly quit once trimmed.
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            // A limit of 3 keeps the rest of the line whole: "type userid hello world" gives type,
            // userid and "hello world".
            String[] w = line.trim().split(" ", 3);
            try {
                // A failing command prints its exception after !! and the loop goes on; settle
                // still runs and prints the screen.
                act(w);
            } catch (Exception e) {
                System.out.println("!! " + e);
            }
            settle();
        }
    }

    private void act(String[] w) throws Exception {
        // Taken before acting, so yes, no, pick and back work on the dialog that was up when the
        // command was read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean inDialog = dialog != null && dialog.isShowing();
        switch (w[0]) {
            case "type":
                ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "click":
                find(w[1]).performClick();
                break;
            case "link":
                Spanned text = (Spanned) ((TextView) find(w[1])).getText();
                // Only the first clickable span is clicked; a text with none throws, and run
                // reports the exception.
                text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(find(w[1]));
                break;
            case "select":
                ((Spinner) find(w[1])).setSelection(Integer.parseInt(w[2]));
                break;
            case "item":
                View list = find(w[1]);
                int position = Integer.parseInt(w[2]);
                // A RecyclerView has a holder only for rows that are laid out, so a position off
                // screen yields null and throws.
                if (list instanceof RecyclerView) {
                    ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
                } else {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    // getChildAt takes the visible child index, which equals the adapter position
                    // only while the list is scrolled to the top; the position is also passed as
                    // the row id.
                    adapterView.performItemClick(adapterView.getChildAt(position), position, position);
                }
                break;
            case "pick":
                int row = Integer.parseInt(w[1]);
                // Works with either AlertDialog class, and uses the latest dialog even if it is no
                // longer showing.
                ListView rows = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
                rows.performItemClick(null, row, row);
                break;
            case "photo":
                // A camera intent carries EXTRA_OUTPUT: the file is copied into that Uri and the
                // result has no data. Without it, as from a gallery, the result's data is the
                // file's Uri.
                Uri output = outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Intent picked = new Intent();
                if (output != null) {
                    try (OutputStream out = caller.getContentResolver().openOutputStream(output)) {
                        Files.copy(new File(w[1]).toPath(), out);
                    }
                } else {
                    picked.setData(Uri.fromFile(new File(w[1]).getAbsoluteFile()));
                }
                shadowOf(caller).receiveResult(outside, Activity.RESULT_OK, picked);
                break;
            case "upi":
                // The whole string goes in as "response", and each pair also becomes its own
                // extra: "a=1&b" adds a as "1" and b as "".
                Intent reply = new Intent().putExtra("response", w[1]);
                for (String field : w[1].split("&")) {
                    String[] pair = field.split("=", 2);
                    reply.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
                }
                shadowOf(caller).receiveResult(outside, Activity.RESULT_OK, reply);
                break;
            case "push":
                // The two split pieces are joined again, so JSON that contains spaces still parses
                // whole.
                JSONObject push = new JSONObject(w.length > 2 ? w[1] + " " + w[2] : w[1]);
                OSNotification notification = new OSNotification();
                notification.payload = new OSNotificationPayload();
                // For an object with a "data" key, only that part is passed as the additional
                // data; any other object is passed as it is.
                notification.payload.additionalData = push.has("data") ? push.getJSONObject("data") : push;
                ((CommunityApp) stack.peek().getApplication()).pushHandler.notificationReceived(notification);
                break;
            case "yes":
            case "no":
                int which = w[0].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
                if (inDialog && dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(which).performClick();
                } else if (inDialog && dialog instanceof android.app.AlertDialog) {
                    ((android.app.AlertDialog) dialog).getButton(which).performClick();
                }
                break;
            case "menu":
                // Other names are looked up as id resources, and an unknown name gives 0.
                int item = w[1].equals("home") ? android.R.id.home : find(w[1], "id");
                stack.peek().onOptionsItemSelected(new RoboMenuItem(item));
                break;
            case "back":
                // Back closes a showing dialog first and reaches the activity only when no dialog
                // is up.
                if (inDialog) {
                    dialog.dismiss();
                } else {
                    stack.peek().onBackPressed();
                }
                break;
            case "screen":
                break;
            default:
                System.out.println("?? commands: type, click, link, select, item, pick, yes, no, menu, back, screen, photo, upi, push, quit");
        }
    }

    private int find(String name, String type) {
        // getIdentifier returns 0 for an unknown name, and find(String) then fails to locate a
        // view for it.
        return stack.peek().getResources().getIdentifier(name, type, stack.peek().getPackageName());
    }

    private View find(String name) {
        Activity activity = stack.peek();
        int id = find(name, "id");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The showing dialog is searched first, so an id present in both the dialog and the
        // activity resolves to the dialog's view.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        view = view != null ? view : activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on this screen");
        }
        return view;
    }

    /** Lets requests answer, follows started and finished activities, then prints the screen. */
    private void settle() throws InterruptedException {
        // 60 rounds with a 25 ms sleep each give background work, such as Volley responses, at
        // least 1.5 s to post back to the main looper, which each idle then runs.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            Intent next = shadowOf(stack.peek()).getNextStartedActivity();
            // Only explicit starts inside the app's package are built here; implicit intents and
            // other packages are kept as the outside intent for photo and upi.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(stack.peek().getPackageName())) {
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // A caller that finished itself while starting the next screen is dropped
                    // first, so the new screen replaces it.
                    if (stack.peek().isFinishing()) {
                        stack.pop();
                    }
                    // The started intent is passed along, so the new activity's getIntent returns
                    // it with its extras.
                    stack.push(Robolectric.buildActivity(type, next).setup().get());
                } catch (ClassNotFoundException | RuntimeException e) {
                    System.out.println("!! " + e);
                }
            } else if (next != null) {
                caller = stack.peek();
                outside = next;
                System.out.println("-> " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
            }
            // Each finished activity is popped, always keeping the bottom one, and its result code
            // and data are handed to the activity beneath.
            while (stack.size() > 1 && stack.peek().isFinishing()) {
                Activity done = stack.pop();
                try {
                    // done's own intent identifies the request, because it is the intent the
                    // activity beneath started.
                    shadowOf(stack.peek()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without startActivityForResult: nothing to hand back
                }
            }
        }
        print();
    }

    private void print() {
        Activity activity = stack.peek();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "")
                + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // A null toast means none has been shown yet.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
        }
        lastToast = toast;
        System.out.flush();
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getResources() != null ? name(view) : "";
        // Order matters: EditText and Button both extend TextView, so they must be tested before
        // the plain TextView branch.
        if (view instanceof Spinner) {
            System.out.println(indent + "[" + id + "] " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // An empty field prints its hint in parentheses instead.
            System.out.println(indent + "[" + id + "] " + (edit.length() > 0 ? edit.getText() : "(" + edit.getHint() + ")"));
        } else if (view instanceof Button) {
            System.out.println(indent + "(" + id + ") " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String name(View view) {
        try {
            // Generated ids have no resource entry and throw here, so their views print without a
            // name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
