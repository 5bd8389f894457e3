/*
 * Feeds a RecyclerView whose first row may be a match header with score entry and whose other rows
 * are league or category cards. getItemViewType picks the row kind, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it, sending header rows through setCustomMatch,
 * setCurrentMatch or setPastMatch according to the match status. Tapping the header button either
 * posts a prediction through the app's Volley queue and updates the card in place, or shows a
 * toast. Tapping a league card calls goToFragment, which writes static fields on leaguesFragment
 * and mainActivity before replacing the content fragment.
 */
package com.tortalor.misterpredictor.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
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
import com.tortalor.misterpredictor.cards.leagueCard;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.fragments.handlerFragment;
import com.tortalor.misterpredictor.fragments.leaguesFragment;
import com.tortalor.misterpredictor.fragments.matchesFragment_Team;
import com.tortalor.misterpredictor.mainActivity;
import com.tortalor.misterpredictor.purchasesActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses two view types, 1 for the header row and 0 for every other row; the numbers must stay in
 * step across getItemViewType, onCreateViewHolder, MyViewHolder and onBindViewHolder.
 */
public class leagueAdapter extends RecyclerView.Adapter<leagueAdapter.MyViewHolder> {

    /**
     * The adapter keeps the list it was given rather than a copy, and the prediction handler
     * changes its cards in place, so a later rebind shows the updated state.
     */
    private List<leagueCard> leagueList;
    /**
     * Used as the context for Glide, toasts, dialogs, preferences, navigation and the UI-thread
     * hop in the prediction response.
     */
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView lblLeague, lblDate, lblLocal, lblVisitor;
        public ImageView imgLocal, imgVisitor;

        //HEADER VIEW
        public Button btnPredict, btnWin;
        public EditText txtLocalScore, txtVisitorScore;
        public TextView txtLocalScoreFinal, txtVisitorScoreFinal;

        //LEAGUE VIEW
        public TextView txtNombre, txtNombreCategoria;
        public ImageView imgBandera, imgEscudo;
        public CardView card_view;
        public LinearLayout lnyCategoria;

        public MyViewHolder(View view, boolean isHeader) {
            super(view);
            // Only the views of the layout inflated for this type are looked up; the other group
            // of fields stays null, so binding code must touch only the fields that belong to the
            // holder's type.
            if(isHeader){
                lblLeague = view.findViewById(R.id.lblLeague);
                lblDate = view.findViewById(R.id.lblDate);
                lblLocal = view.findViewById(R.id.lblLocal);
                lblVisitor = view.findViewById(R.id.lblVisitor);

                txtLocalScore = view.findViewById(R.id.txtLocalScore);
                txtVisitorScore = view.findViewById(R.id.txtVisitorScore);
                txtLocalScoreFinal = view.findViewById(R.id.txtLocalScoreFinal);
                txtVisitorScoreFinal = view.findViewById(R.id.txtVisitorScoreFinal);

                imgLocal = view.findViewById(R.id.imgLocal);
                imgVisitor = view.findViewById(R.id.imgVisitor);
                btnPredict = view.findViewById(R.id.btnPredict);
                btnWin = view.findViewById(R.id.btnWin);
            }
            else{
                txtNombre = view.findViewById(R.id.txtNombre);
                imgBandera = view.findViewById(R.id.imgBandera);
                imgEscudo = view.findViewById(R.id.imgEscudo);
                card_view = view.findViewById(R.id.card_view);
                lnyCategoria = view.findViewById(R.id.lnyCategoria);
                txtNombreCategoria = view.findViewById(R.id.txtNombreCategoria);
            }
        }
    }

    public leagueAdapter(Activity activity, List<leagueCard> leagueList) {
        this.activity = activity;
        this.leagueList = leagueList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // The viewType comes from getItemViewType, so a 1 here means position 0 holding a match;
        // every other value gets the league card layout.
        if(viewType == 1){// HEADER
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_card, parent, false);
        }
        else{// CUSTOM
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.league_card, parent, false);
        }

        return new MyViewHolder(itemView, viewType == 1);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Header and league rows both come from leagueCard, but league rows store different data
        // in the same getters (see the default case below).
        final leagueCard match = leagueList.get(position);

        switch(holder.getItemViewType()){
            case 1: // HEADER

                //DATA SETTINGS
                holder.lblLeague.setText(match.getLeague());
                holder.lblDate.setText(match.getDate());
                holder.lblLocal.setText(match.getLocal());
                holder.lblVisitor.setText(match.getVisitor());

                //SHIELDS
                String lShield = match.getLocalShield().replaceAll("60x", "90x");
                // Both shield URLs have every "60x" substring replaced with "90x" before Glide
                // loads them; a URL without "60x" is loaded unchanged.
                String vShield = match.getVisitorShield().replaceAll("60x", "90x");

                Glide.with(activity).load(lShield).into(holder.imgLocal);
                Glide.with(activity).load(vShield).into(holder.imgVisitor);

                // Each touch empties the score field, and returning false lets the EditText still
                // handle the event for focus and cursor. Android calls touch listeners only on
                // enabled views, so fields disabled by the set*Match helpers are not cleared.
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

                // lS and vS are the real scores, shown in the read-only Final views; lP and vP are
                // the user's prediction, shown in the editable fields.
                String lS = match.getLocalScore().toString();
                String vS = match.getVisitorScore().toString();
                String lP = match.getPredictionLocal();
                String vP = match.getPredictionVisitor();

                // Status "0", "2" and "3" go to setCustomMatch, "-1" goes to setCurrentMatch, and
                // any other value, null excepted, is treated as a past match. A null status would
                // throw here.
                if(match.getStatus().equals("0")){ //LIVE MATCH
                    setCustomMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);
                }
                else if(match.getStatus().equals("2")){ //CANCELLED GAME
                    setCustomMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "2", holder.btnWin);
                }
                else if(match.getStatus().equals("3")){ //GAME IN PROCESS
                    setCustomMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "3", holder.btnWin);
                }
                else if(match.getStatus().equals("-1")){ // CURRENT MATCH
                    // Any prediction status other than "1" is drawn as not yet predicted, so the
                    // fields stay editable and the button reads "Pronosticar".
                    switch (match.getPredictionStatus()){
                        case "1": // CONFIRMED PREDICTION
                            setCurrentMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "1", holder.btnWin);
                            break;
                        case "0": // NOT PREDICTED YET
                        default:
                            setCurrentMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);
                            break;
                    }
                }
                else{ // PAST MATCHES
                    // Unknown prediction statuses fall back to "0", so setPastMatch only ever
                    // receives "0", "2", "3" or "4" from here.
                    switch (match.getPredictionStatus()){
                        case "2": //3 POINTS
                            setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "2", holder.btnWin);
                            break;
                        case "3": //1 POINT
                            setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "3", holder.btnWin);
                            break;
                        case "4": //DEFEAT
                            setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "4", holder.btnWin);
                            break;
                        case "0": // FINISHED
                        default:
                            setPastMatch(lS, vS, lP, vP, holder.txtLocalScore, holder.txtVisitorScore, holder.txtLocalScoreFinal, holder.txtVisitorScoreFinal, holder.btnPredict, "0", holder.btnWin);
                            break;
                    }
                }

                // The click is routed by the button's current label, not by the match fields. Only
                // setCurrentMatch with case "0" sets the label "Pronosticar", so only an open,
                // unpredicted match submits; every other label leads to the message branch.
                holder.btnPredict.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if(holder.btnPredict.getText().toString().toLowerCase().equals("pronosticar")){
                            final String tmpLS = holder.txtLocalScore.getText().toString();
                            final String tmpVS = holder.txtVisitorScore.getText().toString();

                            // Both fields must be non-empty and not "-" before a request is built;
                            // otherwise a toast asks the user to complete the prediction and
                            // nothing is sent.
                            if(!tmpLS.equals("-") && !tmpVS.equals("-") && !tmpLS.equals("") && !tmpVS.equals("") && !tmpLS.equals(null) && !tmpVS.equals(null)){

                                // creating volley string request
                                String league_id = "league_id=" + match.getLeagueID();
                                String match_id = "match_id=" + match.getMatchID();
                                String user_id = "user_id=" + prototype.getUserValue(activity, "UID");
                                String local = "local=" + tmpLS;
                                String visitor = "visitor=" + tmpVS;

                                String URL = "https://api.service.example/misterpredictor/api/predictions/add/";
                                // The body is key=value pairs joined by "&", with values inserted
                                // as typed. For example, league 5, match 9, user "u1" and scores 2
                                // and 1 give
                                // "league_id=5&match_id=9&user_id=u1&local=2&visitor=1".
                                String params = league_id + "&" + match_id + "&" + user_id + "&" + local + "&" + visitor;

                                // The listener receives the response already parsed as a
                                // JSONObject by prototype.getPostStringRequest.
                                StringRequest sr = prototype.getPostStringRequest(URL, params, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject json){
                                        // Runs first on every response, whether the prediction is
                                        // accepted or refused.
                                        mainActivity.executeUserDataHandler(true);
                                        try {
                                            // Any code other than "03" counts as accepted. A
                                            // response without a "code" key makes getString throw,
                                            // which lands in the catch below.
                                            if(!json.getString("code").equals("03")) {
                                                // successfully predicted
                                                // Only while the row still shows this match: scrolled meanwhile, it shows another.
                                                if (holder.getAdapterPosition() == leagueList.indexOf(match)) {
                                                    holder.txtLocalScore.setEnabled(false);
                                                    holder.txtVisitorScore.setEnabled(false);
                                                    Button b = (Button) view;
                                                    b.setText("Confirmado");
                                                    b.setBackgroundColor(Color.parseColor("#4A4A4A"));
                                                }

                                                // setting values in adapter
                                                match.setStatus("-1");
                                                // The card's status fields are updated so that a
                                                // rebind of this row, for example after scrolling
                                                // away and back, goes through setCurrentMatch with
                                                // case "1" and shows the confirmed state.
                                                match.setPredictionStatus("1"); // confirmed prediction
                                                match.setPredictionLocal(tmpLS);
                                                match.setPredictionVisitor(tmpVS);
                                            }
                                            else{ // need more credits
                                                // The dialog is built on the activity's UI thread.
                                                // The "SI" button opens purchasesActivity through
                                                // prototype.intent, and "NO" just closes the dialog.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                        builder.setTitle("Advertencia");
                                                        builder.setMessage("No tiene monedas para realizar el pronostico, ir a comprar monedas?");
                                                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        });

                                                        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                prototype.intent(activity, purchasesActivity.class);
                                                            }
                                                        });

                                                        builder.show();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            // A response whose "code" can't be read is only
                                            // reported; the card keeps its state, and the button
                                            // is still re-enabled below.
                                            prototype.reportCrash(e);
                                        }
                                        // Reached on every response, so the button disabled when
                                        // the request was queued becomes tappable again. On
                                        // success it then carries the "Confirmado" label, which
                                        // routes later taps to the message branch.
                                        holder.btnPredict.setEnabled(true);
                                    }
                                });

                                appController.getInstance().addToRequestQueue(sr);
                                // Disabled right after queuing so that a second tap can't send
                                // another request for the same prediction before the response
                                // arrives.
                                holder.btnPredict.setEnabled(false);
                            }
                            else{
                                prototype.toast(activity, "Complete correctamente su pronostico.");
                            }
                        }
                        else{ // MESSAGES FOR NON PREDICTABLE MATCHES
                            // msg stays null for a current match with no confirmed prediction, and
                            // then no toast is shown.
                            String msg = null;
                            if(match.getStatus().equals("2")){ // CANCELLED
                                msg = "El partido ha sido cancelado.";
                            }
                            else{
                                if(match.getStatus().equals("0")){ // LIVE
                                    msg = "El partido esta en vivo.";
                                }
                                else if(match.getStatus().equals("3")){ // IN PROCESS
                                    msg = "El partido esta en proceso.";
                                }
                                else if(match.getStatus().equals("-1")){ // CURRENT
                                    switch (match.getPredictionStatus()){
                                        case "1": // CONFIRMED
                                            msg = "El partido ya ha sido confirmado.";
                                            break;
                                        case "0":
                                        default:
                                            break;
                                    }
                                }
                                else{ //PAST MATCHES
                                    switch (match.getPredictionStatus()){
                                        case "2": //3 POINTS
                                            msg = "Usted ha obtenido 3 puntos.";
                                            break;
                                        case "3": //1 POINT
                                            msg = "Usted ha obtenido 1 punto.";
                                            break;
                                        case "4": //DEFEAT
                                            msg = "Usted ha perdido.";
                                            break;
                                        case "0": //FINISHED
                                        default:
                                            msg = "El partido ya ha finalizado.";
                                            break;
                                    }
                                }
                            }

                            // Guards the toast for the null case left by the current-match branch.
                            if(msg != null){
                                prototype.toast(activity, msg);
                            }
                        }
                    }
                });

                break;
            // For type 0 rows the leagueCard getters carry other data. getVisitorShield picks one
            // of four layouts, getDate is the image URL, getLeague the card name, getLocalShield
            // the category name, and getLocal, getLeague and getVisitor are passed to
            // goToFragment.
            default: // LEAGUE CARDS: TYPE 0
                // Every branch sets the visibility of all four views because holders are recycled;
                // leaving one out would show whatever a previous row left behind.
                if(match.getVisitorShield().equals("local")){ // SHIELD
                    holder.lnyCategoria.setVisibility(View.GONE);
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.imgBandera.setVisibility(View.GONE);
                    holder.imgEscudo.setVisibility(View.VISIBLE);
                    holder.txtNombre.setText(match.getLeague());

                    Glide.with(activity).load(match.getDate()).into(holder.imgEscudo);

                    // All four branches install the same click action; they differ only in which
                    // views are shown and which ImageView receives the image.
                    holder.card_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToFragment(match.getLocal(), match.getLeague(), match.getVisitor());
                        }
                    });
                }
                else if(match.getVisitorShield().equals("categoryFlag")){ // CATEGORY WITH FLAG
                    holder.lnyCategoria.setVisibility(View.VISIBLE);
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.imgBandera.setVisibility(View.VISIBLE);
                    holder.imgEscudo.setVisibility(View.GONE);
                    holder.txtNombreCategoria.setText(match.getLocalShield());
                    holder.txtNombre.setText(match.getLeague());

                    Glide.with(activity).load(match.getDate()).into(holder.imgBandera);

                    holder.card_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToFragment(match.getLocal(), match.getLeague(), match.getVisitor());
                        }
                    });
                }
                else if(match.getVisitorShield().equals("categoryNoFlag")){ // CATEGORY WITHOUT FLAG
                    holder.lnyCategoria.setVisibility(View.VISIBLE);
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.imgBandera.setVisibility(View.GONE);
                    holder.imgEscudo.setVisibility(View.VISIBLE);
                    holder.txtNombreCategoria.setText(match.getLocalShield());
                    holder.txtNombre.setText(match.getLeague());

                    Glide.with(activity).load(match.getDate()).into(holder.imgEscudo);

                    holder.card_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToFragment(match.getLocal(), match.getLeague(), match.getVisitor());
                        }
                    });
                }
                else{ // FLAG WITHOUT CATEGORY
                    // Any getVisitorShield value other than the three checked above, including an
                    // empty string, shows a flag and hides the category row. A null value would
                    // throw at the first equals call.
                    holder.lnyCategoria.setVisibility(View.GONE);
                    holder.card_view.setVisibility(View.VISIBLE);
                    holder.imgBandera.setVisibility(View.VISIBLE);
                    holder.imgEscudo.setVisibility(View.GONE);
                    holder.txtNombre.setText(match.getLeague());

                    Glide.with(activity).load(match.getDate()).into(holder.imgBandera);

                    holder.card_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToFragment(match.getLocal(), match.getLeague(), match.getVisitor());
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The header, when present, is element 0 of this same list, so it is counted here too.
        return leagueList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first card is the header when it holds a match (the team may have none).
        if(position == 0 && leagueList.get(position).getMatchID() != null){
            return 1;
        }
        else{
            return 0;
        }
    }

    // HELPERS
    public String getPreference(String key){ //GET PREFERENCES HELPER
        // Delegates to prototype with this adapter's activity; goToFragment uses it to compare the
        // tapped name with the stored "teamName".
        return prototype.getPreference(activity, key);
    }

    // GO TO FRAGMENT
    public void goToFragment(String urlData, String nameData, String title){
        try {
            // URL DATA MAY CARRY ROUNDS: url~currentRound~totalRounds
            String[] str = urlData.split("~");
            leaguesFragment.urlDataFromMain = str[0];
            leaguesFragment.nameDataFromMain = nameData;

            // When no rounds are present, currentRound and totalRounds are not written, so
            // leaguesFragment keeps whatever values the last navigation set.
            if(str.length > 1){
                leaguesFragment.currentRound = Integer.parseInt(str[1]);
                // A string with only one "~" has no third element, so this index throws. The catch
                // below reports it, and navigation is skipped after the URL and name have already
                // been stored.
                leaguesFragment.totalRounds = Integer.parseInt(str[2]);
            }

            leaguesFragment.title = title;

            // A card whose name equals the saved team name opens matchesFragment_Team. Every other
            // card is treated as a league and opens handlerFragment. Both are added to the back
            // stack under "leagueAdapter", so Back returns to this list.
            if(nameData.equals(getPreference("teamName"))) {
                mainActivity.mainFragmentManager.beginTransaction().replace(R.id.flContent, matchesFragment_Team.newInstance()).addToBackStack("leagueAdapter").commit();
            }
            else{ // League
                mainActivity.league_id = Integer.parseInt(leaguesFragment.urlDataFromMain.split("/")[6]);
                mainActivity.mainFragmentManager.beginTransaction().replace(R.id.flContent, handlerFragment.newInstance()).addToBackStack("leagueAdapter").commit();
            }
        } catch (Exception e) {
            // Any failure while parsing or navigating is only reported; the user stays on the
            // current screen.
            prototype.reportCrash(e);
        }
    }

    // MATCHES CASES
    public void setCurrentMatch(String lS, String vS, String lP, String vP, TextView txtLocalScore, TextView txtVisitorScore, TextView txtLocalScoreFinal, TextView txtVisitorScoreFinal, Button btnPredict, String matchCase, Button btnWin){
        // Shows the real score beside the editable prediction and hides btnWin. Case "0" leaves
        // the prediction open, and any other case locks it as confirmed.
        txtLocalScoreFinal.setVisibility(View.VISIBLE);
        txtVisitorScoreFinal.setVisibility(View.VISIBLE);
        btnWin.setVisibility(View.GONE);
        btnPredict.setVisibility(View.VISIBLE);

        txtLocalScoreFinal.setText(lS);
        txtVisitorScoreFinal.setText(vS);
        txtLocalScore.setText(lP);
        txtVisitorScore.setText(vP);

        // The three values are chosen from the same test, so the label, the color and the
        // editability always agree. onBindViewHolder passes only "0" or "1" here.
        String txt = (matchCase.equals("0")) ? "Pronosticar" : "Confirmado";
        String btnColor = (matchCase.equals("0")) ? "#3174FA" : "#4A4A4A";
        Boolean enabled = (matchCase.equals("0")) ? true : false;

        txtLocalScore.setEnabled(enabled);
        txtVisitorScore.setEnabled(enabled);

        btnPredict.setText(txt);
        btnPredict.setBackgroundColor(Color.parseColor(btnColor));
    }

    /**
     * Draws a finished match. Cases "2" and "3" replace the predict button with btnWin showing the
     * points earned, while "0" and "4" keep the predict button as a status label. The prediction
     * fields are always locked.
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
        Boolean win = false;

        // txt and color stay null for "2" and "3", but those cases never reach the else branch
        // below, which is the only place that uses them.
        switch (matchCase){
            case "0": // FINISHED
                txt = "Finalizado";
                color = "#959595";
                break;
            case "2": // WIN 3 POINTS
                btnWin.setText("+3");
                win = true;
                break;
            case "3": // WIN 1 POINT
                btnWin.setText("+1");
                win = true;
                break;
            case "4": // LOST
                txt = "Perdido";
                color = "#D0021B";
                break;
            default:
                break;
        }

        txtLocalScore.setEnabled(false);
        txtVisitorScore.setEnabled(false);

        // Exactly one of btnWin and btnPredict is visible afterwards, and every case sets both
        // visibilities, so a recycled header never shows both buttons.
        if(win){
            btnWin.setVisibility(View.VISIBLE);
            btnPredict.setVisibility(View.GONE);
        }
        else{
            btnWin.setVisibility(View.GONE);
            btnPredict.setVisibility(View.VISIBLE);

            btnPredict.setText(txt);
            btnPredict.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * Draws a match that can't be predicted right now. onBindViewHolder calls it only with "0"
     * (live), "2" (cancelled) or "3" (in process), and each of these sets the label and color used
     * at the end.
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
        Boolean eliminated = false;

        switch (matchCase){
            case "2": // CANCELLED
                txt = "Cancelado";
                color = "#272727";
                break;
            case "3": // IN PROCESS
                txt = "En Proceso";
                color = "#F5A623";
                break;
            case "0": // LIVE
                txt = "En Vivo";
                color = "#F5A623";
                break;
            default:
                break;
        }

        // Prediction fields are always locked here, and since the label is never "Pronosticar", a
        // tap only shows the status toast.
        txtLocalScore.setEnabled(false);
        txtVisitorScore.setEnabled(false);

        btnWin.setVisibility(View.GONE);
        btnPredict.setVisibility(View.VISIBLE);

        // Color.parseColor needs a non-null color string, which holds for the three cases
        // onBindViewHolder passes in.
        btnPredict.setText(txt);
        btnPredict.setBackgroundColor(Color.parseColor(color));
    }
}
