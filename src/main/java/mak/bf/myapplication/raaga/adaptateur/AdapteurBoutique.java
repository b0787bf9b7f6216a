/*
 * Binds each shop record returned by a Parse query into a row of the shop list: name, category,
 * description, phone numbers and image. Rows are reused when the list hands one back, and every
 * field is rewritten on each bind, including the click listener. Tapping a row stores that row's
 * record in the static Tampon.parseBoutique and then starts DetailBoutique, leaving the record
 * there for the started screen.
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

import mak.bf.myapplication.R;
import mak.bf.myapplication.raaga.activite.DetailBoutique;
import mak.bf.myapplication.raaga.autre.Tampon;

import org.json.JSONException;

public class AdapteurBoutique extends ParseQueryAdapter {

    /**
     * The factory returns the same query instance on every load, so settings made on it later,
     * such as its cache policy, apply to each reload.
     */
    public AdapteurBoutique(Context context, final ParseQuery rRequete) {
        super(context, new ParseQueryAdapter.QueryFactory() {
            @Override
            public ParseQuery create() {
                return rRequete;
            }
        });

    }


    @Override
    public View getItemView(final ParseObject object, View v, ViewGroup parent) {
        // Inflate only when no recycled row is offered, because everything below overwrites the
        // row's contents anyway.
        if (v == null) {
            v = View.inflate(getContext(), R.layout.boutique, null);

        }

        super.getItemView(object, v, parent);

        TextView nomBoutique = (TextView) v.findViewById(R.id.tv_nom_boutique);
        TextView categorieBoutique = (TextView) v.findViewById(R.id.tv_distance_boutique);
        TextView descriptionBoutique = (TextView) v.findViewById(R.id.tv_description_boutique);
        TextView numeroBoutique = (TextView) v.findViewById(R.id.tv_numero_boutique);
        ParseImageView imageBoutique = (ParseImageView) v.findViewById(R.id.iv_image_boutique);


        //titre
        nomBoutique.setText(object.getString("nom"));
        categorieBoutique.setText("");
        descriptionBoutique.setText(object.getString("description"));
        // This second call replaces the empty text set just above, so the field ends up showing
        // "categorie".
        categorieBoutique.setText(object.getString("categorie"));

        // Each number is appended followed by ", ", so ["70", "71"] becomes "Tel : 70, 71, " and
        // the trailing separator is kept.
        StringBuilder numero = new StringBuilder("Tel : ");
        for (int i = 0; i < object.getJSONArray("numero").length(); i++){
            try {
                // An entry that cannot be read as a string is skipped after its stack trace is
                // printed, and the loop goes on.
                numero.append(object.getJSONArray("numero").getString(i)).append(", ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        numeroBoutique.setText(numero);

        /* image */
        imageBoutique.setPlaceholder(v.getResources().getDrawable(R.drawable.raaga));
        // The placeholder stays visible until loadInBackground has fetched the "image" file.
        imageBoutique.setParseFile(object.getParseFile("image"));
        imageBoutique.loadInBackground();

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Affiche le détail de la boutique choisie.
                Intent intent = new Intent(getContext(), DetailBoutique.class);
                // The single static slot is overwritten on every tap, so it always holds the
                // record tapped last.
                Tampon.parseBoutique = object;

                getContext().startActivity(intent);

            }
        });

        return v;
    }

}
