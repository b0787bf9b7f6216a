/*
 * Shows one shop: its name and description, an image slider, a call button and a map button.
 * newInstance sets the shop on the instance. When it is present, onActivityCreated fills the
 * texts, wires the buttons and starts two image loads. chargement_image downloads the shop's own
 * "image" into a default slide. plus_image finds the "Image" records linked to the shop and hands
 * them to charge_plus, which adds one slide per downloaded file. The call button lists the shop's
 * numbers in a dialog and opens the dialer. The map button checks GPS and connectivity before
 * starting navigation or opening the matching settings screen.
 */
package mak.bf.myapplication.raaga.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.util.Collections;
import java.util.List;

import mak.bf.myapplication.R;

import org.json.JSONArray;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class fragmentDetailBoutique extends Fragment{

    private SliderLayout sliderLayout;
    /**
     * The first slide, built in onActivityCreated with the "vide" drawable, which receives the
     * main image in chargement_image.
     */
    private TextSliderView imageParDefaut;
    private TextView nom, description;
    private ImageButton carte;
    private Button appeler;
    /**
     * Set only when a shop is present. It is used for system services, toasts and the extra
     * slides.
     */
    Context context;
    /**
     * The shop shown, set on this instance by newInstance. When it is null, onActivityCreated fills
     * nothing and the buttons get no listeners.
     */
    private ParseObject boutique = null;

    /**
     * The shop is held in a field, not in the arguments.
     */
    public static fragmentDetailBoutique newInstance(ParseObject rBoutique) {
        fragmentDetailBoutique fragment = new fragmentDetailBoutique();

        fragment.boutique = rBoutique;
        return fragment;
    }


    public fragmentDetailBoutique() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vue = inflater.inflate(R.layout.fragment_detail_boutique, container, false);

        sliderLayout = (SliderLayout) vue.findViewById(R.id.slider_boutique);
        nom = (TextView) vue.findViewById(R.id.tv_nom_boutique);
        description = (TextView) vue.findViewById(R.id.tv_detail_boutique);
        carte = (ImageButton) vue.findViewById(R.id.btn_carte_boutique);
        appeler = (Button) vue.findViewById(R.id.btn_appeler_detail_boutique);


        return vue;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if(boutique != null){
            context = getActivity().getBaseContext();

            nom.setText(boutique.getString("nom"));
            description.setText(boutique.getString("description"));

            appeler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numeroBoutique();
                }
            });

            carte.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    afficheCarte();
                }
            });


            //processus de chargement des images de la boutique.

            sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
            // The slider switches to the next slide every 10000 ms.
            sliderLayout.setDuration(10000);

            imageParDefaut = new TextSliderView(context);
            imageParDefaut
                    .empty(R.drawable.vide);


            // Both loads run at the same time, so the main image and the extra slides are added in
            // the order their downloads finish, not the order of these calls.
            new chargement_image().execute();

            plus_image();


        }

    }

    private void afficheCarte() {
        LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

        // GPS is checked first, then the network. GPS on while offline, for example, gives the
        // internet toast and opens the data roaming settings.
        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {

            if(est_Connecte()){

                // Without a "GPS" point there is nowhere to guide to.
                if (boutique.getParseGeoPoint("GPS") == null) {
                    Toast.makeText(context, "Aucune position du vendeur", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Builds a navigation URI from the shop's coordinates, for example
                // "google.navigation:q=12.5,-1.5". setPackage then sends it to the Google Maps app
                // only.
                String uri = "google.navigation:q=" + boutique.getParseGeoPoint("GPS").getLatitude() + "," + boutique.getParseGeoPoint("GPS").getLongitude();
                Uri gmmIntentUri = Uri.parse(uri);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");

                startActivity(mapIntent);

            }else {

                Toast.makeText(context, "Veillez active votre connexion internet", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                startActivity(intent);
            }

        }else {
            Toast.makeText(context, "Veillez active votre GPS pour etre localisé",
                    Toast.LENGTH_LONG).show();

            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }

    }

    private void numeroBoutique() {
        // Null when the shop has no "numero" array, which leads to the "Aucun numéro" toast.
        JSONArray listeJSON = boutique.getJSONArray("numero");

        if(listeJSON != null){

            final String [] liste = toStringArray(listeJSON);
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle("Numéro du vendeur");

            dialog.setItems(liste, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_DIAL opens the dialer with the chosen number, entry which of the
                    // list, filled in, and does not place the call itself.
                    Intent appel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + liste[which]));

                    startActivity(appel);

                }
            });

            dialog.show();

        }
        else
            Toast.makeText(context, "Aucun numéro du vendeur", Toast.LENGTH_SHORT).show();
    }

    /**
     *  fonction permettant de convertir une liste de JSONArray en String Array.
      */

    public static String [] toStringArray(JSONArray array) {
        // A null array gives a null result rather than an empty array.
        if(array==null)
            return null;

        String[] arr=new String[array.length()];
        for(int i=0; i < arr.length; i++) {
            // optString turns entries that are not strings into text, so the number 70123456
            // becomes "70123456".
            arr[i]=array.optString(i);
        }
        return arr;
    }


    public void plus_image(){



        // Extra images are "Image" records whose id_produit equals this shop's object id. Only
        // their "image" key is fetched, and the cached result is used when one exists, the network
        // otherwise.
        ParseQuery<ParseObject> parseQuery = new ParseQuery<ParseObject>("Image");
        parseQuery.whereEqualTo("id_produit",boutique.getObjectId());
        parseQuery.selectKeys(Collections.singletonList("image"));
        parseQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        parseQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // On a failed query no extra slides are added, and the error is dropped.
                if(e == null){
                    new charge_plus().execute(list);
                }
            }
        });

    }


    /**
     * Uses getActivity, so the fragment must be attached when this is called.
     */
    public boolean est_Connecte() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * getFile blocks while it downloads, so it runs off the main thread, and the slider is changed
     * only in onPostExecute, on the main thread.
     */
    private class chargement_image extends AsyncTask<Void, Void, TextSliderView>{

        @Override
        protected TextSliderView doInBackground(Void... params) {
            File file = null;

            // getFile downloads the file when it is not cached yet. Without an "image", the
            // default slide is added as it is.
            if (boutique.getParseFile("image") == null)
                return imageParDefaut;

            try {
                file = boutique.getParseFile("image").getFile();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // When the download fails, file stays null and the default slide keeps only its "vide"
            // drawable.
            if(file != null) {
                imageParDefaut
                        .image(file);

            }

            return imageParDefaut;
        }

        @Override
        protected void onPostExecute(TextSliderView slide) {
            super.onPostExecute(slide);

            if(slide != null){
                sliderLayout.addSlider(slide);
            }
        }
    }




    /**
     * Downloads the file of each "Image" record in the list from plus_image. Each slide is
     * published as soon as it is ready, so onProgressUpdate adds it on the main thread. A download
     * that throws ParseException is skipped and the loop goes on.
     */
    private class charge_plus extends AsyncTask<List<ParseObject>,TextSliderView, Void>{


        @SafeVarargs
        @Override
        protected final Void doInBackground(List<ParseObject>... params) {

            for (int i = 0; i < params[0].size(); i++) {

                TextSliderView imageSliderView = new TextSliderView(context);
                try {
                    imageSliderView.image(params[0].get(i).getParseFile("image").getFile());

                    publishProgress(imageSliderView);

                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(TextSliderView... values) {
            super.onProgressUpdate(values);
            // Each publishProgress call carries exactly one slide, so only the first value is
            // read.
            sliderLayout.addSlider(values[0]);

        }
    }

}
