/*
 * Shows one tasbeeh counter. Its name is read from the database using the host TasbeehActivity's
 * id, and each tap increases the count, updates a progress bar that goes round every 100 taps and
 * stores the total on the activity.
 */
package com.cyronor.communityapp.fragment;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyronor.communityapp.R;
import com.cyronor.communityapp.TasbeehActivity;
import com.cyronor.communityapp.util.DatabaseHelper;

public class TasbeehFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tasbeeh, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        final TextView count = view.findViewById(R.id.count);

        // The cursor is moved to the first row, column 1 gives the name, and the cursor is closed
        // right after reading it.
        Cursor cursor = DatabaseHelper.getHelper(getContext()).getTasbeeh(((TasbeehActivity) getActivity()).id);
        cursor.moveToNext();
        ((TextView) view.findViewById(R.id.name)).setText(cursor.getString(1));
        cursor.close();

        count.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/DigitalRegular.ttf"));

        view.findViewById(R.id.tasbeeh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count lives only in the text, so it is parsed on each tap; for example "99"
                // becomes 100, and the bar returns to 0.
                int c = Integer.parseInt(count.getText().toString()) + 1;
                // Animated setProgress exists only from API 24 (Android N); older versions set the
                // bar without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(c % 100, true);
                } else
                    progressBar.setProgress(c % 100);
                count.setText(String.valueOf(c));
                ((TasbeehActivity) getActivity()).count = c;
            }
        });
    }
}
