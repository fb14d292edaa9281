/*
 * Shows a list of document records held as JSONObjects in a RecyclerView. Each card has a title, a
 * description and an action button. The int type given at construction decides both what is bound
 * and what the button does. With 0, the title comes from "name" and the button downloads the file
 * named by "path" through the system DownloadManager. With 1, the title comes from "title", the
 * button reads "View" and it opens "link" in whatever app handles it. Any other type binds only
 * the description and the button does nothing.
 */
package com.cyronor.communityapp.adapter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.communityapp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.MyViewHolder> {

    /**
     * Read by position at both bind and click time. The adapter itself never changes it, so any
     * change the caller makes needs a notify call from the caller.
     */
    private ArrayList<JSONObject> docs;
    private int type;
    private Context context;

    /**
     * Holds only the receiver of the most recent download. Each downloadDoc call replaces it, and
     * the catch there unregisters whatever this field holds at that moment.
     */
    private BroadcastReceiver receiver;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, description, action;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);

            action = view.findViewById(R.id.action);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read on each click, so the row shown in this holder
                    // now is used, not the one it was first bound to.
                    if (type == 0) {
                        try {
                            String url = "https://www.community.example/uploads/document/"+
                                    docs.get(getAdapterPosition()).getString("path");
                            String path = docs.get(getAdapterPosition()).getString("path");
                            // The extension keeps its dot, e.g. path "files/report.pdf" gives
                            // ".pdf", which is appended to the saved file name. The path must
                            // contain a dot, because with none lastIndexOf gives -1 and
                            // substring(-1) throws.
                            String ext = path.substring(path.lastIndexOf('.'));
                            downloadDoc(url, docs.get(getAdapterPosition()).getString("name"), ext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 1) {
                        try {
                            // ACTION_VIEW on the parsed link lets the system choose an app, such
                            // as a browser, to open the URL.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(docs.get(getAdapterPosition()).getString("link")));
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        private void downloadDoc(final String url, final String title, final String extension) {
            // Shows one toast and unregisters itself on the first ACTION_DOWNLOAD_COMPLETE
            // broadcast it gets, so each download registers a fresh receiver. The filter does not
            // check the download id, so any completed download ends it.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Toast.makeText(context, "Document downloaded", Toast.LENGTH_SHORT).show();
                    context.unregisterReceiver(this);
                }
            };

            try {
                // Registered first, before enqueue so a completion broadcast cannot arrive before the
                // receiver is listening, and before any step that can throw into the catch below.
                context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle(title);
                // Saves as title plus extension in the public Downloads folder, e.g. title
                // "Minutes" with ".pdf" gives Downloads/Minutes.pdf.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title+extension);
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                manager.enqueue(request);
                Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
                context.unregisterReceiver(receiver);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    public DocumentAdapter(Context context, ArrayList<JSONObject> docs, int type) {
        this.context = context;
        this.docs = docs;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.document_card, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // The two types read the title from different keys, "name" for 0 and "title" for 1. A
            // missing key throws and also skips the description.
            if (type == 0) {
                holder.title.setText(docs.get(position).getString("name"));
            } else if (type == 1) {
                holder.title.setText(docs.get(position).getString("title"));
            }
            holder.description.setText(docs.get(position).getString("description"));

            // Only type 1 relabels the button; type 0 keeps the label from the layout. Since one
            // adapter has a single type, reused holders never need the label reset.
            if (type == 1) {
                holder.action.setText("View");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return docs.size();
    }
}
