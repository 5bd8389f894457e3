/*
 * Shows a list of matchCard items as read-only history_card rows, each with date, team names,
 * shields, scores and an optional heading taken from the league field. onCreateViewHolder marks
 * the whole list as a placeholder when the first item's date is the string "null". The holder
 * constructor reads that shared isNoResults flag to look up the placeholder panels, and
 * onBindViewHolder reads it to show them.
 */
package com.tortalor.misterpredictor.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.cards.matchCard;

import java.util.List;

public class matchesHistoryAdapter extends RecyclerView.Adapter<matchesHistoryAdapter.MyViewHolder> {
    private List<matchCard> matchList;
    private Activity activity;
    private boolean isNoResults = false;

    public matchesHistoryAdapter(Activity activity,List<matchCard> matchList) {
        this.activity = activity;
        this.matchList = matchList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_card, parent, false);
        // Needs at least one item. It is set after inflating but before new MyViewHolder, because
        // the constructor reads it.
        isNoResults = matchList.get(0).getDate().equals("null");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Read in both modes, although only the match branch uses it.
        matchCard match =  matchList.get(position);
        if(isNoResults)
        {
            holder.lnyMatch.setVisibility(View.GONE);
            holder.lnyNoResults.setVisibility(View.VISIBLE);
        }else{
            // A league of the string "null" hides the heading; any other value is shown above the
            // row.
            if(!match.getLeague().equals("null"))
            {
                holder.lnyAbove.setVisibility(View.VISIBLE);
                holder.txtAbove.setText(match.getLeague());
            }else{
                holder.lnyAbove.setVisibility(View.GONE);
            }
            holder.lblDate.setText(match.getDate());
            Glide.with(activity).load(match.getLocalShield()).into(holder.imgLocal);
            holder.lblLocal.setText(match.getLocal());
            holder.txtLocalScore.setText(match.getLocalScore());

            Glide.with(activity).load(match.getVisitorShield()).into(holder.imgVisitor);
            holder.lblVisitor.setText(match.getVisitor());
            holder.txtVisitorScore.setText(match.getVisitorScore());
        }
    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView lblDate, lblLocal, lblVisitor,txtLocalScore,txtVisitorScore,txtAbove;
        public ImageView imgLocal,imgVisitor;
        public LinearLayout lnyMatch, lnyNoResults,lnyAbove;

        public MyViewHolder(View view) {
            super(view);
            lblDate = (TextView)view.findViewById(R.id.lblDate);
            lblLocal = (TextView)view.findViewById(R.id.lblLocal);
            lblVisitor = (TextView)view.findViewById(R.id.lblVisitor);
            txtLocalScore = (TextView)view.findViewById(R.id.txtLocalScore);
            txtVisitorScore = (TextView)view.findViewById(R.id.txtVisitorScore);
            imgLocal = (ImageView)view.findViewById(R.id.imgLocal);
            imgVisitor = (ImageView)view.findViewById(R.id.imgVisitor);
            lnyAbove = (LinearLayout)view.findViewById(R.id.lnyAbove);
            txtAbove = (TextView)view.findViewById(R.id.txtAbove);

            // The inner class reads the adapter's flag. Outside no-results mode these panels stay
            // null, and onBindViewHolder uses them only in that mode.
            if(isNoResults)
            {
                lnyMatch = (LinearLayout)view.findViewById(R.id.lnyMatch);
                lnyNoResults = (LinearLayout)view.findViewById(R.id.lnyNoResults);
            }
        }
    }
}
