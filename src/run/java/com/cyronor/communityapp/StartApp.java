package com.cyronor.communityapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start here: LoginActivity in Robolectric (the phone's stand-in), driven by commands
 * read from standard input, one a line; after each the texts on the current screen are printed.
 *   type ID TEXT | click ID | link ID (the clickable span of text view ID) | select ID POSITION |
 *   item ID POSITION (a row of list ID) | yes | no (the dialog's buttons) | menu ID (an options menu
 *   item; menu home is the up arrow) | back | screen | quit
 * IDs are the layout ids, e.g. userid, password, signin. Run by ./run-app (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Deque<Activity> stack = new ArrayDeque<>();
    private String lastToast;

    @Test
    public void run() throws Exception {
        stack.push(Robolectric.buildActivity(LoginActivity.class).setup().get());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            String[] w = line.trim().split(" ", 3);
            try {
                act(w);
            } catch (Exception e) {
                System.out.println("!! " + e);
            }
            settle();
        }
    }

    private void act(String[] w) {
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
                text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(find(w[1]));
                break;
            case "select":
                ((Spinner) find(w[1])).setSelection(Integer.parseInt(w[2]));
                break;
            case "item":
                View list = find(w[1]);
                int position = Integer.parseInt(w[2]);
                if (list instanceof RecyclerView) {
                    ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
                } else {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    adapterView.performItemClick(adapterView.getChildAt(position), position, position);
                }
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
                int item = w[1].equals("home") ? android.R.id.home : find(w[1], "id");
                stack.peek().onOptionsItemSelected(new RoboMenuItem(item));
                break;
            case "back":
                if (inDialog) {
                    dialog.dismiss();
                } else {
                    stack.peek().onBackPressed();
                }
                break;
            case "screen":
                break;
            default:
                System.out.println("?? commands: type, click, link, select, item, yes, no, menu, back, screen, quit");
        }
    }

    private int find(String name, String type) {
        return stack.peek().getResources().getIdentifier(name, type, stack.peek().getPackageName());
    }

    private View find(String name) {
        Activity activity = stack.peek();
        int id = find(name, "id");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        view = view != null ? view : activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on this screen");
        }
        return view;
    }

    /** Lets requests answer, follows started and finished activities, then prints the screen. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            Intent next = shadowOf(stack.peek()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(stack.peek().getPackageName())) {
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    if (stack.peek().isFinishing()) {
                        stack.pop();
                    }
                    stack.push(Robolectric.buildActivity(type, next).setup().get());
                } catch (ClassNotFoundException | RuntimeException e) {
                    System.out.println("!! " + e);
                }
            } else if (next != null) {
                System.out.println("-> " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
            }
            while (stack.size() > 1 && stack.peek().isFinishing()) {
                Activity done = stack.pop();
                try {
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
        if (view instanceof Spinner) {
            System.out.println(indent + "[" + id + "] " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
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
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
