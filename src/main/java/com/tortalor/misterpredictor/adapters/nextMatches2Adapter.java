/*
 * Fills a RecyclerView with match cards, either as a no-results panel or as one match per row with
 * league, date, team names, shields, scores and the user's predicted scores. onCreateViewHolder
 * checks the first item to decide the no-results mode and stores it in a field that the holder
 * constructor and onBindViewHolder both read. Binding sends each match, by its status and
 * prediction status, to setCustomMatch, setCurrentMatch or setPastMatch, which set the labels,
 * colours, visibility and locks. The predict button posts the typed scores and, on reply, marks
 * the card as confirmed or offers the purchases screen.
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

public class nextMatches2Adapter extends RecyclerView.Adapter<nextMatches2Adapter.MyViewHolder> {
    private List<matchCard> matchList;
    private Activity activity;
    /**
     * Shared by every holder and every binding. It is set from the first list item in
     * onCreateViewHolder and read by the MyViewHolder constructor, so it must be assigned before a
     * holder is built.
     */
    private boolean isNoResults = false;

    /**
     * Looks up the match_card child views once per inflated row, so binding does not search the
     * view tree on every scroll.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView lblLeague, lblDate, lblLocal, lblVisitor, txtLocalScoreFinal, txtVisitorScoreFinal;
        public EditText txtLocalScore, txtVisitorScore;
        public ImageView imgLocal, imgVisitor, imgHistory;
        public Button btnPredict, btnWin;
        public LinearLayout lnyMatch, lnyNoResults;

        public MyViewHolder(View view) {
            super(view);
            lblLeague = (TextView) view.findViewById(R.id.lblLeague);
            lblDate = (TextView) view.findViewById(R.id.lblDate);
            lblLocal = (TextView) view.findViewById(R.id.lblLocal);
            lblVisitor = (TextView) view.findViewById(R.id.lblVisitor);

            txtLocalScore = (EditText) view.findViewById(R.id.txtLocalScore);
            txtVisitorScore = (EditText) view.findViewById(R.id.txtVisitorScore);
            txtLocalScoreFinal = (TextView) view.findViewById(R.id.txtLocalScoreFinal);
            txtVisitorScoreFinal = (TextView) view.findViewById(R.id.txtVisitorScoreFinal);

            imgLocal = (ImageView) view.findViewById(R.id.imgLocal);
            imgVisitor = (ImageView) view.findViewById(R.id.imgVisitor);

            btnPredict = (Button) view.findViewById(R.id.btnPredict);
            btnWin = (Button) view.findViewById(R.id.btnWin);

            imgHistory = (ImageView) view.findViewById(R.id.imgHistory);

            // The two layout containers are looked up only in no-results mode and stay null
            // otherwise; onBindViewHolder touches them only in that mode.
            if(isNoResults) {
                lnyMatch = (LinearLayout)view.findViewById(R.id.lnyMatch);
                lnyNoResults = (LinearLayout)view.findViewById(R.id.lnyNoResults);
            }
        }
    }


    public nextMatches2Adapter(Activity a, List<matchCard> matchList) {
        activity = a;
        this.matchList = matchList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Check if it is No Results view.
        isNoResults = matchList.get(0).getDate().equals("null");
        // The flag set just above comes from the first item alone: its date is the literal text
        // "null" when the list stands for no matches. The same match_card layout is inflated
        // whatever viewType is passed.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_card, parent, false);
        // The constructor reads isNoResults, so it must run after the flag is set.
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // In no-results mode every position shows the same panel: the match block is hidden, the
        // empty view is shown and no listeners are attached.
        if(isNoResults){
            holder.lnyMatch.setVisibility(View.GONE);
            holder.lnyNoResults.setVisibility(View.VISIBLE); // show empty view
        } else {
            // Binding overwrites the texts, images, listeners, visibility and locks of a reused
            // holder, so the previous match shown in this row does not leak into it.
            final matchCard match = matchList.get(position);
            holder.lblLeague.setText(match.getLeague());
            holder.lblDate.setText(match.getDate());
            holder.lblLocal.setText(match.getLocal());
            holder.lblVisitor.setText(match.getVisitor());

            // Asks for a larger shield by swapping every "60x" in the URL for "90x". replaceAll
            // takes a regex, but "60x" has no special characters, so it matches literally. For
            // example, "s/60x60.png" becomes "s/90x60.png".
            String lShield = match.getLocalShield().replaceAll("60x","90x");
            String vShield = match.getVisitorShield().replaceAll("60x","90x");

            // Set Images using Glide
            Glide
                    .with(activity)
                    .load(lShield)
                    .into(holder.imgLocal);
            // Glide cancels an earlier load into the same reused ImageView, so a late image from
            // the row's previous match does not replace this one.
            Glide
                    .with(activity)
                    .load(vShield)
                    .into(holder.imgVisitor);

            // Set listener on every edittext to remove their default values.
            holder.txtLocalScore.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Clears the field on every touch event, not only the first, so touching the
                    // field again also wipes a score already typed.
                    holder.txtLocalScore.setText("");
                    // Returning false lets the EditText go on handling the touch, so it still
                    // takes focus and opens the keyboard.
                    return false;
                }
            });
            holder.txtVisitorScore.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    holder.txtVisitorScore.setText("");
                    return false;
                }
            });

            // lS and vS are the match's own scores for the read-only result fields. lP and vP are
            // the user's predicted scores, which go into the editable fields.
            String lS = match.getLocalScore().toString();
            String vS = match.getVisitorScore().toString();
            String lP = match.getPredictionLocal();
            String vP = match.getPredictionVisitor();

            /********** RIGHT CONTENT **********/
            // If match is CURRENT
            if (match.getStatus().equals("0")){ // LIVE
                // Statuses "0", "2" and "3" all go to setCustomMatch, which locks the inputs and
                // labels the button by the case passed.
                setCustomMatch(lS,vS,lP,vP,holder.txtLocalScore,holder.txtVisitorScore,holder.txtLocalScoreFinal,holder.txtVisitorScoreFinal,holder.btnPredict,"0",holder.btnWin);

            } else if (match.getStatus().equals("2")) {  // CANCELLED
                setCustomMatch(lS,vS,lP,vP,holder.txtLocalScore,holder.txtVisitorScore,holder.txtLocalScoreFinal,holder.txtVisitorScoreFinal,holder.btnPredict,"2",holder.btnWin);
            } else if (match.getStatus().equals("3")) { // IN PROCESS
                setCustomMatch(lS,vS,lP,vP,holder.txtLocalScore,holder.txtVisitorScore,holder.txtLocalScoreFinal,holder.txtVisitorScoreFinal,holder.btnPredict,"3",holder.btnWin);

            } else if (match.getStatus().equals("-1")) {
                // Status "-1" goes to setCurrentMatch. Prediction status "1" locks the card as
                // confirmed; "0" and any other value leave it open. This is the only path that
                // labels the button "Pronosticar".
                switch (match.getPredictionStatus()){
                    case "1": //PENDING MATCH
                        setCurrentMatch(lS,vS,lP,vP,holder.txtLocalScore,holder.txtVisitorScore,holder.txtLocalScoreFinal,holder.txtVisitorScoreFinal,holder.btnPredict,"1",holder.btnWin);
                        break;
                    case "0":
                    default:  // OPEN FOR PREDICTION
                        setCurrentMatch(lS,vS,lP,vP,holder.txtLocalScore,holder.txtVisitorScore,holder.txtLocalScoreFinal,holder.txtVisitorScoreFinal,holder.btnPredict,"0",holder.btnWin);
                        break;
                }
            } else {
                // If match is PAST
                switch (match.getPredictionStatus()){
                    // Any status not handled above counts as finished. Prediction status "2" or
                    // "3" shows the points badge, "4" shows the lost label, and anything else
                    // shows the finished label.
                    case "2":
                        setPastMatch(lS,vS,lP,vP,holder.txtLocalScore,holder.txtVisitorScore,holder.txtLocalScoreFinal,holder.txtVisitorScoreFinal,holder.btnPredict,"2",holder.btnWin); //PREDICTION EXACT
                        break;
                    case "3":
                        setPastMatch(lS,vS,lP,vP,holder.txtLocalScore,holder.txtVisitorScore,holder.txtLocalScoreFinal,holder.txtVisitorScoreFinal,holder.btnPredict,"3",holder.btnWin); // PREDICTION RIGHT
                        break;
                    case "4":
                        setPastMatch(lS,vS,lP,vP,holder.txtLocalScore,holder.txtVisitorScore,holder.txtLocalScoreFinal,holder.txtVisitorScoreFinal,holder.btnPredict,"4",holder.btnWin);// PREDICTION FAILED
                        break;
                    case "0":
                    default:  // PREDICTION CLOSED
                        setPastMatch(lS,vS,lP,vP,holder.txtLocalScore,holder.txtVisitorScore,holder.txtLocalScoreFinal,holder.txtVisitorScoreFinal,holder.btnPredict,"0",holder.btnWin);
                        break;
                }
            }

            /********** LISTENERS *************/
            // Predict button listener
            holder.btnPredict.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Send the prediction
                    if (holder.btnPredict.getText().toString().toLowerCase().equals("pronosticar")){
                        // The button's label serves as the state check: only setCurrentMatch with
                        // case "0" writes "Pronosticar", so the lowercase comparison chooses
                        // between sending and explaining. Both scores are read as raw text.
                        final String tmpLS = holder.txtLocalScore.getText().toString();
                        final String tmpVS = holder.txtVisitorScore.getText().toString();
                        // Rejects a score left as "-" or emptied by the touch listener; the
                        // request is built only when both fields hold some other text.
                        if(tmpLS.equals("-") || tmpVS.equals("-") || tmpLS.equals("") || tmpVS.equals("") || tmpLS.equals(null) || tmpVS.equals(null)) {
                            prototype.toast(activity, "Complete correctamente su pronostico.");
                        } else {
                            // Each value is joined in as typed, with no encoding.
                            String league_id = "league_id=" + match.getLeagueID();
                            String match_id = "match_id=" + match.getMatchID();
                            String user_id = "user_id=" + prototype.getUserValue(activity,"UID");
                            String local = "local=" + tmpLS;
                            String visitor = "visitor=" + tmpVS;

                            // Generating URL
                            String URL = "https://api.backend.example/misterpredictor/api/predictions/add/";
                            // Produces a form body such as
                            // league_id=5&match_id=12&user_id=7&local=2&visitor=1.
                            String params = league_id + "&" + match_id + "&" + user_id + "&" + local + "&" + visitor;
                            // The listener gets the reply already parsed as JSON.
                            StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject json) {
                                    // Update Local User Data
                                    mainActivity.executeUserDataHandler(true);

                                    try {
                                        // Code "03" leads to the no-coins dialog; any other code
                                        // is taken as an accepted prediction.
                                        if(!json.getString("code").equals("03")) { // Continue
                                            // Current MatchCard setup to Pending Confirmation
                                            // Only while the row still shows this match: scrolled meanwhile, it shows another.
                                            if (holder.getAdapterPosition() == matchList.indexOf(match)) {
                                                holder.txtLocalScore.setEnabled(false);
                                                holder.txtVisitorScore.setEnabled(false);
                                                // view is the clicked predict button, which is the
                                                // holder's btnPredict for a row that still shows
                                                // this match.
                                                Button b = (Button) view;
                                                b.setText("Confirmado");
                                                b.setBackgroundColor(Color.parseColor("#4A4A4A"));
                                            }
                                            // Also updates the model, so a later rebind takes
                                            // status "-1" with prediction status "1" into
                                            // setCurrentMatch case "1". That shows locked fields
                                            // holding tmpLS and tmpVS and a grey "Confirmado"
                                            // button.
                                            match.setStatus("-1");
                                            match.setPredictionStatus("1");
                                            match.setPredictionLocal(tmpLS);
                                            match.setPredictionVisitor(tmpVS);
                                        } else { // No coins... offer to go to purchases Activity.
                                            // Execute this action on UI thread
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Display an Alert
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                    // Built inside runOnUiThread because the dialog must
                                                    // be shown on the main thread.
                                                    builder.setTitle("Advertencia");
                                                    builder.setMessage("No tiene monedas para realizar el pronostico, ir a comprar monedas?");
                                                    // NO only dismisses the dialog, which closes itself
                                                    // after a button click; the prediction stays unsent.
                                                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    });
                                                    builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // SI opens purchasesActivity through the prototype
                                                            // helper; the match stays open for prediction.
                                                            prototype.intent(activity, purchasesActivity.class);
                                                        }
                                                    });
                                                    builder.show();
                                                }
                                            });
                                        }
                                    } catch (JSONException e){
                                        // A reply without a "code" string ends here and leaves the
                                        // card unchanged; the button is still re-enabled below.
                                        prototype.reportCrash(e);
                                    }

                                    // Re-enables the button on every reply, whether accepted,
                                    // refused for lack of coins or unreadable.
                                    holder.btnPredict.setEnabled(true);
                                }
                            });
                            appController.getInstance().addToRequestQueue(sr);

                            // Disabled right after queueing, so repeated taps do not send the same
                            // prediction again before the reply arrives.
                            holder.btnPredict.setEnabled(false);
                        }
                    } else {
                        // Prediction not possible... show the match state.
                        // Verify what kind of match information show.
                        String msg = null;
                        // Reached when the label is not "Pronosticar". The message follows the
                        // same status order as binding.
                        if (match.getStatus().equals("2")) {
                            msg = "El partido ha sido cancelado.";
                        }
                        else if (match.getStatus().equals("0")) {
                            msg = "El partido esta en vivo.";
                        } else if (match.getStatus().equals("3")) {
                            msg = "El partido esta en proceso.";
                        } else if (match.getStatus().equals("-1")) {
                            // Status "-1" with any prediction status other than "1" leaves msg
                            // null, so no toast is shown.
                            switch (match.getPredictionStatus()) {
                                case "1": //PENDING MATCH
                                    msg = "El partido ya ha sido confirmado.";
                                    break;
                            }
                        } else {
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
                                default:  // PREDICTION CLOSED
                                    msg = "El partido ya ha finalizado.";
                                    break;
                            }
                        }
                        if(msg != null){
                            prototype.toast(activity, msg);
                        }
                    }

                }
            });

            // History Icon
            holder.imgHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the two teams' IDs, not their names.
                    goToMatchesHistory(match.getLocalID(), match.getVisitorID());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // In no-results mode this still counts every list item, and each one binds to the empty
        // panel.
        return matchList.size();
    }

    // Check if it is a HEADER
    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 1 and every other position gets 0. onCreateViewHolder ignores
        // viewType and inflates the same layout, so the type only keeps the first row's holders in
        // their own recycling pool.
        return isPositionHeader(position) ? 1 : 0 ;
    }
    private boolean isPositionHeader(int position) {
        return position == 0 ;
    }

    /**
     * Shows a match still ahead: result fields visible, badge hidden, predict button shown. Case
     * "0" makes the score fields editable under a blue "Pronosticar" button; any other case, such
     * as "1", locks them under a grey "Confirmado".
     */
    public void setCurrentMatch(String lS, String vS, String lP, String vP, TextView txtLocalScore, TextView txtVisitorScore, TextView txtLocalScoreFinal, TextView txtVisitorScoreFinal, Button btnPredict, String matchCase, Button btnWin){
        txtLocalScoreFinal.setVisibility(View.VISIBLE);
        txtVisitorScoreFinal.setVisibility(View.VISIBLE);
        // Visibility is set explicitly because a recycled holder may still carry the badge or
        // hidden button from another case.
        btnWin.setVisibility(View.GONE);
        btnPredict.setVisibility(View.VISIBLE);

        // Set scores and predictions
        txtLocalScoreFinal.setText(lS);
        txtVisitorScoreFinal.setText(vS);
        txtLocalScore.setText(lP);
        txtVisitorScore.setText(vP);

        Boolean enabled = matchCase.equals("0");
        String txt = (enabled) ? "Pronosticar" : "Confirmado";
        String s = (enabled) ? "#3174FA" : "#4A4A4A";

        txtLocalScore.setEnabled(enabled);
        txtVisitorScore.setEnabled(enabled);
        btnPredict.setText(txt);
        btnPredict.setBackgroundColor(Color.parseColor(s));
    }

    /**
     * Shows a finished match with both inputs locked. Cases "2" and "3" show the btnWin badge with
     * "+3" or "+1" and hide the predict button. Case "4" shows a red "Perdido" and case "0" a grey
     * "Finalizado" on the predict button.
     */
    public void setPastMatch(String lS, String vS, String lP, String vP, TextView txtLocalScore, TextView txtVisitorScore, TextView txtLocalScoreFinal, TextView txtVisitorScoreFinal, Button btnPredict, String matchCase, Button btnWin){
        txtLocalScoreFinal.setVisibility(View.VISIBLE);
        txtVisitorScoreFinal.setVisibility(View.VISIBLE);

        // Set scores and predictions
        txtLocalScoreFinal.setText(lS);
        txtVisitorScoreFinal.setText(vS);
        txtLocalScore.setText(lP);
        txtVisitorScore.setText(vP);

        String txt = null;
        String color = null;
        Boolean isWin = false;
        switch (matchCase){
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
            case "0":
                txt = "Finalizado";
                color = "#959595";
                break;
            default:
                break;
        }

        txtLocalScore.setEnabled(false);
        txtVisitorScore.setEnabled(false);
        // A win leaves btnPredict's old text and colour untouched, but the button is hidden.
        if(isWin){
            btnWin.setVisibility(View.VISIBLE);
            btnPredict.setVisibility(View.GONE);
        } else {
            btnWin.setVisibility(View.GONE);
            btnPredict.setVisibility(View.VISIBLE);
            btnPredict.setText(txt);
            btnPredict.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * Shows a cancelled ("2"), in-process ("3") or live ("0") match: inputs locked, badge hidden,
     * predict button labelled by the case. In-process and live share the same orange.
     */
    public void setCustomMatch(String lS, String vS, String lP, String vP, TextView txtLocalScore, TextView txtVisitorScore, TextView txtLocalScoreFinal, TextView txtVisitorScoreFinal, Button btnPredict, String matchCase, Button btnWin){
        txtLocalScoreFinal.setVisibility(View.VISIBLE);
        txtVisitorScoreFinal.setVisibility(View.VISIBLE);

        // Set scores and predictions
        txtLocalScoreFinal.setText(lS);
        txtVisitorScoreFinal.setText(vS);
        txtLocalScore.setText(lP);
        txtVisitorScore.setText(vP);

        String txt = null;
        String color = null;
        Boolean enabled = false;
        switch (matchCase){
            // Match cancelled
            case "2":
                txt = "Cancelado";
                color = "#272727";
                break;
            // Match in process
            case "3":
                txt = "En Proceso";
                color = "#F5A623";
                break;
            // LIVE Match
            case "0":
                txt = "En Vivo";
                color = "#F5A623";
                break;
            default:
                break;
        }

        txtLocalScore.setEnabled(false);
        txtVisitorScore.setEnabled(false);
        btnWin.setVisibility(View.GONE);
        btnPredict.setVisibility(View.VISIBLE);
        btnPredict.setText(txt);
        btnPredict.setBackgroundColor(Color.parseColor(color));
    }

    // Go to matches history Activity
    void goToMatchesHistory(String local, String visitor) {
        // Sends the two team IDs as the "local" and "visitor" extras that matchesHistoryActivity
        // receives.
        Intent i = new Intent(activity, matchesHistoryActivity.class);
        i.putExtra("local", local);
        i.putExtra("visitor", visitor);
        activity.startActivity(i);
    }
}
