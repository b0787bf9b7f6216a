package mak.bf.myapplication.raaga.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.List;

import mak.bf.myapplication.R;
import mak.bf.myapplication.raaga.adaptateur.AdapteurBoutique;

/**
 * Un fragment contenant la vue qui contiendra la liste des différentes boutiques.
 * <p/>
 */
public class Liste_boutique extends Fragment implements ParseQueryAdapter.OnQueryLoadListener<ParseObject>, SwipeRefreshLayout.OnRefreshListener{


    private AdapteurBoutique adapterParse;
    private ListView listeView;
    private ImageView imageVide;
    /**
     * Set on this instance by newInstance. A null value, as after the system re-creates the
     * fragment, falls back to all "Fournisseur" records.
     */
    private ParseQuery requete;
    private SwipeRefreshLayout refreshLayout;
    private Context context;
    private ProgressBar progressBar;

    /**
     * fonction permettant de retourner une nouvelle instance du fragement.
     *
     * @param rRequete
     * @return retourne une nouvelle instance du fragment.
     */
    public static Liste_boutique newInstance(ParseQuery rRequete) {
        Liste_boutique fragment = new Liste_boutique();

        fragment.requete = rRequete;
        return fragment;
    }

    public Liste_boutique() {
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
        View vue = inflater.inflate(R.layout.fragment_liste_boutique, container, false);

        listeView = (ListView) vue.findViewById(R.id.lv_listeBoutique);
        imageVide = (ImageView) vue.findViewById(R.id.imageVide);
        refreshLayout = (SwipeRefreshLayout) vue.findViewById(R.id.actualiseur);
        progressBar = (ProgressBar) vue.findViewById(R.id.loadingSpinner);

        return vue;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // context must be set before est_Connecte, which reads it.
        context = getContext();
        ParseQuery mRequete = requete;

        if(mRequete == null){
            mRequete = new ParseQuery<>("Fournisseur");
        }

        // Stop any load still running on this query before its cache policy changes and it
        // goes to a new adapter. Online, cached results come first and then the network; offline,
        // only the cache is used.
        mRequete.cancel();

        // définition de la politique de téléchargement dans le cache et si besoin
        // interrogeation du server.

        if(est_Connecte())
            mRequete.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        else
            mRequete.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);


        adapterParse = new AdapteurBoutique(getActivity(), mRequete);
        // The listener is registered before the list gets the adapter, so the callbacks of the
        // first load are not missed.
        adapterParse.addOnQueryLoadListener(this);
        listeView.setAdapter(adapterParse);


        refreshLayout.setOnRefreshListener(this);

    }

    /**
     * The spinner and the empty image are both shown only while the list has no rows. When rows
     * are already there, as during a refresh, both stay hidden.
     */
    @Override
    public void onLoading() {
       if(listeView.getCount() > 0) {
            progressBar.setVisibility(View.GONE);
            imageVide.setVisibility(View.GONE);
        }else {
            progressBar.setVisibility(View.VISIBLE);
            imageVide.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaded(List<ParseObject> objects, Exception e) {

        if(progressBar != null)
            progressBar.setVisibility(View.GONE);

        imageVide.setVisibility(View.GONE);

        if(refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);

        // The Snackbar appears only on a successful load that returned rows. On an error or an
        // empty result, the empty image comes back only if the adapter holds nothing.
        if (e == null && objects.size() > 0){
            Snackbar.make(listeView, "Chargement termine...", Snackbar.LENGTH_SHORT).show();

        }else if(adapterParse.getCount() == 0){
            imageVide.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns false when there is no active network at all (null info) or when the active one is
     * not connected.
     */
    public boolean est_Connecte() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Offline, no load starts and onLoaded never runs, so the refresh spinner is stopped here.
     */
    @Override
    public void onRefresh() {
        if(est_Connecte())
            adapterParse.loadObjects();
        else
        {
            refreshLayout.setRefreshing(false);
            Toast.makeText(getContext(),"Connexion Impossible", Toast.LENGTH_SHORT).show();
        }
    }

}
