/*
 * Hosts the shop-detail fragment directly in android.R.id.content, with no layout of its own, and
 * passes it whatever Tampon.parseBoutique holds when onCreate runs; the starting intent is never
 * read.
 */
package mak.bf.myapplication.raaga.activite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import mak.bf.myapplication.raaga.autre.Tampon;
import mak.bf.myapplication.raaga.fragment.fragmentDetailBoutique;

/**
 * Shows the shop taken from Tampon.parseBoutique, so that field must be set before this activity
 * starts.
 */
public class DetailBoutique extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragmentDetailBoutique.newInstance(Tampon.parseBoutique))
                .commit();
    }
}
