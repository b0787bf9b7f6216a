/*
 * Robolectric tests of the home screen and its two list fragments against a live parse-server.
 * Each test wipes the classes, seeds rows, builds MainActivity and then waits through
 * Serveur.attendre for the adapters, which fill later. The tests cover order and formatting in the
 * product grid, the shop rows, which query a list fragment uses, refresh online and offline, and
 * the empty image shown when the app starts offline.
 */
package mak.bf.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.parse.ParseQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import mak.bf.myapplication.raaga.activite.MainActivity;
import mak.bf.myapplication.raaga.fragment.Liste_boutique;
import mak.bf.myapplication.raaga.fragment.Liste_produit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void debut() throws Exception {
        // The price texts use the default locale's grouping, so English pins 15000 to 15,000.
        Locale.setDefault(Locale.ENGLISH);
        Serveur.vider();
    }

    @After
    public void fin() throws Exception {
        Serveur.oublierParse();
    }

    @Test
    public void accueilMontreLesProduitsDuPlusRecentAuPlusAncien() throws Exception {
        Serveur.creer("Produit", new JSONObject().put("nom", "Ancien").put("prix_vente", 500));
        // Riz is created after Ancien, so the newest-first order puts it at index 0.
        Serveur.creer("Produit", new JSONObject().put("nom", "Riz").put("prix_vente", 15000));

        MainActivity activite = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> grille = activite.findViewById(R.id.grid_view);
        Serveur.attendre(() -> grille.getAdapter().getCount() == 2);

        View cellule = grille.getAdapter().getView(0, null, grille);
        assertEquals("Riz", Serveur.texte(cellule, R.id.tv_nom_produit_item));
        // The grid cell shows the grouped price followed by F alone.
        assertEquals("15,000 F", Serveur.texte(cellule, R.id.tv_prix_produit_item));
    }

    @Test
    public void leBoutonBoutiquesMontreLesFournisseurs() throws Exception {
        Serveur.creer("Fournisseur", new JSONObject().put("nom", "Chez Awa").put("categorie", "Alimentation")
                .put("description", "Au marché").put("numero", new JSONArray().put("70").put("71")));

        MainActivity activite = Robolectric.buildActivity(MainActivity.class).setup().get();
        activite.findViewById(R.id.btn_boutiques).performClick();
        Serveur.attendre(() -> activite.findViewById(R.id.lv_listeBoutique) != null);
        AdapterView<?> liste = activite.findViewById(R.id.lv_listeBoutique);
        Serveur.attendre(() -> liste.getAdapter().getCount() == 1);

        View ligne = liste.getAdapter().getView(0, null, liste);
        assertEquals("Chez Awa", Serveur.texte(ligne, R.id.tv_nom_boutique));
        // The shop's categorie is expected in the view named tv_distance_boutique.
        assertEquals("Alimentation", Serveur.texte(ligne, R.id.tv_distance_boutique));
        assertEquals("Au marché", Serveur.texte(ligne, R.id.tv_description_boutique));
        // Each number is followed by a comma and a space, the last one included, so 70 and 71 give
        // this exact string.
        assertEquals("Tel : 70, 71, ", Serveur.texte(ligne, R.id.tv_numero_boutique));
    }

    @Test
    public void chaqueListeGardeSaRequeteEtUneListeRecreeeMontreTout() throws Exception {
        Serveur.creer("Produit", new JSONObject().put("nom", "Tomate").put("type", "legume").put("prix_vente", 500));
        Serveur.creer("Produit", new JSONObject().put("nom", "Mil").put("type", "cereale").put("prix_vente", 900));
        Serveur.creer("Fournisseur", new JSONObject().put("nom", "Chez Awa").put("numero", new JSONArray()));
        MainActivity activite = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = activite.getSupportFragmentManager();

        // A second newInstance with the cereale query is built and dropped, and the first fragment
        // must still show only Tomate, so each instance keeps its own query.
        Liste_produit legumes = Liste_produit.newInstance(ParseQuery.getQuery("Produit").whereEqualTo("type", "legume"));
        Liste_produit.newInstance(ParseQuery.getQuery("Produit").whereEqualTo("type", "cereale"));
        fragments.beginTransaction().replace(R.id.conteneur, legumes).commitNow();
        AdapterView<?> grille = activite.findViewById(R.id.grid_view);
        Serveur.attendre(() -> grille.getAdapter().getCount() == 1);
        assertEquals("Tomate", Serveur.texte(grille.getAdapter().getView(0, null, grille), R.id.tv_nom_produit_item));

        // As the system re-creates it: through the empty constructor, without newInstance.
        Liste_boutique.newInstance(ParseQuery.getQuery("Fournisseur").whereEqualTo("nom", "Aucune"));
        // The Fournisseur query filtered on Aucune would match nothing, but a fragment built with
        // the empty constructor must list every shop, which gives a count of 1.
        fragments.beginTransaction().replace(R.id.conteneur, new Liste_boutique()).commitNow();
        AdapterView<?> liste = activite.findViewById(R.id.lv_listeBoutique);
        Serveur.attendre(() -> liste.getAdapter().getCount() == 1);
    }

    @Test
    public void actualiserRechargeEnLigneEtPrevientHorsLigne() throws Exception {
        Serveur.creer("Produit", new JSONObject().put("nom", "Riz").put("prix_vente", 15000));
        MainActivity activite = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> grille = activite.findViewById(R.id.grid_view);
        SwipeRefreshLayout actualiseur = activite.findViewById(R.id.actualiseur);
        // The fragment in conteneur, the product list, is the refresh listener, and calling
        // onRefresh directly stands in for the swipe gesture.
        SwipeRefreshLayout.OnRefreshListener liste = (SwipeRefreshLayout.OnRefreshListener)
                activite.getSupportFragmentManager().findFragmentById(R.id.conteneur);
        Serveur.attendre(() -> grille.getAdapter().getCount() == 1);

        Serveur.creer("Produit", new JSONObject().put("nom", "Mil").put("prix_vente", 9000));
        // The spinner is switched on by hand so that the test can see the list switch it off.
        actualiseur.setRefreshing(true);
        liste.onRefresh();
        // Online, the reload picks up Mil and shows it first as the newest row.
        Serveur.attendre(() -> grille.getAdapter().getCount() == 2 && !actualiseur.isRefreshing());
        assertEquals("Mil", Serveur.texte(grille.getAdapter().getView(0, null, grille), R.id.tv_nom_produit_item));

        Serveur.horsLigne(activite);
        actualiseur.setRefreshing(true);
        liste.onRefresh();
        // Offline, the spinner is already off and the toast already shown when onRefresh returns,
        // with no wait.
        assertFalse(actualiseur.isRefreshing());
        assertEquals("Connexion Impossible", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void horsLigneAuDemarrageLImageVideSAffiche() throws Exception {
        Serveur.creer("Produit", new JSONObject().put("nom", "Riz").put("prix_vente", 15000));
        // The network goes away before the activity exists, so the first load already finds no
        // connection.
        Serveur.horsLigne(RuntimeEnvironment.getApplication());

        MainActivity activite = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the background work time to post, and then attendre with a true condition runs the
        // main looper once.
        Thread.sleep(1000);
        Serveur.attendre(() -> true);
        assertEquals(View.VISIBLE, activite.findViewById(R.id.imageVide).getVisibility());
        assertEquals(0, ((AdapterView<?>) activite.findViewById(R.id.grid_view)).getAdapter().getCount());
    }
}
