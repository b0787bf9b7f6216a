/*
 * Robolectric tests of the shop-detail screen against a live parse-server seeded through Serveur.
 * Each test wipes the classes and creates one full shop with its Image rows. DetailBoutique is
 * then opened either by tapping through MainActivity or, as ouvrir does, by putting a shop read
 * back through Parse into Tampon.parseBoutique. Shops built by nue have a name only and cover the
 * missing number, point and image paths.
 */
package mak.bf.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;

import com.daimajia.slider.library.SliderLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mak.bf.myapplication.raaga.activite.DetailBoutique;
import mak.bf.myapplication.raaga.activite.MainActivity;
import mak.bf.myapplication.raaga.autre.Tampon;

@RunWith(RobolectricTestRunner.class)
public class DetailBoutiqueTest {

    private String awa;

    @Before
    public void debut() throws Exception {
        Serveur.vider();
        // Chez Awa has two numbers, a main image and the GeoPoint (12.5, -1.25) that Serveur.carte
        // expects in the navigation URI.
        awa = Serveur.creer("Fournisseur", new JSONObject().put("nom", "Chez Awa")
                .put("description", "Au marché").put("image", Serveur.fichier())
                .put("numero", new JSONArray().put("70112233").put("71445566"))
                .put("GPS", new JSONObject().put("__type", "GeoPoint").put("latitude", 12.5).put("longitude", -1.25)));
        // Two Image rows point at awa and one at another id, so awa's slider must show 1 main
        // slide + 2 = 3, which proves that rows of other records are left out.
        for (String boutique : new String[]{awa, awa, "autre"}) {
            Serveur.creer("Image", new JSONObject().put("id_produit", boutique).put("image", Serveur.fichier()));
        }
    }

    @After
    public void fin() throws Exception {
        Serveur.oublierParse();
    }

    /**
     * The shop must sit in Tampon before the activity is built, because DetailBoutique reads it
     * only in onCreate.
     */
    private static DetailBoutique ouvrir(String id) throws Exception {
        Tampon.parseBoutique = Serveur.lire("Fournisseur", id);
        return Robolectric.buildActivity(DetailBoutique.class).setup().get();
    }

    /** A shop with only its name. */
    private static String nue() throws Exception {
        return Serveur.creer("Fournisseur", new JSONObject().put("nom", "Chez Ali"));
    }

    @Test
    public void toucherUneBoutiqueOuvreSonDetail() throws Exception {
        MainActivity accueil = Robolectric.buildActivity(MainActivity.class).setup().get();
        accueil.findViewById(R.id.btn_boutiques).performClick();
        // The shop list fragment and its rows both arrive after the click, so each is waited for
        // in turn.
        Serveur.attendre(() -> accueil.findViewById(R.id.lv_listeBoutique) != null);
        AdapterView<?> liste = accueil.findViewById(R.id.lv_listeBoutique);
        Serveur.attendre(() -> liste.getAdapter().getCount() == 1);
        liste.getAdapter().getView(0, null, liste).performClick();

        // Robolectric only records started activities, so the intent the tap queued is taken and
        // built into a real DetailBoutique.
        DetailBoutique detail = Robolectric.buildActivity(DetailBoutique.class, Serveur.demarree(accueil)).setup().get();
        assertEquals("Chez Awa", Serveur.texte(detail.getWindow().getDecorView(), R.id.tv_nom_boutique));
        assertEquals("Au marché", Serveur.texte(detail.getWindow().getDecorView(), R.id.tv_detail_boutique));
        SliderLayout slider = detail.findViewById(R.id.slider_boutique);
        Serveur.attendre(() -> Serveur.diapos(slider) == 3);
    }

    @Test
    public void appelerComposeLeNumeroChoisiOuPrevientSansNumero() throws Exception {
        DetailBoutique detail = ouvrir(awa);
        detail.findViewById(R.id.btn_appeler_detail_boutique).performClick();
        AlertDialog dialogue = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Numéro du vendeur", Serveur.texte(dialogue.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        // Row 0 of the dialog is the first entry of numero, so the dial URI must carry 70112233.
        shadowOf(dialogue.getListView()).performItemClick(0);

        Intent appel = Serveur.demarree(detail);
        assertEquals(Intent.ACTION_DIAL, appel.getAction());
        assertEquals("tel:70112233", appel.getDataString());

        // A shop with no numero shows a toast instead of the dialog.
        ouvrir(nue()).findViewById(R.id.btn_appeler_detail_boutique).performClick();
        assertEquals("Aucun numéro du vendeur", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laCarteDemandeLeGpsPuisInternetPuisGuide() throws Exception {
        DetailBoutique detail = ouvrir(awa);
        // A shop opened next, here one without a "GPS" point, leaves the first screen's shop.
        Serveur.carte(detail, ouvrir(nue()), R.id.btn_carte_boutique, "Veillez active votre GPS pour etre localisé",
                "Aucune position du vendeur");
    }

    @Test
    public void laDiapoPrincipaleSAfficheAvantLeTelechargementOuSansImage() throws Exception {
        SliderLayout slider = ouvrir(awa).findViewById(R.id.slider_boutique);
        Serveur.attendre(() -> Serveur.diapos(slider) == 3);
        // With no image field and no Image rows, the slider still holds the main slide, so the
        // count is 1, not 0.
        SliderLayout sansImage = ouvrir(nue()).findViewById(R.id.slider_boutique);
        Serveur.attendre(() -> Serveur.diapos(sansImage) == 1);
    }
}
