/*
 * Shows products from a Parse query in a grid, with pull-to-refresh, a loading spinner and an
 * empty-state image. newInstance sets the query on the instance. onActivityCreated picks that
 * query or all "Produit" records, sets its cache policy from the current connectivity, sorts it
 * newest first, and attaches an AdapteurProduit whose load events come back to onLoading and
 * onLoaded. Those two callbacks switch the spinner, the empty image and the refresh indicator on
 * and off. onRefresh reloads only when a network is available.
 */
package mak.bf.myapplication.raaga.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.List;

import mak.bf.myapplication.R;
import mak.bf.myapplication.raaga.adaptateur.AdapteurProduit;

/**
 * Un fragment contenant la vue qui contiendra les listes des différents produits.
 * <p/>
 *
 */
public class Liste_produit extends Fragment implements ParseQueryAdapter.OnQueryLoadListener<ParseObject>, SwipeRefreshLayout.OnRefreshListener{


    private AdapteurProduit adapterParse;
    private GridView gv_vue;
    private ImageView imageVide;
    /**
     * Set on this instance by newInstance. A null value, as after the system re-creates the
     * fragment, falls back to all "Produit" records.
     */
    private ParseQuery<ParseObject> requete = null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set in onActivityCreated. est_Connecte reads it, so that method must not run before then.
     */
    private Context context;
    private ProgressBar progressBar;



    public Liste_produit() {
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
        View vue = inflater.inflate(R.layout.fragment_liste_produit, container, false);

        gv_vue = (GridView) vue.findViewById(R.id.grid_view);
        imageVide = (ImageView) vue.findViewById(R.id.imageVide);
        refreshLayout = (SwipeRefreshLayout) vue.findViewById(R.id.actualiseur);
        progressBar = (ProgressBar) vue.findViewById(R.id.loadingSpinner);

        return vue;
    }

    /**
     * fonction permettant de retourner une nouvelle instance du fragement.
     *
     * @param requeteRecu
     * @return retourne une nouvelle instance du fragment.
     */
    public static Liste_produit newInstance(ParseQuery<ParseObject> requeteRecu ) {

        Liste_produit liste_produit = new Liste_produit();

        liste_produit.requete = requeteRecu;

        return liste_produit;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before the est_Connecte call a few lines below, which uses it.
        context = getActivity();

        ParseQuery mRequete = requete;

        if(mRequete == null){
            mRequete = new ParseQuery<>("Produit");
        }

        // Stops any load still running on this query before its cache policy changes and it is
        // handed to a new adapter.
        mRequete.cancel();

        // définition de la politique de téléchargement dans le cache et si besoin
        // interrogeation du server.

        if(est_Connecte())
            mRequete.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        else
            mRequete.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);

        // Newest products first, by their creation time.
        mRequete.addDescendingOrder("createdAt");

        adapterParse = new AdapteurProduit(getActivity(), mRequete);
        adapterParse.addOnQueryLoadListener(this);
        // Attaching the adapter starts the first load, which reports back through onLoading and
        // onLoaded.
        gv_vue.setAdapter(adapterParse);

        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void onLoading() {
        // The spinner and the empty image are shown only while the grid is empty. A refresh over
        // 10 loaded products keeps both hidden.
        if (adapterParse.getCount() > 0) {
            progressBar.setVisibility(View.GONE);
            imageVide.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            imageVide.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaded(List<ParseObject> objects, Exception e) {

        // Hidden first and then shown again only when needed, so a load that fails after earlier
        // results leaves the old cells visible without the empty image.
        progressBar.setVisibility(View.GONE);

        imageVide.setVisibility(View.GONE);

        if(refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);


        // A successful, non-empty result only shows a snackbar. Otherwise the empty image appears
        // only when the adapter holds nothing at all.
        if (e == null && objects.size() > 0){
            Snackbar.make(gv_vue, "Chargement termine...", Snackbar.LENGTH_SHORT).show();
        }else if(adapterParse.getCount() == 0){
            imageVide.setVisibility(View.VISIBLE);
        }

        // With CACHE_THEN_NETWORK, Parse can report a load twice. If the cached pass comes back
        // empty while a network is up, the spinner is shown again while the network result is
        // still to come.
        if (est_Connecte() && adapterParse.getCount() == 0)
            progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Online only when an active network exists and is connected. No active network counts as
     * offline.
     */
    public boolean est_Connecte() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    @Override
    public void onRefresh() {
        // Offline, the refresh animation is stopped here, because no load will end it through
        // onLoaded.
        if(est_Connecte())
            adapterParse.loadObjects();
        else
        {
            refreshLayout.setRefreshing(false);
            Toast.makeText(getContext(),"Connexion Impossible", Toast.LENGTH_SHORT).show();
        }
    }

}
