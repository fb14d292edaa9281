/*
 * Shows every stored tasbeeh from a cursor queried when the view is created. It hands either a
 * tapped row or a newly inserted name to TasbeehActivity.open, which replaces this fragment with
 * the counter.
 */
package com.cyronor.communityapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyronor.communityapp.R;
import com.cyronor.communityapp.TasbeehActivity;
import com.cyronor.communityapp.adapter.TasbeehAdapter;
import com.cyronor.communityapp.util.DatabaseHelper;

/** The stored tasbeeh list: a tap opens the counter, a new name is added and opened. */
public class TasbeehListFragment extends Fragment {

    private TasbeehAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tasbeeh_list, container, false);
    }

    public void onViewCreated(final View view, Bundle savedInstanceState) {
        adapter = new TasbeehAdapter(this);
        // The cursor is read once; updated counts appear because TasbeehActivity puts a new
        // instance of this fragment back when the counter is left.
        adapter.cursor = DatabaseHelper.getHelper(getContext()).getTasbeeh();
        ListView listView = view.findViewById(R.id.tasbeeh_list);
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cursor must be moved to the tapped position before columns 0 and 2 are read;
                // positions match rows because getTasbeeh orders by _id.
                adapter.cursor.moveToPosition(position);
                ((TasbeehActivity) getActivity()).open(adapter.cursor.getInt(0), adapter.cursor.getInt(2));
            }
        });

        // A new tasbeeh opens at 0, which matches the table's default count; insertTasbeeh's row
        // id comes back as a long and is narrowed to int for open.
        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name is trimmed, so a name made only of spaces counts as empty and gets the
                // toast.
                String name = ((EditText) view.findViewById(R.id.tasbeeh_name)).getText().toString().trim();
                if (name.length() == 0) {
                    Toast.makeText(getContext(), "Enter Tasbeeh Name!", Toast.LENGTH_SHORT).show();
                    return;
                }
                ((TasbeehActivity) getActivity()).open((int) DatabaseHelper.getHelper(getContext()).insertTasbeeh(name), 0);
            }
        });
    }
}
