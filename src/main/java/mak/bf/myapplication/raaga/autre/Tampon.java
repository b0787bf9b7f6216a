/*
 * Static slots through which the list adapters pass the tapped product or shop to the next screen.
 */
package mak.bf.myapplication.raaga.autre;

import com.parse.ParseObject;

public class Tampon {

    public static ParseObject parseObject = null;
    public static String type = "";
    public static ParseObject parseBoutique = null;

}
