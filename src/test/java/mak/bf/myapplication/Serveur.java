package mak.bf.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;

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

    private static final String URL = "http://localhost:1337/parse/";

    private Serveur() {
    }

    /** Empties the app's classes, so that each test sees only its own rows. */
    public static void vider() throws Exception {
        for (String classe : new String[]{"Produit", "Fournisseur", "Image"}) {
            appeler("DELETE", "purge/" + classe, null, null);
        }
    }

    /** Creates a row and returns its objectId. */
    public static String creer(String classe, JSONObject ligne) throws Exception {
        return new JSONObject(appeler("POST", "classes/" + classe, "application/json",
                ligne.toString().getBytes(StandardCharsets.UTF_8))).getString("objectId");
    }

    /** Uploads a small PNG and returns it as a File field value. */
    public static JSONObject fichier() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/raaga.png"));
        JSONObject reponse = new JSONObject(appeler("POST", "files/image.png", "image/png", png));
        return new JSONObject().put("__type", "File").put("name", reponse.getString("name"))
                .put("url", reponse.getString("url"));
    }

    /** Lets the next test's Application initialise Parse again. */
    public static void oublierParse() throws Exception {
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

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void attendre(Callable<Boolean> condition) throws Exception {
        long fin = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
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
        HttpURLConnection connexion = (HttpURLConnection) new URL(URL + chemin).openConnection();
        connexion.setRequestMethod(methode);
        connexion.setRequestProperty("X-Parse-Application-Id", config.getString("appId"));
        connexion.setRequestProperty("X-Parse-Master-Key", config.getString("masterKey"));
        if (corps != null) {
            connexion.setDoOutput(true);
            connexion.setRequestProperty("Content-Type", type);
            try (OutputStream sortie = connexion.getOutputStream()) {
                sortie.write(corps);
            }
        }
        if (connexion.getResponseCode() >= 300) {
            throw new AssertionError(methode + " " + chemin + ": " + connexion.getResponseCode());
        }
        try (InputStream entree = connexion.getInputStream(); Scanner s = new Scanner(entree, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
