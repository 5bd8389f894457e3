/*
 * Shows a ranking list in which each row binds one groupCard from groupList, in list order, into a
 * card with rank, display name, total points and a round avatar. The avatar is a drawable resource
 * named by the row's ISO code, looked up at bind time and loaded with Glide.
 */
package com.tortalor.misterpredictor.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.cards.groupCard;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class groupAdapter extends RecyclerView.Adapter<groupAdapter.MyViewHolder> {

    /**
     * Rows are read by index, so the list order is the display order and the list size is the row
     * count.
     */
    private List<groupCard> groupList;
    private Activity activity;

    public groupAdapter(Activity activity, List<groupCard> groupList) {
        this.activity = activity;
        this.groupList = groupList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtRank;
        public TextView txtDisplayName;
        public TextView txtPointsTotal;
        public CircleImageView imgAvatar;

        public MyViewHolder(View view) {
            super(view);

            txtRank = (TextView) view.findViewById(R.id.txtRank);
            txtDisplayName = (TextView) view.findViewById(R.id.txtDisplayName);
            txtPointsTotal = (TextView) view.findViewById(R.id.txtPointsTotal);
            imgAvatar = (CircleImageView) view.findViewById(R.id.imgAvatar);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        groupCard group = groupList.get(position);
        holder.txtRank.setText(group.getRank());
        holder.txtDisplayName.setText(group.getDisplayName());
        holder.txtPointsTotal.setText(group.getPoints_total());
        // Resource names must be valid Java identifiers, so the code "do", a reserved word, cannot
        // name a drawable and maps to "dom". Every other code is used as given, so "ar" looks up
        // the drawable named ar. getIdentifier returns 0 when no drawable has that name.
        Glide.with(activity).load(activity.getResources().getIdentifier((group.getIsocode().equals("do") ? "dom" : group.getIsocode()),"drawable", activity.getPackageName())).into(holder.imgAvatar);
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }
}
