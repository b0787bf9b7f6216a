/*
 * Shows a list of strings as a column of centered, single-line text views. newInstance stores the
 * array in the fragment's arguments, so the list survives when the system re-creates the fragment.
 * onCreateView keeps the column container, and onActivityCreated, which runs after it, adds one
 * view per string.
 */
package mak.bf.myapplication.raaga.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mak.bf.myapplication.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class Caracteristique extends Fragment {

    private LinearLayout layout;

    public static Caracteristique newInstance(String [] liste) {

        Caracteristique fragment = new Caracteristique();

        Bundle args = new Bundle();
        // Arguments are kept by the system across re-creation, unlike plain fields.
        args.putStringArray("LISTE", liste);

        fragment.setArguments(args);

        return fragment;
    }


    public Caracteristique() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vue = inflater.inflate(R.layout.fragment_caracteristique, container, false);
        // Kept in a field so that onActivityCreated, which runs after this method, can add rows to
        // it.
        this.layout = (LinearLayout) vue.findViewById(R.id.ll_caracteristique);

        return vue;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String [] liste = getArguments().getStringArray("LISTE");

        assert liste != null;
        for (int i = 0; i < liste.length; i++){
            TextView caracter = new TextView(getActivity());

            caracter.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
            caracter.setTextSize(17);
            caracter.setSingleLine(true);
            caracter.setGravity(Gravity.CENTER);


            caracter.setText(liste[i]);
            // Each row fills the width and fits its height to the text, and single-line mode keeps
            // a long entry to one line.
            layout.addView(caracter, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        }


    }
}
