/*
 * Drives a settings screen as a RecyclerView where every row inflates the same card layout, and
 * the row's string in list picks one of four sections to show: "1" country and team, "2"
 * notification switches, "3" about links, "4" developer link. Binding reads saved preferences
 * through prototype to fill texts and switch states. Each switch listener routes to a
 * set...Channel method, which subscribes to or unsubscribes from a Firebase Cloud Messaging topic
 * and writes the new state back to preferences. Links open in InternalWebView, an email chooser or
 * an outside viewer, and some bound TextViews are also published through static fields.
 */
package com.tortalor.misterpredictor.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tortalor.misterpredictor.InternalWebView;
import com.tortalor.misterpredictor.R;
import com.tortalor.misterpredictor.classes.prototype;
import com.tortalor.misterpredictor.countryActivity;
import com.tortalor.misterpredictor.teamActivity;
import com.google.firebase.messaging.FirebaseMessaging;

public class configurationAdapter extends RecyclerView.Adapter<configurationAdapter.MyViewHolder> {

    /**
     * Section keys, one per row: position i shows the section named by list[i], so the array
     * length is the row count.
     */
    private String list[];
    private Activity activity;
    /**
     * Static handles to the views last bound for sections "1" and "2". Each bind of those sections
     * overwrites them with that holder's views, so they point at the newest such card, and they
     * stay null until one is bound.
     */
    public static TextView txtCountry;
    public static TextView txtTeam;
    public static TextView txtCountryConf;

    public configurationAdapter(Activity activity, String list[]) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * Holds the views of all four sections of one card. Every card contains all of them and
     * onBindViewHolder only toggles visibility, so one holder type serves any row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout lnyPersonalizacion;
        public LinearLayout lnyCountry;
        public TextView txtCountry;
        public TextView txtTeam;
        public LinearLayout lnyTeam;

        public LinearLayout lnyNotificaciones;
        public Switch schGeneral;
        public Switch schTeam;
        public TextView txtCountryConf;
        public Switch schCountry;

        public LinearLayout lnyAcerca;
        public LinearLayout lnyTerminos;
        public LinearLayout lnyPoliticas;
        public LinearLayout lnySobre;
        public LinearLayout lnyContactanos;
        public LinearLayout lnySiguenos;
        public TextView txtVersion;

        public LinearLayout lnyDesarrollador;
        public LinearLayout lnyTortalor;

        public MyViewHolder(View view) {
            super(view);

            //menuItem 1
            lnyPersonalizacion = (LinearLayout) view.findViewById(R.id.lnyPersonalizacion);
            lnyCountry = (LinearLayout) view.findViewById(R.id.lnyCountry);
            txtCountry = (TextView) view.findViewById(R.id.txtCountry);
            txtTeam = (TextView) view.findViewById(R.id.txtTeam);
            lnyTeam = (LinearLayout) view.findViewById(R.id.lnyTeam);

            //menuItem 2
            lnyNotificaciones = (LinearLayout) view.findViewById(R.id.lnyNotificaciones);
            schGeneral = (Switch) view.findViewById(R.id.schGeneral);
            schTeam = (Switch) view.findViewById(R.id.schTeam);
            txtCountryConf = (TextView) view.findViewById(R.id.txtCountryConf);
            schCountry = (Switch) view.findViewById(R.id.schCountry);

            //menuItem 3
            lnyAcerca = (LinearLayout) view.findViewById(R.id.lnyAcerca);
            lnyTerminos = (LinearLayout) view.findViewById(R.id.lnyTerminos);
            lnyPoliticas = (LinearLayout) view.findViewById(R.id.lnyPoliticas);
            lnySobre = (LinearLayout) view.findViewById(R.id.lnySobre);
            lnyContactanos = (LinearLayout) view.findViewById(R.id.lnyContactanos);
            lnySiguenos = (LinearLayout) view.findViewById(R.id.lnySiguenos);
            txtVersion = (TextView) view.findViewById(R.id.txtVersion);

            //menuItem 4
            lnyDesarrollador = (LinearLayout) view.findViewById(R.id.lnyDesarrollador);
            lnyTortalor = (LinearLayout) view.findViewById(R.id.lnyTortalor);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed only so the layout parameters resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.configuration_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Holders are recycled, so every section is hidden before the one bound is shown.
        holder.lnyPersonalizacion.setVisibility(View.GONE);
        holder.lnyNotificaciones.setVisibility(View.GONE);
        holder.lnyAcerca.setVisibility(View.GONE);
        holder.lnyDesarrollador.setVisibility(View.GONE);

        // Only the keys "1" to "4" show anything; any other string leaves every section hidden and
        // the row blank. Listeners are set again on each bind, so they close over the holder now
        // being bound.
        switch (list[position]){
            case "1":
                holder.lnyPersonalizacion.setVisibility(View.VISIBLE);
                // getUserCountry returns null when the saved ISO code matches no entry in the
                // country table.
                holder.txtCountry.setText(getUserCountry());
                holder.txtTeam.setText(prototype.getPreference(activity,"teamName"));
                // The statics now point at this holder's views, replacing any card bound earlier.
                txtCountry = holder.txtCountry;
                txtTeam = holder.txtTeam;

                holder.lnyCountry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The static flag is set before the launch, so it is already true when
                        // countryActivity starts; the team link below does the same for
                        // teamActivity.
                        countryActivity.isTemporalChange = true;
                        prototype.intent(activity,countryActivity.class);
                    }
                });

                holder.lnyTeam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        teamActivity.isTemporalChange = true;
                        prototype.intent(activity,teamActivity.class);
                    }
                });

                break;
            case "2":
                holder.lnyNotificaciones.setVisibility(View.VISIBLE);
                // Reuses the same country lookup as section "1", prefixed with a fixed label.
                holder.txtCountryConf.setText("País - "+getUserCountry());
                txtCountryConf = holder.txtCountryConf;
                // The switch mirrors the saved string: only exactly "true" checks it, and any
                // other value unchecks it. The same rule is applied to the team and country
                // switches below.
                if (prototype.getPreference(activity,"suscribedToGeneral").equals("true")){
                    holder.schGeneral.setChecked(true);
                }else{
                    holder.schGeneral.setChecked(false);
                }
                // Attached after the saved state is applied, so the setChecked calls above do not
                // reach this new listener. A user toggle then passes the new state b on to
                // setGeneralChannel.
                holder.schGeneral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        setGeneralChannel(b,holder.schGeneral);
                    }
                });

                if (prototype.getPreference(activity,"suscribedToTeam").equals("true")){
                    holder.schTeam.setChecked(true);
                }else{
                    holder.schTeam.setChecked(false);
                }
                holder.schTeam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        setTeamChannel(b,holder.schTeam);
                    }
                });

                if (prototype.getPreference(activity,"suscribedToCountry").equals("true")){
                    holder.schCountry.setChecked(true);
                }else{
                    holder.schCountry.setChecked(false);
                }
                holder.schCountry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        setCountryChannel(b,holder.schCountry);
                    }
                });

                break;
            case "3":
                holder.lnyAcerca.setVisibility(View.VISIBLE);
                // The version text comes from a string resource, not from the package metadata.
                holder.txtVersion.setText(activity.getResources().getString(R.string.appVersion));

                holder.lnyTerminos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each of the three document links opens the in-app web view with a fixed
                        // page address and a Spanish screen title.
                        internalWebView("http://api.service.example/app/terminos.html","Términos y condiciones");
                    }
                });

                holder.lnyPoliticas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        internalWebView("http://api.service.example/app/privacidad.html","Políticas de privacidad");
                    }
                });

                holder.lnySobre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        internalWebView("http://api.service.example/app/sobreeljuego.html","Sobre el juego");
                    }
                });

                holder.lnyContactanos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The
                        // chooser lets the user pick one, and the extra fills in the subject line.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto","contact@app.example", null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contactanos");

                        activity.startActivity(Intent.createChooser(emailIntent, "Enviar Email"));
                    }
                });

                holder.lnySiguenos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_VIEW on an https URI hands the page to whatever app handles web
                        // links, outside this app.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/example-page/")));
                    }
                });

                break;
            case "4":
                holder.lnyDesarrollador.setVisibility(View.VISIBLE);
                holder.lnyTortalor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://developer.example/")));
                    }
                });
                break;

        }

    }

    @Override
    public int getItemCount() {
        return list.length;
    }

    /**
     * Scans the parallel arrays allCountriesISOCodes and allCountries by index and returns the
     * name at the index whose code equals the saved "isocode". For example, a match at index 5
     * returns allCountries[5]. There is no break, so the last match wins, and null is returned
     * when nothing matches.
     */
    public String getUserCountry(){
        String isoCode = prototype.getPreference(activity,"isocode");
        String fullCountry = null;
        for (int i=0;i<prototype.allCountriesISOCodes.length;i++){
            String tmpCountry = prototype.allCountriesISOCodes[i];
            if (tmpCountry.equals(isoCode)){
                fullCountry = prototype.allCountries[i];
            }
        }
        return fullCountry;
    }

    /**
     * Called from the general switch listener with the switch's new state. It subscribes to or
     * unsubscribes from the topic, then stores "true" or "false" so the next bind restores the
     * switch.
     */
    public void setGeneralChannel(Boolean suscribe, Switch swt) {
        if (suscribe){
            FirebaseMessaging.getInstance().subscribeToTopic(prototype.channelGeneral);
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic(prototype.channelGeneral);
        }
        // The switch already holds this state when the call comes from its own listener, so
        // setChecked makes no change and fires no second event.
        swt.setChecked(suscribe);
        //store subscription state in preferences
        prototype.setPreference(activity,"suscribedToGeneral",(suscribe ? "true" : "false"));
    }

    public void setTeamChannel(Boolean suscribe, Switch swt) {
        // The team topic is built from the saved team ID, so a stored ID of "12" gives
        // "/topics/12". The general channel instead uses prototype.channelGeneral as it stands.
        String channelTeam = "/topics/"+prototype.getPreference(activity,"teamID");
        if (suscribe){
            FirebaseMessaging.getInstance().subscribeToTopic(channelTeam);
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic(channelTeam);
        }
        swt.setChecked(suscribe);
        //store subscription state in preferences
        prototype.setPreference(activity,"suscribedToTeam",(suscribe ? "true" : "false"));
    }

    public void setCountryChannel(Boolean suscribe, Switch swt) {
        // Uses the same "isocode" preference as getUserCountry; for example, "mx" gives the topic
        // "/topics/mx".
        String channelCountry = "/topics/"+prototype.getPreference(activity,"isocode");
        if (suscribe){
            FirebaseMessaging.getInstance().subscribeToTopic(channelCountry);
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic(channelCountry);
        }
        swt.setChecked(suscribe);
        //store subscription state in preferences
        prototype.setPreference(activity,"suscribedToCountry",(suscribe ? "true" : "false"));
    }

    /**
     * Starts InternalWebView with the page address and the screen title as extras under the keys
     * "URL" and "Title".
     */
    void internalWebView(String URL, String Title){
        Intent wv = new Intent(activity,InternalWebView.class);

        wv.putExtra("URL",URL);
        wv.putExtra("Title",Title);
        activity.startActivity(wv);
    }

}
