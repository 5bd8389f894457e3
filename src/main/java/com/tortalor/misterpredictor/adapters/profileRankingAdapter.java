/*
 * Lists the user's ranking groups as rows showing each rankingCard's name, points and position.
 * Tapping a row sets the main title to the group's name and replaces the main content area with a
 * groupFragment. The fragment's type comes from the card id: "0" gives global, "1" gives country,
 * and anything else gives group. The transaction goes on the back stack, so Back returns to the
 * screen shown before.
 */
package com.tortalor.misterpredictor.adapters;

import android.app.Activity;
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

public class profileRankingAdapter extends RecyclerView.Adapter<profileRankingAdapter.MyViewHolder> {
    private List<rankingCard> rankingList;
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lnyNormal;
        public TextView txtGroupName, txtGroupPosition, txtGroupPoints;

        public MyViewHolder(View v) {
            super(v);
            lnyNormal = (LinearLayout) v.findViewById(R.id.lnyNormal);

            txtGroupName = (TextView) v.findViewById(R.id.txtGroupName);
            txtGroupPosition = (TextView) v.findViewById(R.id.txtGroupPosition);
            txtGroupPoints = (TextView) v.findViewById(R.id.txtGroupPoints);
        }
    }


    public profileRankingAdapter(Activity a, List<rankingCard> rLeagues) {
        activity = a;
        rankingList = rLeagues;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_ranking_card, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The click listener is set again on every binding, so a recycled row opens the group it
        // now shows rather than an earlier one.
        final rankingCard group = rankingList.get(position);

        holder.txtGroupName.setText(group.getLeague());
        holder.txtGroupPoints.setText(group.getPoints());
        holder.txtGroupPosition.setText(group.getPosition());

        // Set onClick Listener
        holder.lnyNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set specific main title or logo
                mainActivity.setTitleOrLogo(group.getLeague(), false);

                // For example, id "1" opens groupFragment.newInstance("country", "1") and id "57"
                // opens newInstance("group", "57").
                String type;
                switch (group.getId()){
                    case "0" : type = "global"; break;
                    case "1" : type = "country"; break;
                    default: type = "group"; break;
                }

                // Uses mainActivity's static fragment manager rather than this adapter's activity;
                // addToBackStack lets Back return to the list.
                mainActivity.mainFragmentManager.beginTransaction().replace(R.id.flContent, groupFragment.newInstance(type, group.getId())).addToBackStack("mainActivity").commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return rankingList.size();
    }
}
