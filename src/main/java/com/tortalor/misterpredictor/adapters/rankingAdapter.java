/*
 * Lists ranking leagues as cards showing title, description and, for anything but ids "0" and "1",
 * the id itself. Only the card at position 0 shows the top section. Tapping a card sets the main
 * title to the league's name and swaps the main content for a groupFragment typed by id (global,
 * country or group). The transaction goes on the back stack.
 */
package com.tortalor.misterpredictor.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.cards.rankingCard;
import com.tortalor.misterpredictor.fragments.groupFragment;
import com.tortalor.misterpredictor.mainActivity;

import java.util.List;

public class rankingAdapter extends RecyclerView.Adapter<rankingAdapter.MyViewHolder> {
    private List<rankingCard> rankingList;
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lnyTop;
        public CardView cardLeague;
        public TextView txtTitle, txtSubtitle, txtGroupID;

        public MyViewHolder(View v) {
            super(v);
            lnyTop = (LinearLayout) v.findViewById(R.id.lnyTop);
            cardLeague = (CardView) v.findViewById(R.id.cardLeague);

            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtSubtitle = (TextView) v.findViewById(R.id.txtSubtitle);
            txtGroupID = (TextView) v.findViewById(R.id.txtGroupID);
        }
    }


    public rankingAdapter(Activity a, List<rankingCard> rLeagues) {
        activity = a;
        rankingList = rLeagues;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ranking_card, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final rankingCard league = rankingList.get(position);

        // Both branches are needed: a holder reused from position 0 would otherwise keep the top
        // section visible further down the list.
        if(position > 0){
            // Invisible If is not first element
            holder.lnyTop.setVisibility(View.GONE);
        } else {
            // Visible If is first element
            holder.lnyTop.setVisibility(View.VISIBLE);
        }

        holder.txtTitle.setText(league.getLeague());
        holder.txtSubtitle.setText(league.getDescription());
        // The click handler treats ids "0" and "1" as the global and country rankings, so no id is
        // shown for them; any other card shows its id, for example "57".
        if(league.getId().equals("0") || league.getId().equals("1")){
            holder.txtGroupID.setText("");
        } else {
            holder.txtGroupID.setText(league.getId());
        }


        // Set onClick Listener
        holder.cardLeague.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set specific main title or logo
                mainActivity.setTitleOrLogo(league.getLeague(), false);

                String type;
                // The same id mapping as in profileRankingAdapter: "0" gives global, "1" gives
                // country, and anything else, such as "57", gives group.
                switch (league.getId()){
                    case "0" : type = "global"; break;
                    case "1" : type = "country"; break;
                    default: type = "group"; break;
                }

                // Replaces the main content area and adds the step to the back stack, so Back
                // returns to this list.
                mainActivity.mainFragmentManager.beginTransaction().replace(R.id.flContent, groupFragment.newInstance(type, league.getId())).addToBackStack("mainActivity").commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return rankingList.size();
    }
}
