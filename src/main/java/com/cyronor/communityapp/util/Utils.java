/*
 * Swaps the fragment shown in one container view of an activity, picking an enter and exit
 * animation pair from an AnimationType and then committing a replace transaction.
 */
package com.cyronor.communityapp.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyronor.communityapp.R;

public class Utils {
/**
 * Replaces whatever fragment sits in container id; a null animationType means no custom animation.
 */
public static void switchContent(int id, Fragment fragment,FragmentActivity activity,AnimationType animationType) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if(animationType != null){
			switch (animationType) {
            case SLIDE_DOWN:
            	// Each pair is enter then exit; setCustomAnimations must come before replace to
            	// apply to that operation.
            	ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
            	break;
            case SLIDE_UP:
            	ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
            	break;
            case SLIDE_LEFT:
            	ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_out_left);
            	break;
            case SLIDE_RIGHT:
            	ft.setCustomAnimations(R.anim.slide_right, R.anim.slide_out_right);
            	break;
            case FADE_IN:
            	ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            	ft.setCustomAnimations(R.anim.fade_in, R.anim.donot_move);
            	break;
            case FADE_OUT:
            	ft.setCustomAnimations(R.anim.fade_in, R.anim.donot_move);
            	break;
            case SLIDE_IN_SLIDE_OUT:
            		// Uses the same pair as SLIDE_LEFT.
            		ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_out_left);
            	break;
            default:
            	break;
            }
		}
		// Removes every fragment currently added to container id, then adds the given one.
		ft.replace(id,fragment);
		// Without addToBackStack, Back does not restore the previous fragment; commit runs later
		// on the main thread and throws IllegalStateException once the activity's state is saved.
		ft.commit();
	}
public enum AnimationType{
    SLIDE_LEFT,
    SLIDE_RIGHT,
    SLIDE_UP,
    SLIDE_DOWN,
    FADE_IN,
    SLIDE_IN_SLIDE_OUT,
    FADE_OUT
}
}
