/*
 * Lists documents of one kind through ServerListActivity. The intent extra type picks the screen
 * title, the adapter mode and the filter sent to the documents api.
 */
package com.cyronor.communityapp;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.communityapp.adapter.DocumentAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentActivity extends ServerListActivity {
    /** "documents" lists the forms to download, "schemes" the links to view. */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that type is already set if the base class calls
        // createAdapter or params while it creates the screen.
        type = getIntent().getStringExtra("type");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(type.equals("documents") ? "Download Forms" : "Important Links");
    }

    @Override
    protected RecyclerView.Adapter createAdapter(ArrayList<JSONObject> rows) {
        // Mode 0 for documents and 1 for any other type, matching the title choice in onCreate.
        return new DocumentAdapter(this, rows, type.equals("documents") ? 0 : 1);
    }

    @Override
    protected String api() {
        return "documents";
    }

    @Override
    protected JSONObject params() throws JSONException {
        return new JSONObject().put("type", type);
    }
}
