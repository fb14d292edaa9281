/*
 * Builds the home dashboard: a fixed list of sixteen tiles, each with a title, a white-tinted icon
 * and a background colour, that open other activities when tapped. Three tables drive it. Titles
 * and icons are indexed by tile position, and colours cycle every five tiles. The click switch
 * picks from a ten-entry activity table by position; several tiles share one activity and are told
 * apart by a "type" extra.
 */
package com.cyronor.communityapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyronor.communityapp.AnnouncementActivity;
import com.cyronor.communityapp.BlogActivity;
import com.cyronor.communityapp.ClassifiedActivity;
import com.cyronor.communityapp.DocumentActivity;
import com.cyronor.communityapp.EventActivity;
import com.cyronor.communityapp.ExploreActivity;
import com.cyronor.communityapp.FamilyTreeActivity;
import com.cyronor.communityapp.NamaazActivity;
import com.cyronor.communityapp.R;
import com.cyronor.communityapp.RequestListActivity;
import com.cyronor.communityapp.TasbeehActivity;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.MyViewHolder> {
    private Context context;
    /**
     * Colours repeat by position modulo 5. Icons must stay aligned one-to-one with titles, because
     * both are read at the same index.
     */
    private int[] color = new int[]{android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
            android.R.color.holo_red_dark, android.R.color.holo_purple},
    icons = new int[]{R.drawable.alarm, R.drawable.blogging, R.drawable.classified, R.drawable.sujud,
            R.drawable.beads, R.drawable.family_tree, R.drawable.file, R.drawable.government,
            R.drawable.payment, R.drawable.sulah, R.drawable.certificate, R.drawable.request,
            R.drawable.explore, R.drawable.explore, R.drawable.explore, R.drawable.event};

    /**
     * There are only ten activities for sixteen tiles. The click handler maps positions onto these
     * indexes, so the order here matters.
     */
    private Class[] classes = new Class[]{AnnouncementActivity.class, BlogActivity.class, ClassifiedActivity.class,
            NamaazActivity.class, TasbeehActivity.class, FamilyTreeActivity.class, DocumentActivity.class,
            RequestListActivity.class, ExploreActivity.class, EventActivity.class};

    /**
     * Its length sets the item count. Titles for positions 8 to 14 also travel as the "type"
     * extra.
     */
    private String[] titles = new String[]{"Ittelah", "Daawat", "Advertisement", "Namaaz Timings", "Tasbeeh", "Family Tree", "Download Forms", "Important Links",
             "Payments", "Sulah", "Caste Certificate", "Imdad", "Explorer", "Blood Group",
            "Occupation Type", "Events"};

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;
        /**
         * The coloured background view, separate from the tile's root view.
         */
        View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.vv);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps on any position past the sixteen known tiles.
                    if (getAdapterPosition() >= 16)
                        return;

                   Intent intent;

                    // Positions 0 to 5 fall through to the default case and use the same index in
                    // classes directly.
                    switch (getAdapterPosition()){
                        // Tiles 6 and 7 both open classes[6] and differ only in their "type"
                        // extra.
                        case 6:
                            intent = new Intent(context, classes[6]);
                            intent.putExtra("type", "documents");
                            break;

                        case 7:
                            intent = new Intent(context, classes[6]);
                            intent.putExtra("type", "schemes");
                            break;

                            // Tiles 8 to 11 open classes[7] with their own title as the type. For
                            // example, tile 9 sends "Sulah".
                            case 8:
                                case 9:
                                case 10:
                                case 11:
                                    intent = new Intent(context, classes[7]);
                                    intent.putExtra("type", titles[getAdapterPosition()]);
                                    break;

                        // Tiles 12 to 14 open classes[8] with their own title as the type.
                        case 12:
                            case 13:
                            case 14:
                                intent = new Intent(context, classes[8]);
                                intent.putExtra("type", titles[getAdapterPosition()]);
                                break;

                            // Tile 15 needs an explicit index because classes has only ten
                            // entries.
                            case 15:
                                intent = new Intent(context, classes[9]);
                                break;

                            default:
                                intent = new Intent(context, classes[getAdapterPosition()]);
                                break;
                    }

                    // Every branch assigns intent, so the launch always has a target once the
                    // position guard has passed.
                    context.startActivity(intent);
                }
            });
        }
    }

    public DashboardAdapter(Context context) {
        this.context = context;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_card, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // For example, position 7 gives 7 % 5 = 2, the orange entry.
        holder.view.setBackgroundResource(color[position%5]);
        // Throws ArrayIndexOutOfBoundsException if titles grows without a matching icon.
        holder.icon.setImageResource(icons[position]);
        // SRC_IN repaints the drawable's opaque pixels white so the icon stands out on the
        // coloured background.
        holder.icon.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
        holder.title.setText(titles[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
