/*
 * Starts on a product list over every Produit row and swaps in a shop list over every Fournisseur
 * row when btn_boutiques is tapped. Both go through afficher into R.id.conteneur, and only the
 * shop list can be undone with Back.
 */
package mak.bf.myapplication.raaga.activite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import mak.bf.myapplication.R;
import mak.bf.myapplication.raaga.fragment.Liste_boutique;
import mak.bf.myapplication.raaga.fragment.Liste_produit;

/**
 * Ecran d'accueil: la liste des produits, et un bouton vers la liste des boutiques.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Not added to the back stack, so the product list is the base of the container and Back
        // from it leaves the activity.
        afficher(Liste_produit.newInstance(new ParseQuery<ParseObject>("Produit")), false);

        findViewById(R.id.btn_boutiques).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the products.
                afficher(Liste_boutique.newInstance(new ParseQuery<ParseObject>("Fournisseur")), true);
            }
        });
    }

    /**
     * Replaces whatever fragment fills conteneur, and retour decides whether one Back press undoes
     * the swap.
     */
    private void afficher(Fragment fragment, boolean retour) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.conteneur, fragment);
        if (retour) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
