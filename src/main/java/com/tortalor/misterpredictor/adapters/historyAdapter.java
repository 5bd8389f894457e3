/*
 * Binds a list of matchCard2 entries to recycled match_card rows, where each row shows one of
 * three panels: a no-results notice, a load-more control or a match card. The match date doubles
 * as a marker: "null" selects the notice, "true" the load-more row (whose league field holds a
 * page number), anything else a real match. For real matches, onBindViewHolder picks
 * setCustomMatch, setCurrentMatch or setPastMatch from the status and prediction status. The
 * predict button posts the typed scores through the app request queue and, on success, rewrites
 * the entry so later binds show it confirmed.
 */
package com.tortalor.misterpredictor.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.appController;
import com.tortalor.misterpredictor.cards.matchCard2;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.fragments.historyFragment;
import com.tortalor.misterpredictor.mainActivity;
import com.tortalor.misterpredictor.matchesHistoryActivity;
import com.tortalor.misterpredictor.purchasesActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row is inflated from one layout and reconfigured on each bind, so all per-row state lives
 * in the views and in the matchCard2 entries.
 */
public class historyAdapter extends RecyclerView.Adapter<historyAdapter.MyViewHolder> {

    /**
     * Looks up every child view of a match_card row once, so binding only sets values; the three
     * LinearLayouts are alternative panels of the same row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView lblLeague, lblDate, lblLocal, lblVisitor, txtLocalScoreFinal, txtVisitorScoreFinal;
        public EditText txtLocalScore, txtVisitorScore;
        public ImageView imgLocal, imgVisitor, btnLoad, imgHistory;
        public Button btnPredict, btnWin;
        public LinearLayout lnyMatch, lnyLoad, lnyNoResults;

        public MyViewHolder(View view) {
            super(view);

            lblLeague = (TextView) view.findViewById(R.id.lblLeague);
            lblDate   = (TextView) view.findViewById(R.id.lblDate);
            lblLocal   = (TextView) view.findViewById(R.id.lblLocal);
            lblVisitor   = (TextView) view.findViewById(R.id.lblVisitor);
            txtLocalScore    = (EditText) view.findViewById(R.id.txtLocalScore);
            txtVisitorScore    = (EditText) view.findViewById(R.id.txtVisitorScore);
            txtLocalScoreFinal   = (TextView) view.findViewById(R.id.txtLocalScoreFinal);
            txtVisitorScoreFinal   = (TextView) view.findViewById(R.id.txtVisitorScoreFinal);
            imgLocal = (ImageView) view.findViewById(R.id.imgLocal);
            imgVisitor = (ImageView) view.findViewById(R.id.imgVisitor);
            btnPredict = (Button) view.findViewById(R.id.btnPredict);
            btnWin = (Button) view.findViewById(R.id.btnWin);
            btnLoad =  (ImageView) view.findViewById(R.id.btnLoad);
            lnyMatch = (LinearLayout) view.findViewById(R.id.lnyMatch);
            lnyLoad = (LinearLayout) view.findViewById(R.id.lnyLoad);
            lnyNoResults = (LinearLayout) view.findViewById(R.id.lnyNoResults);
            imgHistory = (ImageView) view.findViewById(R.id.imgHistory);

        }
    }


    /**
     * Context for Glide, dialogs, toasts, the stored user id lookup and starting activities.
     */
    private Activity activity;
    /**
     * Backing list: its size is the item count, and a successful prediction edits its elements in
     * place.
     */
    private List<matchCard2> matchList;
    /**
     * Receives the load-more request from the marker row.
     */
    private historyFragment fragment ;


    public historyAdapter(Activity a, List<matchCard2> matchList, historyFragment fragment) {
        this.activity   = a;
        this.matchList  = matchList;
        this.fragment   = fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the root's layout params resolve against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.match_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Final so the listeners below can capture it; they read it when clicked, not at bind
        // time.
        final matchCard2 match = matchList.get(position);

        // Rows are recycled, so all three panels are hidden first; otherwise a row reused from
        // another kind of entry would keep its old panel visible beside the new one.
        holder.lnyMatch.setVisibility(View.GONE);
        holder.lnyLoad.setVisibility(View.GONE);
        holder.lnyNoResults.setVisibility(View.GONE);

        // The literal "null" means no results, "true" means a load-more row, and any other value
        // is shown as a real match date.
        if(match.getDate().equals("null")){
            holder.lnyNoResults.setVisibility(View.VISIBLE);

        }else if(match.getDate().equals("true")){
            holder.lnyLoad.setVisibility(View.VISIBLE);
                // The marker entry carries the page it was loaded with in its league field, and
                // Integer.parseInt throws if that field is not numeric; e.g. league "2" makes a
                // click ask the fragment for page 3.
                final int currentPage = Integer.parseInt(match.getLeague());

            holder.lnyLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The next page is requested before removeLoad is called, in that order.
                    fragment.setMatches(currentPage + 1);
                    fragment.removeLoad();
                }
            });

        }else {
            holder.lnyMatch.setVisibility(View.VISIBLE);
            holder.lblLeague.setText(match.getLeague());
            holder.lblDate.setText(match.getDate());
            holder.lblLocal.setText(match.getLocal());
            holder.lblVisitor.setText(match.getVisitor());

            // Every occurrence of "60x" in the shield URL is swapped, e.g. ".../60x60/a.png"
            // becomes ".../90x60/a.png".
            String lShield = match.getLocalShield().replaceAll("60x","90x");
            String vShield = match.getVisitorShield().replaceAll("60x", "90x");

            Glide.with(activity)
                    .load(lShield)
                    .into(holder.imgLocal);

            Glide.with(activity)
                    .load(vShield)
                    .into(holder.imgVisitor);


            // Touching a score box clears it so the typed digit replaces the shown prediction;
            // returning false leaves the touch unconsumed, so the EditText still takes focus and
            // opens the keyboard.
            holder.txtLocalScore.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    holder.txtLocalScore.setText("");
                    return false;
                }
            });

            holder.txtVisitorScore.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    holder.txtVisitorScore.setText("");
                    return false;
                }
            });


            // Each helper shows the real scores in the Final labels and the predicted scores in
            // the editable boxes.
            String lS = match.getLocalScore().toString();
            String vS = match.getVisitorScore().toString();
            String lP = match.getPredictionLocal();
            String vP = match.getPredictionVisitor();

            // Status "0", "2" and "3" use setCustomMatch whatever the prediction status; "-1" uses
            // setCurrentMatch, and any other status is treated as past and uses setPastMatch.
            if(match.getStatus().equals("0")){//Live match


                setCustomMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);

            }else if(match.getStatus().equals("2")){//Cancelled

                setCustomMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "2", holder.btnWin);

            }else if(match.getStatus().equals("3")){//In process

                setCustomMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "3", holder.btnWin);

            }else if(match.getStatus().equals("-1")){//Current Matches

                // Only prediction status "1" locks the row as confirmed; every other value,
                // unknown ones included, is passed as "0", so the row stays open for a prediction.
                switch(match.getPredictionStatus()){
                    case "0":
                        setCurrentMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);
                        break;
                    case "1":
                        setCurrentMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "1", holder.btnWin);
                        break;
                    default:
                        setCurrentMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);
                        break;
                }

            }else{//Past Matches

                // Unknown prediction statuses fall back to "0", shown as an ended match, so
                // setPastMatch only ever receives "0", "2", "3" or "4".
                switch(match.getPredictionStatus()){
                    case "0":
                        setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);
                        break;
                    case "2":
                        setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "2", holder.btnWin);
                        break;
                    case "3":
                        setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "3", holder.btnWin);
                        break;
                    case "4":
                        setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "4", holder.btnWin);
                        break;
                    default:
                        setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);
                        break;
                }

            }


            // Reattached on every bind, replacing the listener of whatever match this holder
            // showed before.
            holder.btnPredict.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // The button's own label decides the action: setCurrentMatch with case "0" is
                    // the only path that labels it "Pronosticar", so only those rows send a
                    // prediction; every other label leads to a status toast.
                    if(holder.btnPredict.getText().toString().toLowerCase().equals("pronosticar")){
                        //Make Prediction

                        final String tmpLS = holder.txtLocalScore.getText().toString();
                        // Read at click time, so the values sent are what the user typed, not the
                        // bound predictions.
                        final String tmpVS = holder.txtVisitorScore.getText().toString();

                        // A prediction is sent only when neither box is empty or holds "-";
                        // otherwise a toast asks the user to complete it.
                        if(!tmpLS.equals("-") && !tmpVS.equals("-") && !tmpLS.equals("") && !tmpVS.equals("") && !tmpLS.equals(null) && !tmpVS.equals(null)) {

                            String league_id = "league_id=" + match.getLeagueID();
                            String match_id = "match_id=" + match.getMatchID();
                            String user_id = "user_id=" + prototype.getUserValue(activity, "UID");
                            String local = "local=" + tmpLS;
                            String visitor = "visitor=" + tmpVS;

                            String URL = "https://api.predictions.example/misterpredictor/api/predictions/add/";

                            // Joined as a form body, e.g.
                            // league_id=5&match_id=12&user_id=7&local=2&visitor=1, with the user
                            // id read from stored user values under "UID".
                            String params = league_id + "&" + match_id + "&" + user_id + "&" + local + "&" + visitor;
                            StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject json) {

                                    // Runs on every parsed response before the code is checked, so
                                    // it happens whether or not the prediction was accepted.
                                    mainActivity.executeUserDataHandler(true);

                                    try {
                                        // Any code other than "03" is taken as success; a response
                                        // without a "code" key throws JSONException and is
                                        // reported instead.
                                        if (json.getString("code").equals("03")) {//Not enough coins
                                            // The dialog is built and shown through runOnUiThread;
                                            // "SI" opens purchasesActivity and "NO" only closes
                                            // it.
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                    builder.setTitle("Advertencia");
                                                    builder.setMessage("No tiene monedas para realizar el pronostico, ir a comprar monedas?");
                                                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    });
                                                    builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            prototype.intent(activity, purchasesActivity.class);
                                                        }
                                                    });

                                                    builder.show();

                                                }
                                            });

                                        } else {//Prediction made

                                            // The row is locked in place to match what
                                            // setCurrentMatch shows for prediction status "1".
                                            // Only while the row still shows this match: scrolled meanwhile, it shows another.
                                            if (holder.getAdapterPosition() == matchList.indexOf(match)) {
                                                holder.txtLocalScore.setEnabled(false);
                                                holder.txtVisitorScore.setEnabled(false);

                                                Button b = (Button) view;
                                                b.setText("Confirmado");
                                                b.setBackgroundColor(Color.parseColor("#4A4A4A"));
                                            }

                                            // Updated whether or not the row is still on screen,
                                            // so the next bind of this entry goes through
                                            // setCurrentMatch with "1" and shows the sent scores
                                            // as confirmed.
                                            match.setStatus("-1");
                                            match.setPredictionStatus("1");
                                            match.setPredictionLocal(tmpLS);
                                            match.setPredictionVisitor(tmpVS);

                                        }

                                    } catch (JSONException e) {
                                        prototype.reportCrash(e);
                                    }
                                    // Re-enabled after every parsed response, undoing the disable
                                    // that follows queueing.
                                    holder.btnPredict.setEnabled(true);
                                }
                            });

                            appController.getInstance().addToRequestQueue(sr);
                            // Disabled until a response arrives, so repeated taps don't queue
                            // duplicate predictions for the same match.
                            holder.btnPredict.setEnabled(false);

                        }else{
                            prototype.toast(activity, "Complete correctamente su pronostico.");
                        }
                    }else{//Show match status message
                        // Stays null, and no toast shows, for a current match whose prediction
                        // status is not "1".
                        String msg = null;

                        if(match.getStatus().equals("2")){//Cancelado
                            msg = "El partido ha sido cancelado.";

                        }else if(match.getStatus().equals("0")){//En Vivo
                            msg = "El partido esta en vivo.";
                        }else if(match.getStatus().equals("3")){//En Proceso
                            msg = "El partido esta en proceso.";
                        }else if(match.getStatus().equals("-1")){//Current Matches
                            switch(match.getPredictionStatus()){
                                case "1":
                                    msg = "El partido ya ha sido confirmado.";
                                    break;
                            }
                        }else {//Past Matches
                            // Mirrors the labels setPastMatch sets: "2" and "3" report points, "4"
                            // a loss, any other value an ended match.
                            switch(match.getPredictionStatus()){
                                case "0":
                                    msg = "El partido ya ha finalizado.";
                                    break;
                                case "2":
                                    msg = "Usted ha obtenido 3 puntos.";
                                    break;
                                case "3":
                                    msg = "Usted ha obtenido 1 punto.";
                                    break;
                                case "4":
                                    msg = "Usted ha perdido.";
                                    break;
                                default:
                                    msg = "El partido ya ha finalizado.";
                                    break;
                            }
                        }

                        if(msg != null) {
                            prototype.toast(activity, msg);
                        }
                    }

                }
            });


            // Opens matchesHistoryActivity with this match's local and visitor team ids.
            holder.imgHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                goToMatchesHistory(match.getLocalID(), match.getVisitorID());                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // Counts marker entries too, since load-more and no-results rows are elements of the same
        // list.
        return matchList.size();
    }


    /**
     * Shows a match not yet played: case "0" leaves both boxes editable with a blue "Pronosticar"
     * button, any other case disables them and shows a grey "Confirmado". The win badge is hidden
     * in both.
     */
    public void setCurrentMatch(String lS, String vS, String lP, String vP, TextView txtLocalScore, TextView txtVisitorScore, TextView txtLocalScoreFinal, TextView txtVisitorScoreFinal, Button btnPredict, String matchCase, Button btnWin){

        txtLocalScoreFinal.setVisibility(View.VISIBLE);
        txtVisitorScoreFinal.setVisibility(View.VISIBLE);

        btnWin.setVisibility(View.GONE);
        btnPredict.setVisibility(View.VISIBLE);

        txtLocalScoreFinal.setText(lS);
        txtVisitorScoreFinal.setText(vS);
        txtLocalScore.setText(lP);
        txtVisitorScore.setText(vP);


        Boolean enabled = (matchCase.equals("0"));
        String txt = (enabled.equals(true)) ? "Pronosticar" : "Confirmado" ;
        String s = (enabled.equals(true)) ? "#3174FA" : "#4A4A4A" ;

        txtLocalScore.setEnabled(enabled);
        txtVisitorScore.setEnabled(enabled);
        btnPredict.setText(txt);
        btnPredict.setBackgroundColor(Color.parseColor(s));

    }

    /**
     * Shows a finished match with editing off: cases "2" and "3" replace the predict button with a
     * "+3" or "+1" badge, while "0" and "4" keep it with a grey "Finalizado" or red "Perdido"
     * label.
     */
    public void setPastMatch(String lS, String vS, String lP, String vP, TextView txtLocalScore, TextView txtVisitorScore, TextView txtLocalScoreFinal, TextView txtVisitorScoreFinal, Button btnPredict, String matchCase, Button btnWin){

        txtLocalScoreFinal.setVisibility(View.VISIBLE);
        txtVisitorScoreFinal.setVisibility(View.VISIBLE);
        txtLocalScoreFinal.setText(lS);
        txtVisitorScoreFinal.setText(vS);
        txtLocalScore.setText(lP);
        txtVisitorScore.setText(vP);

        String txt = null;
        String color = null;
        Boolean isWin = false;

        // txt and color stay null for other cases; onBindViewHolder only passes "0", "2", "3" or
        // "4", so the else branch below has both set whenever it runs.
        switch(matchCase) {
            case "0"://Ended Match
                txt = "Finalizado";
                color = "#959595";
                break;
            case "2"://+3 Points
                btnWin.setText("+3");
                isWin = true;
                break;
            case "3"://+1 Point
                btnWin.setText("+1");
                isWin = true;
                break;
            case "4"://Lost Game
                txt = "Perdido";
                color = "#D0021B";
                break;
        }

        txtLocalScore.setEnabled(false);
        txtVisitorScore.setEnabled(false);

        if(isWin){
            btnWin.setVisibility(View.VISIBLE);
            btnPredict.setVisibility(View.GONE);

        }else{
            btnWin.setVisibility(View.GONE);
            btnPredict.setVisibility(View.VISIBLE);
            btnPredict.setText(txt);
            btnPredict.setBackgroundColor(Color.parseColor(color));
        }

    }

    /**
     * Shows live, cancelled or in-process matches with both boxes disabled and a status label on
     * the predict button; enabled is never set to true here.
     */
    public void setCustomMatch(String lS, String vS, String lP, String vP, TextView txtLocalScore, TextView txtVisitorScore, TextView txtLocalScoreFinal, TextView txtVisitorScoreFinal, Button btnPredict, String matchCase, Button btnWin){

        txtLocalScoreFinal.setVisibility(View.VISIBLE);
        txtVisitorScoreFinal.setVisibility(View.VISIBLE);
        txtLocalScoreFinal.setText(lS);
        txtVisitorScoreFinal.setText(vS);
        txtLocalScore.setText(lP);
        txtVisitorScore.setText(vP);

        String txt = null;
        String color = null;
        Boolean enabled = false;

        // txt and color are set only for "0", "2" and "3", the only values onBindViewHolder
        // passes.
        switch(matchCase){
            case "0" : //Live
                txt = "En Vivo";
                color = "#F5A623";
                break;
            case "2": //Cancelled
                txt = "Cancelado";
                color = "#272727";
                break;
            case "3" : //In process
                txt = "En Proceso";
                color = "#F5A623";
                break;
        }

        txtLocalScore.setEnabled(enabled);
        txtVisitorScore.setEnabled(enabled);

        btnWin.setVisibility(View.GONE);
        btnPredict.setVisibility(View.VISIBLE);

        btnPredict.setText(txt);
        btnPredict.setBackgroundColor(Color.parseColor(color));

    }

    /**
     * Passes the ids under the extras "local" and "visitor" and starts the activity from the
     * adapter's activity field.
     */
    void goToMatchesHistory(String local, String visitor){
        Intent i = new Intent(activity, matchesHistoryActivity.class);
        i.putExtra("local", local);
        i.putExtra("visitor", visitor);
        activity.startActivity(i);
    }

}
