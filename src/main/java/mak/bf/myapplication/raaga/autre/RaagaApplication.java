/*
 * Application.onCreate runs before any activity of the process, so this single Parse.initialize
 * sets up the client that every ParseQuery built by the screens relies on.
 */
package mak.bf.myapplication.raaga.autre;

import android.app.Application;

import com.parse.Parse;

import mak.bf.myapplication.R;

/**
 * Connects the app to its Parse backend before any screen runs a query. The server URL, app id and
 * client key are string resources.
 */
public class RaagaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Tests reset Parse after each case through Serveur.oublierParse, so this call can run
        // again.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
