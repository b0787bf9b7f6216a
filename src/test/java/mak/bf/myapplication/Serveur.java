/*
 * Test helper that talks to the parse-server over plain HTTP and drives Robolectric's main looper.
 * Every REST call goes through appeler, which reads the server URL, app id and master key from
 * server/config.json. vider, creer and fichier seed data that way, while lire reads rows back
 * through the app's own Parse client. attendre is the one waiting primitive: demarree and the
 * tests poll their conditions with it, and carte checks the three branches of a map button in a
 * fixed order.
 */
package mak.bf.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Test data on the running parse-server, written with its master key, and waits on the app's
 * background work.
 */
public final class Serveur {

    private Serveur() {
    }

    /** Empties the app's classes, so that each test sees only its own rows. */
    public static void vider() throws Exception {
        for (String classe : new String[]{"Produit", "Fournisseur", "Image"}) {
            // Image is purged too, because slide counts depend on exactly which Image rows exist.
            appeler("DELETE", "purge/" + classe, null, null);
        }
    }

    /** Creates a row and returns its objectId. */
    public static String creer(String classe, JSONObject ligne) throws Exception {
        // The server answers a create with a JSON body, and its objectId is what this returns.
        return new JSONObject(appeler("POST", "classes/" + classe, "application/json",
                ligne.toString().getBytes(StandardCharsets.UTF_8))).getString("objectId");
    }

    /** Uploads a small PNG and returns it as a File field value. */
    public static JSONObject fichier() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root, where both src and server sit.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/raaga.png"));
        JSONObject reponse = new JSONObject(appeler("POST", "files/image.png", "image/png", png));
        // The upload reply gives the stored name and url, and wrapped with __type File they form a
        // value Parse accepts in a field.
        return new JSONObject().put("__type", "File").put("name", reponse.getString("name"))
                .put("url", reponse.getString("url"));
    }

    /** Lets the next test's Application initialise Parse again. */
    public static void oublierParse() throws Exception {
        // These Parse members are not public, hence the reflection and setAccessible; the
        // ParseCorePlugins singleton is reset first, then the static ParsePlugins state.
        Class<?> plugins = Class.forName("com.parse.ParseCorePlugins");
        java.lang.reflect.Method instance = plugins.getDeclaredMethod("getInstance");
        java.lang.reflect.Method reset = plugins.getDeclaredMethod("reset");
        instance.setAccessible(true);
        reset.setAccessible(true);
        reset.invoke(instance.invoke(null));
        reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    /** Reads a row through the app's own Parse client, as a list would hand it on. */
    public static ParseObject lire(String classe, String id) throws Exception {
        // A blocking get on the test thread, so the object is fully fetched before a test puts it
        // into Tampon.
        return ParseQuery.getQuery(classe).get(id);
    }

    public static String texte(View vue, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view has it.
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    public static void horsLigne(Context context) {
        // Nothing here restores the network, so a test stays offline from this call onward.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** All the slides: the main one, shown even before its file is here, and one per "Image" row. */
    public static int diapos(SliderLayout slider) {
        ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // getRealCount gives the number of slides, because the looping pager adapter's own count
        // does not match the slide count.
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }

    /** Waits for the next activity that the app starts, and takes it. */
    public static Intent demarree(Activity activite) throws Exception {
        // peek leaves the intent queued, so the get below takes that same intent and a later call
        // waits for a newer one.
        attendre(() -> shadowOf(activite).peekNextStartedActivity() != null);
        return shadowOf(activite).getNextStartedActivity();
    }

    /**
     * The map button: GPS off asks for the location settings; GPS on and online guides to the
     * "GPS" point (12.5, -1.25) in the Maps app, and a record without one only warns; GPS on and
     * offline asks for the roaming settings.
     */
    public static void carte(Activity activite, Activity sansPoint, int bouton, String gpsEteint,
                             String aucunPoint) throws Exception {
        LocationManager gps = (LocationManager) activite.getSystemService(Context.LOCATION_SERVICE);
        // First phase, GPS off: a toast, then the location settings screen.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activite.findViewById(bouton).performClick();
        assertEquals(gpsEteint, ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, demarree(activite).getAction());

        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS on and still online: the button opens navigation to 12.5,-1.25 in the Maps app
        // package.
        activite.findViewById(bouton).performClick();
        Intent carte = demarree(activite);
        assertEquals(Intent.ACTION_VIEW, carte.getAction());
        assertEquals("google.navigation:q=12.5,-1.25", carte.getDataString());
        assertEquals("com.google.android.apps.maps", carte.getPackage());
        sansPoint.findViewById(bouton).performClick();
        assertEquals(aucunPoint, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(sansPoint).getNextStartedActivity());

        // Offline comes last because nothing here undoes it; the GPS provider stays on, so only
        // the connection check fails.
        horsLigne(activite);
        activite.findViewById(bouton).performClick();
        assertEquals("Veillez active votre connexion internet", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, demarree(activite).getAction());
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void attendre(Callable<Boolean> condition) throws Exception {
        long fin = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs whatever the background work posted to the main thread, so the
            // condition sees it, and it is checked at least once even past the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is 20000 ms from the start, and an AssertionError makes JUnit report a
            // plain test failure.
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    private static String appeler(String methode, String chemin, String type, byte[] corps)
            throws Exception {
        JSONObject config = new JSONObject(new String(
                Files.readAllBytes(Paths.get("server/config.json")), StandardCharsets.UTF_8));
        // serverURL is joined to the REST path with one slash, for example
        // serverURL/classes/Produit.
        HttpURLConnection connexion = (HttpURLConnection)
                new URL(config.getString("serverURL") + "/" + chemin).openConnection();
        connexion.setRequestMethod(methode);
        connexion.setRequestProperty("X-Parse-Application-Id", config.getString("appId"));
        // The master key lets the tests purge and write whatever the class permissions are.
        connexion.setRequestProperty("X-Parse-Master-Key", config.getString("masterKey"));
        // Only the POSTs send a body; a DELETE with null corps sends headers only.
        if (corps != null) {
            connexion.setDoOutput(true);
            connexion.setRequestProperty("Content-Type", type);
            try (OutputStream sortie = connexion.getOutputStream()) {
                sortie.write(corps);
            }
        }
        // Any status of 300 or more ends the test with the method, the path and the code.
        if (connexion.getResponseCode() >= 300) {
            throw new AssertionError(methode + " " + chemin + ": " + connexion.getResponseCode());
        }
        try (InputStream entree = connexion.getInputStream(); Scanner s = new Scanner(entree, "UTF-8")) {
            // With \A as the delimiter, next() returns the whole body, and an empty body gives an
            // empty string.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
