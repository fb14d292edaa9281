/*
 * Lists saved counters from a database cursor, showing each name and its stored count, with a
 * delete button per row. Deleting removes the record through DatabaseHelper, replaces the cursor
 * with a fresh query, and shows the fragment's empty view when nothing is left.
 */
package com.cyronor.communityapp.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyronor.communityapp.R;
import com.cyronor.communityapp.util.DatabaseHelper;

public class TasbeehAdapter extends BaseAdapter {
    /**
     * Must be assigned before the list asks for its count, since getCount reads it directly.
     * Columns are read by index: 0 is the value passed to deleteTasbeeh, 1 is the name and 2 is
     * the count.
     */
    public Cursor cursor;
    private Fragment fragment;

    public TasbeehAdapter(Fragment fragment) { this.fragment = fragment; }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tasbeeh_row, null);

        cursor.moveToPosition(position);

        ((TextView) view.findViewById(R.id.name)).setText(cursor.getString(1));
        ((TextView) view.findViewById(R.id.count)).setText(
                "Previous count: " +
                String.valueOf(cursor.getInt(2))
        );

        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cursor is moved again because binding other rows may have moved it since.
                // Column 0 is read before close, and the new cursor replaces the closed one before
                // notifyDataSetChanged makes the list read it.
                cursor.moveToPosition(position);
                DatabaseHelper.getHelper(viewGroup.getContext()).deleteTasbeeh(cursor.getInt(0));
                cursor.close();
                cursor = DatabaseHelper.getHelper(viewGroup.getContext()).getTasbeeh();
                notifyDataSetChanged();

                // Needs the fragment's view to exist, because the empty view is looked up in it
                // when the last row is deleted.
                if (cursor.getCount() == 0)
                    fragment.getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
            }
        });

        return view;
    }
}
