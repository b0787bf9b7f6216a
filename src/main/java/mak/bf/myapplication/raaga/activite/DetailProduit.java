/*
 * Shows one product handed over through Tampon.parseObject. It fills the name, price and detail
 * texts, builds an image slider and adds a grid of two products of the same type. The slider gets
 * the product's own image from chargement_image and the extra images from the "Image" class
 * through plus_image and charge_plus. Buttons share the product, start navigation to its GPS
 * point, dial one of its numbers or open its supplier in DetailBoutique. Everything reads the
 * shared fields produit, sliderLayout and imageParDefaut, so initialisation has to run before any
 * other step.
 */
package mak.bf.myapplication.raaga.activite;

import android.app.ProgressDialog;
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import mak.bf.myapplication.R;
import mak.bf.myapplication.raaga.autre.Tampon;
import mak.bf.myapplication.raaga.fragment.Caracteristique;

import org.json.JSONArray;

public class DetailProduit extends AppCompatActivity{

    /**
     * Assigned from Tampon.parseObject in initialisation; every later method and listener reads
     * the product from here.
     */
    private ParseObject produit;
    /**
     * One slide reused for the product's main image: it starts with the R.drawable.vide
     * placeholder and gets the downloaded file if there is one.
     */
    private TextSliderView imageParDefaut;
    private SliderLayout sliderLayout;
    private Button partager;
    private Button carte;
    private Button appeler;
    private Button proprietaire;
    private AlertDialog.Builder dialog;
    /**
     * Set to this in onCreate and used by the listeners and Parse callbacks, which run after
     * onCreate.
     */
    Context context;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_produit);
        context=this;
        Toolbar toolbar=(Toolbar) findViewById(R.id.detail_toolbar);
        toolbar.setTitle("Accueil");
        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // When the system re-creates this screen in a new process, Tampon holds no product.
        if(Tampon.parseObject==null){
            finish();
            return;
        }
        // initialisation assigns produit, sliderLayout and the four buttons, which the following
        // calls and the listeners dereference, so it must come first.
        initialisation();
        caracteristique();
        les_plus_aime();
        plus_image();
        // The main image loads on a background thread because getFile can block while downloading.
        // plus_image also adds slides asynchronously, so the slide order depends on which download
        // finishes first.
        new chargement_image().execute();


        partager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The price here is built with Integer.toString, so 1500 becomes "1500F cfa" with
                // no grouping, unlike the price shown on screen.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Sur l application Raaga\n"+produit.getString("nom")+" ne coute que "+String.format("%sF cfa",Integer.toString(produit.getInt("prix_vente")))+".Telecharger l application des maintenant sur www.Playstore.com/raaga ");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Partager avec"));
            }
        });


        carte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager manager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
                // With GPS off, the user only gets a toast and the location settings screen, and
                // must tap the button again afterwards.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                     /*PAS GEOLOCALISE*/
                    Toast.makeText(context, "Veillez active votre GPS pour etre Geolocalise", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                }else{  /*GEOLOCALISE*/
                    if(est_Connecte()){/*INTERNET ACTIVE*/
                        // A product without a "GPS" point stops here before any coordinates are
                        // read.
                        if(produit.getParseGeoPoint("GPS")==null){/*PAS DE POSITION*/
                            Toast.makeText(context, "Aucune position du produit", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String latitude=Double.toString(produit.getParseGeoPoint("GPS").getLatitude());
                        String longitude=Double.toString(produit.getParseGeoPoint("GPS").getLongitude());
                        // For latitude 12.37 and longitude -1.52 the URI is
                        // "google.navigation:q=12.37,-1.52".
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="+latitude+","+longitude);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }else{  /*PAS INTERNET ACTIVE*/
                        Toast.makeText(context, "Veillez active votre connexion internet", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                    }
                }

            }
        });

        appeler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                numeroProduit();
            }
        });

        proprietaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the query starts, and the callback closes it.
                final ProgressDialog chargement = new ProgressDialog(context);
                chargement.setMessage("Recherche...");
                chargement.show();

                ParseQuery<ParseObject> requete = new ParseQuery<ParseObject>("Fournisseur");

                // Online, a cached supplier is used if present, otherwise the network. Offline,
                // only the cache is read, so a supplier never fetched before ends in the error
                // toast.
                if(est_Connecte()){
                    requete.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
                }else{
                    requete.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
                }
                // The product's "fournisseur" field holds the objectId of the Fournisseur row to
                // fetch.
                requete.getInBackground(produit.getString("fournisseur"), new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // If the dialog was already closed when the result arrives, the result is
                        // dropped and nothing opens.
                        if(chargement.isShowing()){
                            chargement.dismiss();

                            if(e!=null||object==null){
                                Toast.makeText(context, "Connexion impossible", Toast.LENGTH_LONG).show();
                                return;
                            }
                            Intent intent=new Intent(context,DetailBoutique.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // DetailBoutique receives the supplier through this static field, the
                            // same way this screen receives its product.
                            Tampon.parseBoutique=object;
                            context.startActivity(intent);
                        }

                    }
                });
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                NavUtils.navigateUpTo(this,new Intent(this,MainActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initialisation(){
        produit=Tampon.parseObject;
        dialog=new AlertDialog.Builder(this);
        sliderLayout=(SliderLayout)findViewById(R.id.slider);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
        // Each slide stays 5000 ms before the slider moves on.
        sliderLayout.setDuration(5000);
        imageParDefaut=new TextSliderView(getBaseContext());
        imageParDefaut.empty(R.drawable.vide);

        TextView nom=(TextView)findViewById(R.id.tv_nom_produit_detail_produit);
        TextView description=(TextView)findViewById(R.id.tv_description_produit_detail_produit);
        TextView prix=(TextView)findViewById(R.id.tv_prix_produit_detail_produit);
        partager=(Button)findViewById(R.id.btn_partage_detail_produit);
        carte=(Button)findViewById(R.id.btn_carte);
        appeler=(Button)findViewById(R.id.btn_appeler_detail_produit);
        proprietaire=(Button)findViewById(R.id.btn_proprietaire);

        // A product without a name sends the user back to MainActivity and closes this screen.
        if(produit.getString("nom")==null){
            Intent intent=new Intent(context,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            finish();
        }
        nom.setText(produit.getString("nom"));
        DecimalFormat formatage=new DecimalFormat();
        // The number goes through toString and Double, then DecimalFormat groups digits for the
        // default locale: 25000 shows as "25,000 Fcfa" in an English locale.
        Double doubleValue = Double.valueOf(produit.getNumber("prix_vente").toString());
        prix.setText(String.format("%s Fcfa",formatage.format(doubleValue)));
        // Without a "detail" value, the description keeps the layout's text.
        if(produit.getString("detail")!=null){
            description.setText(produit.getString("detail"));
        }

    }

    private void les_plus_aime(){
        GridView list=(GridView)findViewById(R.id.gv_aime);
        list.setNumColumns(2);
        // The adapter queries the product's own Parse class, filtered on the same "type" value.
        // The current product is not excluded, so it can appear in the grid.
        adapteur adapter=new adapteur(this,produit.getClassName(),produit.getString("type"));
        list.setAdapter(adapter);

    }

    /*****
     * Permet detect si nous sommes connecter a internet
     *****/
    public boolean est_Connecte(){
        ConnectivityManager manager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active=manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network exists. Otherwise the result depends on
        // isConnected.
        if(active==null){
            return false;
        }
        if(active.isConnected()){
            return true;
        }
        return false;
    }

    public void caracteristique(){
        // With no "caracteristique" array, nothing is shown and tv_caracteristique keeps its
        // layout text.
        if(produit.getJSONArray("caracteristique")==null){
            return;
        }
        TextView caracteristique=(TextView)findViewById(R.id.tv_caracteristique);
        caracteristique.setText("");


        String[] carac=toStringArray(produit.getJSONArray("caracteristique"));
        if(carac==null){
            return;
        }

        // replace keeps a single Caracteristique fragment in fl_caracteristique, built from the
        // characteristic strings.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        ft.replace(R.id.fl_caracteristique,Caracteristique.newInstance(carac));
        ft.commit();

    }

    public void plus_image(){
        ParseQuery<ParseObject> aAvoir_image=new ParseQuery<>("Image");
        // Extra images are rows of "Image" whose id_produit equals this product's objectId. Only
        // their "image" key is fetched.
        aAvoir_image.whereEqualTo("id_produit",produit.getObjectId());
        aAvoir_image.selectKeys(Collections.singletonList("image"));
        aAvoir_image.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        aAvoir_image.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On a query error no extra slides are added. Otherwise the rows go to
                // charge_plus, because getFile may block.
                if(e==null){
                    new charge_plus().execute(objects);
                }
            }
        });
    }
    /**
     * Les numero du proprietaire du produit
     *****/
    private void numeroProduit(){
            // Each entry of "numero" becomes one dialog row. Picking "70000000" opens the dialer
            // with "tel:70000000" already filled in, without placing the call.
            final JSONArray listeJSON=produit.getJSONArray("numero");
            if(listeJSON!=null){
                final String[] liste=toStringArray(listeJSON);

                // A fresh builder is made on each tap, so the list always reflects the current
                // product.
                dialog =new AlertDialog.Builder(this);
                dialog.setTitle("Appele pour plus d'info");
                dialog.setItems(liste, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent appel=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+liste[which]));
                        startActivity(appel);
                    }
                });
                dialog.show();
            }else{
                Toast.makeText(this,"Aucun numero a appele",Toast.LENGTH_SHORT).show();
            }

    }

    /**
     * Null input gives null, and an empty array gives an empty String array. optString turns
     * non-string entries into text, so the number 5 becomes "5".
     */
    public static String[] toStringArray( JSONArray JSONArr) {
        if (JSONArr == null)
            return null;

        String arr[] = new String[JSONArr.length()];
        for ( int i = 0; i < arr.length; i++ )
            arr[i] = JSONArr.optString(i);

        return arr;
    }


    /**
     * Loads the product's "image" file off the UI thread and adds the single default slide to the
     * slider once done.
     */
    private class chargement_image extends AsyncTask<Void ,Void,TextSliderView> {

        @Override
        protected TextSliderView doInBackground(Void... params) {
            File file=null;
            // getFile downloads the file when it is not cached yet. Without an "image", the
            // default slide is added with only its placeholder.
            if(produit.getParseFile("image")==null){
                return imageParDefaut;
            }

            try {
                file=produit.getParseFile("image").getFile();
            } catch (ParseException e) {
                // On a failed download the slide is still returned and added, showing only its
                // placeholder.
                e.printStackTrace();
            }
            if(file!=null){
                imageParDefaut.image(file);
            }

            return imageParDefaut;
        }
        @Override
        protected void onPostExecute(TextSliderView slide) {
            super.onPostExecute(slide);
            if(slide!=null){
                sliderLayout.addSlider(slide);
            }
        }
    }


    /**
     * Builds one slide per "Image" row in the background. publishProgress passes each slide to the
     * UI thread, so slides appear one by one as their files arrive.
     */
    private class charge_plus extends AsyncTask<List<ParseObject>, TextSliderView, Void>{

        @Override
        protected final Void doInBackground(List<ParseObject>... params) {
            File file;
            TextSliderView image_slide;
            for(int i=0;i<params[0].size();i++){
                image_slide=new TextSliderView(context);
                try {
                    // A row whose getFile throws is skipped, and the loop continues with the next
                    // one.
                    file=params[0].get(i).getParseFile("image").getFile();
                    image_slide.image(file);
                    publishProgress(image_slide);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(TextSliderView... values) {
            super.onProgressUpdate(values);
            // publishProgress is called with exactly one slide, so only values[0] is read.
            sliderLayout.addSlider(values[0]);
        }
    }

    /**
     * Fills the "same type" grid with at most two products from the query built in the
     * constructor.
     */
    private class adapteur extends ParseQueryAdapter<ParseObject>{

    public adapteur(Context context, final String categorie, final String type) {
            super(context, new QueryFactory<ParseObject>() {
                @Override
                public ParseQuery create() {
                    ParseQuery requete=new ParseQuery<ParseObject>(categorie);
                    requete.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
                    requete.whereEqualTo("type", type);
                    // The grid shows two columns and at most two items, so a single row.
                    requete.setLimit(2);
                    return requete;

                }
            });
            // Pagination would replace the limit of 2 with a page size.
            setPaginationEnabled(false);

        }
        @Override
        public View getItemView(final ParseObject object, View view, ViewGroup parent) {
            if(view==null){
                // A recycled view is reused as is; a new one is inflated only when none is passed
                // in.
                view= View.inflate(getContext(),R.layout.adapteur_layout,null);
            }
            super.getItemView(object, view, parent);

            TextView nom_ma=(TextView)view.findViewById(R.id.nom);
            TextView prix_ma=(TextView)view.findViewById(R.id.prix);
            final ParseImageView image_ma=(ParseImageView)view.findViewById(R.id.image);

            nom_ma.setText(object.getString("nom"));
            DecimalFormat formatage=new DecimalFormat();
            Double doubleValue = Double.valueOf(object.getNumber("prix_vente").toString());
            prix_ma.setText(String.format("%s Fcfa",formatage.format(doubleValue)));
            // The R.drawable.raaga placeholder shows until loadInBackground has fetched the
            // product's image.
            image_ma.setPlaceholder(view.getResources().getDrawable(R.drawable.raaga));
            image_ma.setParseFile(object.getParseFile("image"));
            image_ma.loadInBackground();


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getContext(),DetailProduit.class);
                    // The tapped product is stored in Tampon before the new DetailProduit starts,
                    // because its onCreate reads Tampon.parseObject and finishes at once when it
                    // is null.
                    Tampon.parseObject=object;
                    getContext().startActivity(intent);
                    }
            });
            return view;
        }
    }
}
