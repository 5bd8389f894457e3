/*
 * Shows a list of matchCard items in a RecyclerView, one row per match, with league, date, team
 * names, shields, final scores and the user's predicted scores, and lets the user submit a
 * prediction from a row. onCreateViewHolder checks the first item and marks the whole list as a
 * "no results" placeholder when its date is the string "null". It stores this in the shared
 * isNoResults flag, which the holder constructor and onBindViewHolder both read. onBindViewHolder
 * picks setCustomMatch, setCurrentMatch or setPastMatch from the match status and the prediction
 * status. Those set the score fields, the button label and color, and which of the two buttons
 * shows. A click on a "Pronosticar" button posts the scores through Volley, and an accepted reply
 * rewrites the matchCard so later rebinds show it as confirmed.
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
import com.tortalor.misterpredictor.cards.matchCard;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.mainActivity;
import com.tortalor.misterpredictor.matchesHistoryActivity;
import com.tortalor.misterpredictor.purchasesActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Position 0 gets view type 1 and, unless the list is a no-results placeholder, the header_card
 * layout; all other rows use match_card.
 */
public class matchAdapter extends RecyclerView.Adapter<matchAdapter.MyViewHolder> {

    /**
     * The caller's list itself, not a copy. getItemCount and binding read it live, and the
     * prediction callback changes its items in place.
     */
    private List<matchCard> matchList;
    private Activity activity;
    /**
     * One flag for the whole adapter. It is recomputed from item 0 on every onCreateViewHolder
     * call and read by every holder and every bind.
     */
    private boolean isNoResults = false;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView lblLeague, lblDate, lblLocal, lblVisitor, txtLocalScoreFinal,txtVisitorScoreFinal;
        public EditText txtLocalScore,txtVisitorScore;
        public ImageView imgLocal,imgVisitor;
        public Button btnPredict,btnWin;
        public ImageView imgHistory;
        public LinearLayout lnyMatch;
        public LinearLayout lnyNoResults;

        public MyViewHolder(View view) {
            super(view);
            lblLeague = (TextView)view.findViewById(R.id.lblLeague);
            lblDate = (TextView)view.findViewById(R.id.lblDate);
            lblLocal = (TextView)view.findViewById(R.id.lblLocal);
            lblVisitor = (TextView)view.findViewById(R.id.lblVisitor);
            txtLocalScore = (EditText)view.findViewById(R.id.txtLocalScore);
            txtVisitorScore = (EditText)view.findViewById(R.id.txtVisitorScore);
            txtLocalScoreFinal = (TextView)view.findViewById(R.id.txtLocalScoreFinal);
            txtVisitorScoreFinal = (TextView)view.findViewById(R.id.txtVisitorScoreFinal);
            imgLocal = (ImageView)view.findViewById(R.id.imgLocal);
            imgVisitor = (ImageView)view.findViewById(R.id.imgVisitor);
            btnPredict = (Button)view.findViewById(R.id.btnPredict);
            btnWin = (Button)view.findViewById(R.id.btnWin);
            imgHistory = (ImageView)view.findViewById(R.id.imgHistory);
            // MyViewHolder is an inner class, so this reads the adapter's flag, which
            // onCreateViewHolder sets just before building the holder. Outside no-results mode
            // these two panels stay null, and onBindViewHolder only touches them when the flag is
            // set.
            if(isNoResults)
            {
                lnyMatch = (LinearLayout)view.findViewById(R.id.lnyMatch);
                lnyNoResults = (LinearLayout)view.findViewById(R.id.lnyNoResults);
            }
        }
    }


    public matchAdapter(Activity activity,List<matchCard> matchList) {
        this.activity = activity;
        this.matchList = matchList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Needs at least one item in matchList because of get(0). The flag must be set before new
        // MyViewHolder below, since the constructor reads it.
        isNoResults = matchList.get(0).getDate().equals("null") ;
        // In no-results mode position 0 also gets match_card rather than the header layout.
        if(viewType == 1 && !isNoResults)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_card, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Every row shows the placeholder panel; no match data is bound.
        if(isNoResults)
        {
            holder.lnyMatch.setVisibility(View.GONE);
            holder.lnyNoResults.setVisibility(View.VISIBLE);
        }
        else {
            // Final because the touch and click listeners below capture it and use it after this
            // method returns.
            final matchCard match = matchList.get(position);
            holder.lblLeague.setText(match.getLeague());
            holder.lblDate.setText(match.getDate());
            holder.lblLocal.setText(match.getLocal());
            holder.lblVisitor.setText(match.getVisitor());

            // replaceAll swaps every "60x" in the shield URL, so "a_60x.png" becomes "a_90x.png";
            // URLs without it load unchanged.
            String lShield = match.getLocalShield().replaceAll("60x", "90x");
            String vShield = match.getVisitorShield().replaceAll("60x", "90x");
            Glide.with(activity).load(lShield).into(holder.imgLocal);
            Glide.with(activity).load(vShield).into(holder.imgVisitor);

            // Fires on every touch event and clears the field. Returning false leaves the event to
            // the EditText, so it still takes focus and edits normally.
            holder.txtLocalScore.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    holder.txtLocalScore.setText("");
                    return false;
                }
            });
            holder.txtVisitorScore.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    holder.txtVisitorScore.setText("");
                    return false;
                }
            });

            String lS = match.getLocalScore().toString();
            String vS = match.getVisitorScore().toString();
            String lP = match.getPredictionLocal();
            String vP = match.getPredictionVisitor();

            // Status "0", "2" and "3" pass straight through as the case for setCustomMatch. Status
            // "-1" uses setCurrentMatch, where prediction status "1" stays "1" and anything else
            // becomes "0". Any other status uses setPastMatch with prediction status "2", "3" or
            // "4", and anything else becomes "0". For example, status "5" with prediction status
            // "3" shows the "+1" button.
            if (match.getStatus().equals("0"))
                setCustomMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);
            else if (match.getStatus().equals("2"))
                setCustomMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "2", holder.btnWin);
            else if (match.getStatus().equals("3"))
                setCustomMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "3", holder.btnWin);
            else if (match.getStatus().equals("-1")) {
                switch (match.getPredictionStatus()) {
                    case "1":
                        setCurrentMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "1", holder.btnWin);
                        break;
                    case "0":
                    default:
                        setCurrentMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);
                        break;
                }
            } else {
                switch (match.getPredictionStatus()) {
                    case "2":
                        setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "2", holder.btnWin);
                        break;
                    case "3":
                        setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "3", holder.btnWin);
                        break;
                    case "4":
                        setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "4", holder.btnWin);
                        break;
                    case "0":
                    default:
                        setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);
                        break;
                }
            }

            // The branch follows the button's current label, not the match fields. Only a label
            // equal to "pronosticar" (ignoring case), which setCurrentMatch sets for case "0",
            // leads to a submission.
            holder.btnPredict.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    if (holder.btnPredict.getText().toString().toLowerCase().equals("pronosticar")) {
                        final String tmpLS = holder.txtLocalScore.getText().toString();
                        final String tmpVS = holder.txtVisitorScore.getText().toString();

                        // Both fields must be non-empty and not "-" before anything is sent.
                        if (!tmpLS.equals("-") && !tmpVS.equals("-") && !tmpLS.equals("") && !tmpVS.equals("") && !tmpLS.equals(null) && !tmpVS.equals(null)) {
                            String league_id = "league_id=" + match.getLeagueID();
                            String match_id = "match_id=" + match.getMatchID();
                            String user_id = "user_id=" + prototype.getUserValue(activity, "UID");
                            String local = "local=" + tmpLS;
                            String visitor = "visitor=" + tmpVS;
                            String URL = "https://api.predictor.example/misterpredictor/api/predictions/add/";
                            // Form body such as
                            // "league_id=L&match_id=M&user_id=U&local=2&visitor=1", with the typed
                            // values inserted as they are.
                            String params = league_id + "&" + match_id + "&" + user_id + "&" + local + "&" + visitor;

                            StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject json) {
                                    // Runs on every reply, before the code is checked.
                                    mainActivity.executeUserDataHandler(true);

                                    try {
                                        // Any code other than "03" counts as accepted. "03" opens
                                        // a dialog whose "SI" button opens purchasesActivity.
                                        if (!json.getString("code").equals("03")) {
                                            // Only while the row still shows this match: scrolled meanwhile, it shows another.
                                            if (holder.getAdapterPosition() == matchList.indexOf(match)) {
                                                holder.txtLocalScore.setEnabled(false);
                                                holder.txtVisitorScore.setEnabled(false);

                                                Button b = (Button) view;
                                                b.setText("Confirmado");
                                                b.setBackgroundColor(Color.parseColor("#4A4A4A"));
                                            }

                                            // The model is updated even if the row now shows
                                            // another match. Status "-1" with prediction status
                                            // "1" makes the next bind use setCurrentMatch case
                                            // "1", with the sent scores shown locked and labelled
                                            // "Confirmado".
                                            match.setStatus("-1");
                                            match.setPredictionStatus("1");
                                            match.setPredictionLocal(tmpLS);
                                            match.setPredictionVisitor(tmpVS);
                                        } else {
                                            // The dialog is built and shown inside a Runnable on
                                            // the activity's UI thread.
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                                    builder.setTitle("Advertencia");
                                                    builder.setMessage("No tiene monedas para realizar el pronostico, ir a comprar monedas?");
                                                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // "NO" only closes the dialog.
                                                            return;
                                                        }
                                                    });
                                                    builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            prototype.intent(activity, purchasesActivity.class);
                                                        }
                                                    });
                                                    builder.show();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        prototype.reportCrash(e);
                                    }
                                    // Runs after an accepted reply, a "03" reply, or a reply whose
                                    // "code" could not be read.
                                    holder.btnPredict.setEnabled(true);
                                }
                            });

                            // The button is disabled once the request is queued and stays off
                            // until onResponse re-enables it, which blocks a second submission in
                            // between.
                            appController.getInstance().addToRequestQueue(sr);
                            holder.btnPredict.setEnabled(false);
                        } else {
                            prototype.toast(activity, "Complete correctamente su pronostico.");
                        }

                    } else {
                        // Any other label only explains the row's state with a toast, using the
                        // same status mapping as binding. For status "-1" with a prediction status
                        // other than "1", msg stays null and nothing is shown.
                        String msg = null;

                        if (match.getStatus().equals("2"))
                            msg = "El partido ha sido cancelado.";
                        else if (match.getStatus().equals("0"))
                            msg = "El partido esta en vivo.";
                        else if (match.getStatus().equals("3"))
                            msg = "El partido esta en proceso.";
                        else if (match.getStatus().equals("-1")) {
                            switch (match.getPredictionStatus()) {
                                case "1":
                                    msg = "El partido ya ha sido confirmado.";
                                    break;
                            }
                        } else {
                            // For example, status "1" with prediction status "2" gives "Usted ha
                            // obtenido 3 puntos.".
                            switch (match.getPredictionStatus()) {
                                case "2":
                                    msg = "Usted ha obtenido 3 puntos.";
                                    break;
                                case "3":
                                    msg = "Usted ha obtenido 1 punto.";
                                    break;
                                case "4":
                                    msg = "Usted ha perdido.";
                                    break;
                                case "0":
                                default:
                                    msg = "El partido ya ha finalizado.";
                                    break;
                            }
                        }

                        if (msg != null)
                            prototype.toast(activity, msg);
                    }
                }
            });
            // Opens the history screen for this match's pair of teams.
            holder.imgHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMatchesHistory(match.getLocalID(), match.getVisitorID());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is type 1; onCreateViewHolder reads this to pick the header layout.
        return isPositionHeader(position) ? 1 : 0;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Used for status "-1". Case "0" leaves both prediction fields editable and labels the button
     * "Pronosticar" with the active color. Any other case locks the fields and shows "Confirmado"
     * in the same dark color the accept callback uses. btnWin is always hidden here.
     */
    public void setCurrentMatch(String lS, String vS, String lP, String vP,TextView txtLocalScore,TextView txtVisitorScore, TextView txtLocalScoreFinal, TextView txtVisitorScoreFinal, Button btnPredict,String matchCase,Button btnWin) {
        txtLocalScoreFinal.setVisibility(View.VISIBLE);
        txtVisitorScoreFinal.setVisibility(View.VISIBLE);
        btnWin.setVisibility(View.GONE);
        btnPredict.setVisibility(View.VISIBLE);

        txtLocalScoreFinal.setText(lS);
        txtVisitorScoreFinal.setText(vS);
        txtLocalScore.setText(lP);
        txtVisitorScore.setText(vP);
        String txt;
        Boolean enabled = matchCase.equals("0");
        if(enabled)
            txt = "Pronosticar";
        else
            txt = "Confirmado";
        String s = enabled ? "#3174FA" : "#4A4A4A";

        txtLocalScore.setEnabled(enabled);
        txtVisitorScore.setEnabled(enabled);
        btnPredict.setText(txt);
        btnPredict.setBackgroundColor(Color.parseColor(s));
    }

    /**
     * Used for finished matches. Cases "2" and "3" hide btnPredict and show btnWin as "+3" or
     * "+1". Cases "0" and "4" show btnPredict labelled "Finalizado" or "Perdido" with its own
     * color. matchCase must be one of these four, since color stays null otherwise;
     * onBindViewHolder passes only these.
     */
    public void setPastMatch(String lS, String vS, String lP, String vP,TextView txtLocalScore,TextView txtVisitorScore, TextView txtLocalScoreFinal, TextView txtVisitorScoreFinal, Button btnPredict,String matchCase,Button btnWin) {

        txtLocalScoreFinal.setVisibility(View.VISIBLE);
        txtVisitorScoreFinal.setVisibility(View.VISIBLE);
        txtLocalScoreFinal.setText(lS);
        txtVisitorScoreFinal.setText(vS);
        txtLocalScore.setText(lP);
        txtVisitorScore.setText(vP);

        String txt = null,color = null;
        Boolean isWin = false;
        switch (matchCase){
            case "0":
                txt = "Finalizado";
                color = "#959595";
                break;
            case "2":
                btnWin.setText("+3");
                isWin = true;
                break;
            case "3":
                btnWin.setText("+1");
                isWin = true;
                break;
            case "4":
                txt = "Perdido";
                color = "#D0021B";
                break;
        }

        // A finished match's prediction can never be edited, whatever the case.
        txtLocalScore.setEnabled(false);
        txtVisitorScore.setEnabled(false);

        // btnWin and btnPredict are swapped explicitly in both branches because a recycled row may
        // still show the other one from its last match.
        if(isWin)
        {
            btnWin.setVisibility(View.VISIBLE);
            btnPredict.setVisibility(View.GONE);
        }
        else
        {
            btnWin.setVisibility(View.GONE);
            btnPredict.setVisibility(View.VISIBLE);
            btnPredict.setText(txt);
            btnPredict.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * Used for status "0", "2" and "3", labelled "En Vivo", "Cancelado" and "En Proceso".
     * matchCase must be one of these three, since color stays null otherwise; onBindViewHolder
     * passes only these. The prediction fields are locked and btnWin is hidden in every case.
     */
    public void setCustomMatch(String lS, String vS, String lP, String vP, TextView txtLocalScore,TextView txtVisitorScore, TextView txtLocalScoreFinal, TextView txtVisitorScoreFinal, Button btnPredict,String matchCase,Button btnWin) {
        txtLocalScoreFinal.setVisibility(View.VISIBLE);
        txtVisitorScoreFinal.setVisibility(View.VISIBLE);
        txtLocalScoreFinal.setText(lS);
        txtVisitorScoreFinal.setText(vS);
        txtLocalScore.setText(lP);
        txtVisitorScore.setText(vP);

        String txt = null,color = null;
        Boolean isWin = false;
        switch (matchCase){
            case "2":
                txt = "Cancelado";
                color = "#272727";
                break;
            case "3":
                txt = "En Proceso";
                color = "#F5A623";
                break;
            case "0":
                txt = "En Vivo";
                color = "#F5A623";
                break;
        }

        txtLocalScore.setEnabled(false);
        txtVisitorScore.setEnabled(false);
        btnWin.setVisibility(View.GONE);
        btnPredict.setVisibility(View.VISIBLE);
        btnPredict.setText(txt);
        btnPredict.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Passes the two team IDs as the extras "local" and "visitor" and starts
     * matchesHistoryActivity from the adapter's activity.
     */
    void goToMatchesHistory(String local, String visitor)
    {
        Intent i = new Intent(activity,matchesHistoryActivity.class);
        i.putExtra("local",local);
        i.putExtra("visitor",visitor);
        activity.startActivity(i);
    }
}
