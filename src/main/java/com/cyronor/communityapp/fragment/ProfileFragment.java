/*
 * Shows the signed-in user's name, id and photo from Session, and sends taps on the ProfileAdapter
 * list to the matching screen in main_frame. The photo is the Base64 JPEG text that LoginFragment
 * stores; an empty string falls back to a default drawable. Item 2 depends on the status stored at
 * login, and both it and item 4 can lead to a logout that deletes the local database, clears the
 * session and finishes the activity. Permission and activity results are forwarded to the
 * PersonalInfoFragment opened from item 0.
 */
package com.cyronor.communityapp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyronor.communityapp.MainActivity;
import com.cyronor.communityapp.R;
import com.cyronor.communityapp.adapter.ProfileAdapter;
import com.cyronor.communityapp.model.User;
import com.cyronor.communityapp.util.DatabaseHelper;
import com.cyronor.communityapp.util.Session;
import com.cyronor.communityapp.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends Fragment {

    /**
     * Assigned only when item 0 is tapped. The two result callbacks below forward to it, so they
     * rely on that item having been opened first.
     */
    private PersonalInfoFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        ListView listView = view.findViewById(R.id.profile_list);
        // The positions handled in the click switch below must follow the row order that
        // ProfileAdapter produces.
        listView.setAdapter(new ProfileAdapter(getContext()));

        // The name is first and last name joined by one space, e.g. "Asha" and "Khan" show as
        // "Asha Khan".
        User user = Session.GetInstance(getContext()).getUserDetail();
        ((TextView)view.findViewById(R.id.name)).setText(user.getFirst_name()+" "+user.getLast_name());
        ((TextView)view.findViewById(R.id.user_id)).setText(user.getUser_id());
        if (user.getProfile_img().length()>0){
            // The same flag as the encoding used when LoginFragment stores the image.
            byte[] bytes = Base64.decode(user.getProfile_img(), Base64.DEFAULT);
            // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null)
            // then leaves the view empty rather than showing the default image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ((CircleImageView)view.findViewById(R.id.profile_img)).setImageBitmap(bitmap);
        }
        else {
            ((CircleImageView)view.findViewById(R.id.profile_img)).setImageResource(R.drawable.default_user);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ((MainActivity)getActivity()).curView = 100;
                // Each case opens its screen in main_frame with a slide-left animation. Positions
                // outside 0 to 4 do nothing beyond the curView assignment above.
                switch (position){
                    case 0:
                        // The new instance is kept in the field so that later permission and
                        // activity results can reach it.
                        fragment = new PersonalInfoFragment();
                        Utils.switchContent(R.id.main_frame, fragment, getActivity(), Utils.AnimationType.SLIDE_LEFT);
                        break;

                    case 1:
                        Utils.switchContent(R.id.main_frame, new ChangePasswordFragment(), getActivity(), Utils.AnimationType.SLIDE_LEFT);
                        break;

                    case 2:
                        // Item 2 depends on stored status: status 1 sends a family tree request, any
                        // other status asks to log out.
                        if (Session.GetInstance(getContext()).getStatus() == 1){
                            Utils.switchContent(R.id.main_frame, new FamilyTreeRequestFragment(), getActivity(), Utils.AnimationType.SLIDE_LEFT);
                        }
                        else {
                            showLogoutDialog();
                        }
                        break;

                    case 3:
                        Utils.switchContent(R.id.main_frame, new FamilyRequestViewFragment(), getActivity(), Utils.AnimationType.SLIDE_LEFT);
                        break;

                    case 4:
                        showLogoutDialog();
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed on unchanged, so the request codes are owned by
        // PersonalInfoFragment.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Activity results are forwarded the same way as permission results, with all three values
        // passed as received.
        fragment.onActivityResult(requestCode,resultCode,data);
    }

    private void showLogoutDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog is not cancelable, so back or an outside tap cannot close it; only the two
        // buttons can.
        builder.setCancelable(false).setIcon(R.drawable.logout)
                .setTitle("Logout").setMessage("Sure to logout?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The local database is deleted first, then the session is cleared, then the
                // activity is finished.
                DatabaseHelper.getHelper(getContext()).deleteDb();
                Session.GetInstance(getContext()).Logout();
                getActivity().finish();
            }
        });
        builder.create().show();
    }
}
