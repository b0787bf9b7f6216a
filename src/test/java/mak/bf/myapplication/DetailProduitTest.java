/*
 * Robolectric tests of the product-detail screen against a live parse-server. debut seeds one shop
 * and four products, three of them of type cereale, with Riz as the full record and Mil pointing
 * at a shop id that has no row. ouvrir hands a product to DetailProduit through
 * Tampon.parseObject, and the tests drive the screen's buttons and read the activities it starts,
 * its toasts and its dialogs. ShadowHaut stands in for NavUtils so that the Up target can be
 * checked.
 */
package mak.bf.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import mak.bf.myapplication.raaga.activite.DetailBoutique;
import mak.bf.myapplication.raaga.activite.DetailProduit;
import mak.bf.myapplication.raaga.activite.MainActivity;
import mak.bf.myapplication.raaga.autre.Tampon;

@RunWith(RobolectricTestRunner.class)
public class DetailProduitTest {

    private String boutique;
    private String riz;
    private String mil;

    @Before
    public void debut() throws Exception {
        // Prices are formatted with the default locale's grouping, so English pins 15000 to 15,000
        // in the asserted texts on any machine.
        Locale.setDefault(Locale.ENGLISH);
        Serveur.vider();
        boutique = Serveur.creer("Fournisseur", new JSONObject().put("nom", "Chez Awa")
                .put("numero", new JSONArray().put("70")));
        Serveur.creer("Produit", produit("Tomate", "legume"));
        Serveur.creer("Produit", produit("Sorgho", "cereale"));
        // Mil's fournisseur matches no Fournisseur row, which drives the warning branch of the
        // shop button.
        mil = Serveur.creer("Produit", produit("Mil", "cereale").put("fournisseur", "inconnu"));
        riz = Serveur.creer("Produit", produit("Riz", "cereale").put("prix_vente", 15000)
                .put("detail", "Riz local").put("fournisseur", boutique)
                .put("caracteristique", new JSONArray().put("Bio").put("5 kg"))
                .put("numero", new JSONArray().put("70112233").put("71445566"))
                .put("GPS", new JSONObject().put("__type", "GeoPoint").put("latitude", 12.5).put("longitude", -1.25)));
        // Riz gets two Image rows and Mil one, so Riz's slider holds 1 main slide + 2 = 3.
        for (String id : new String[]{riz, riz, mil}) {
            Serveur.creer("Image", new JSONObject().put("id_produit", id).put("image", Serveur.fichier()));
        }
    }

    @After
    public void fin() throws Exception {
        Serveur.oublierParse();
    }

    /**
     * Every seeded product gets a price of 1000 and an uploaded main image; a later put on the
     * same key replaces the price, as Riz's 15000 does.
     */
    private static JSONObject produit(String nom, String type) throws Exception {
        return new JSONObject().put("nom", nom).put("type", type).put("prix_vente", 1000)
                .put("image", Serveur.fichier());
    }

    /**
     * DetailProduit takes its product from Tampon.parseObject, so the field is set before the
     * activity is built.
     */
    private static DetailProduit ouvrir(String id) throws Exception {
        Tampon.parseObject = Serveur.lire("Produit", id);
        return Robolectric.buildActivity(DetailProduit.class).setup().get();
    }

    @Test
    public void toucherUnProduitOuvreSonDetail() throws Exception {
        MainActivity accueil = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> grille = accueil.findViewById(R.id.grid_view);
        // All four products appear, and index 0 is Riz because the home list puts the newest row
        // first and Riz was created last.
        Serveur.attendre(() -> grille.getAdapter().getCount() == 4);
        grille.getAdapter().getView(0, null, grille).performClick();

        Intent intent = Serveur.demarree(accueil);
        DetailProduit detail = Robolectric.buildActivity(DetailProduit.class, intent).setup().get();
        View vue = detail.getWindow().getDecorView();
        assertEquals("Accueil", ((Toolbar) detail.findViewById(R.id.detail_toolbar)).getTitle());
        assertEquals("Riz", Serveur.texte(vue, R.id.tv_nom_produit_detail_produit));
        assertEquals("15,000 Fcfa", Serveur.texte(vue, R.id.tv_prix_produit_detail_produit));
        assertEquals("Riz local", Serveur.texte(vue, R.id.tv_description_produit_detail_produit));
        // The characteristics are added after setup, hence the wait; there is one TextView per
        // caracteristique entry, kept in order.
        Serveur.attendre(() -> ((LinearLayout) detail.findViewById(R.id.ll_caracteristique)).getChildCount() == 2);
        LinearLayout caracteristiques = detail.findViewById(R.id.ll_caracteristique);
        assertEquals("Bio", ((TextView) caracteristiques.getChildAt(0)).getText().toString());
        assertEquals("5 kg", ((TextView) caracteristiques.getChildAt(1)).getText().toString());
        SliderLayout slider = detail.findViewById(R.id.slider);
        Serveur.attendre(() -> Serveur.diapos(slider) == 3);
    }

    @Test
    public void lesProduitsSemblablesSontDuMemeTypeEtSOuvrent() throws Exception {
        DetailProduit detail = ouvrir(riz);
        AdapterView<?> semblables = detail.findViewById(R.id.gv_aime);
        // Three cereale rows exist, Riz among them, and Tomate is legume, so the grid must hold
        // exactly two, each checked to be cereale.
        Serveur.attendre(() -> semblables.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals("cereale", ((ParseObject) semblables.getAdapter().getItem(i)).getString("type"));
        }

        View cellule = semblables.getAdapter().getView(1, null, semblables);
        String nom = Serveur.texte(cellule, R.id.nom);
        // The next product is handed over through Tampon.parseObject and not through the intent,
        // so Tampon must now hold the tapped cell's product.
        cellule.performClick();
        assertEquals(DetailProduit.class.getName(), Serveur.demarree(detail).getComponent().getClassName());
        assertEquals(nom, Tampon.parseObject.getString("nom"));
    }

    @Test
    public void partagerOuvreLeChoixDApplication() throws Exception {
        DetailProduit detail = ouvrir(riz);
        detail.findViewById(R.id.btn_partage_detail_produit).performClick();

        Intent choix = Serveur.demarree(detail);
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        Intent envoi = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envoi.getAction());
        String texte = envoi.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries the raw prix_vente followed by F cfa, not the grouped 15,000
        // shown on screen.
        assertTrue(texte, texte.contains("Riz") && texte.contains("15000F cfa"));
    }

    @Test
    public void appelerComposeLeNumeroChoisiOuPrevientSansNumero() throws Exception {
        DetailProduit detail = ouvrir(riz);
        detail.findViewById(R.id.btn_appeler_detail_produit).performClick();
        AlertDialog dialogue = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialogue.getListView().getCount());
        // The dialog lists Riz's two numbers, and index 1 is the second, so the dial URI is
        // tel:71445566.
        shadowOf(dialogue.getListView()).performItemClick(1);

        Intent appel = Serveur.demarree(detail);
        assertEquals(Intent.ACTION_DIAL, appel.getAction());
        assertEquals("tel:71445566", appel.getDataString());

        // Mil has no numero, so only a toast appears.
        ouvrir(mil).findViewById(R.id.btn_appeler_detail_produit).performClick();
        assertEquals("Aucun numero a appele", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laCarteDemandeLeGpsPuisInternetPuisGuide() throws Exception {
        // Riz carries the GeoPoint that Serveur.carte expects, while Mil has none and may only
        // warn.
        Serveur.carte(ouvrir(riz), ouvrir(mil), R.id.btn_carte, "Veillez active votre GPS pour etre Geolocalise",
                "Aucune position du produit");
    }

    @Test
    public void laDiapoPrincipaleSAfficheAvantLeTelechargementOuSansImage() throws Exception {
        SliderLayout slider = ouvrir(riz).findViewById(R.id.slider);
        Serveur.attendre(() -> Serveur.diapos(slider) == 3);
        // Sel has no image field and no Image rows, yet the main slide still counts, which gives
        // 1.
        String sel = Serveur.creer("Produit", new JSONObject().put("nom", "Sel").put("prix_vente", 100));
        SliderLayout sansImage = ouvrir(sel).findViewById(R.id.slider);
        Serveur.attendre(() -> Serveur.diapos(sansImage) == 1);
    }

    @Test
    public void recreeSansSonProduitLEcranSeFerme() throws Exception {
        // Stands for a screen re-created after Tampon has lost its product: setup must finish the
        // activity rather than show it.
        Tampon.parseObject = null;
        assertTrue(Robolectric.buildActivity(DetailProduit.class).setup().get().isFinishing());
    }

    @Test
    public void leBoutonBoutiqueOuvreLeFournisseurOuPrevient() throws Exception {
        DetailProduit detail = ouvrir(riz);
        detail.findViewById(R.id.btn_proprietaire).performClick();
        assertEquals(DetailBoutique.class.getName(), Serveur.demarree(detail).getComponent().getClassName());
        // The shop is handed over in Tampon.parseBoutique and must be the one whose id Riz stores
        // in fournisseur.
        assertEquals(boutique, Tampon.parseBoutique.getObjectId());

        DetailProduit sansBoutique = ouvrir(mil);
        sansBoutique.findViewById(R.id.btn_proprietaire).performClick();
        // The lookup of Mil's unknown shop answers later, so the toast is awaited, and no activity
        // may have been started.
        Serveur.attendre(() -> "Connexion impossible".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(sansBoutique).getNextStartedActivity());
    }

    /** Robolectric keeps no task to go up in: this records where Up leads. */
    @Implements(NavUtils.class)
    public static class ShadowHaut {
        /**
         * Holds the last Up intent; it is static because the shadowed method is static, and only
         * laFlecheRetourMeneALAccueil reads it.
         */
        static Intent haut;

        @Implementation
        protected static void navigateUpTo(Activity activite, Intent intent) {
            haut = intent;
        }
    }

    @Test
    @Config(shadows = ShadowHaut.class)
    public void laFlecheRetourMeneALAccueil() throws Exception {
        DetailProduit detail = ouvrir(riz);
        // Home is the toolbar's Up arrow, and the intent it passes to navigateUpTo must target
        // MainActivity.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), ShadowHaut.haut.getComponent().getClassName());
    }
}
