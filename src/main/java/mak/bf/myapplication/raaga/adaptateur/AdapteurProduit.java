/*
 * Binds each product record returned by a Parse query into a grid cell that shows its name, its
 * price with an "F" suffix and its image. Tapping a cell puts that record in the static
 * Tampon.parseObject and starts DetailProduit, which is left to read the record from there. The
 * query given to the constructor is reused unchanged for every load.
 */
package mak.bf.myapplication.raaga.adaptateur;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.text.DecimalFormat;

import mak.bf.myapplication.R;
import mak.bf.myapplication.raaga.activite.DetailProduit;
import mak.bf.myapplication.raaga.autre.Tampon;

public class AdapteurProduit extends ParseQueryAdapter<ParseObject> {

    public AdapteurProduit(Context activity, final ParseQuery requeteRecu) {
        super(activity, new ParseQueryAdapter.QueryFactory<ParseObject>() {
            @Override
            public ParseQuery<ParseObject> create() {
                return requeteRecu;
            }
        });
    }

    @Override
    public View getItemView(final ParseObject object, View v, ViewGroup parent) {
        if (v == null) {
            // Inflate only when no recycled cell is offered, because every field below is
            // rewritten.
            v = View.inflate(getContext(), R.layout.produit, null);

        }

        super.getItemView(object, v, parent);

        TextView nom = (TextView) v.findViewById(R.id.tv_nom_produit_item);
        TextView prix = (TextView) v.findViewById(R.id.tv_prix_produit_item);
        ParseImageView image = (ParseImageView) v.findViewById(R.id.image_item);


        //titre
        nom.setText(object.getString("nom"));

        /* prix*/
        DecimalFormat decimalFormat = new DecimalFormat();
        // The number is turned into a string and then parsed as a double. DecimalFormat groups the
        // digits for the default locale, so 1500 shows as "1,500 F" in an English locale.
        double prix_produit = Double.valueOf(object.getNumber("prix_vente").toString());
        prix.setText(String.format("%s F", decimalFormat.format(prix_produit)));
        image.setPlaceholder(v.getResources().getDrawable(R.drawable.raaga));
        image.setParseFile(object.getParseFile("image"));
        image.loadInBackground();

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Affiche le détail du produit choisi.
                Intent intent = new Intent(getContext(), DetailProduit.class);
                // Overwritten on each tap, so it holds the product tapped most recently.
                Tampon.parseObject = object;

                getContext().startActivity(intent);

            }
        });

        return v;
    }

}
