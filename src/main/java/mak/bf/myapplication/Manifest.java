/*
 * Holds the permission name string constant used by the application.
 */
package mak.bf.myapplication;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="mak.bf.raaga.permission.C2D_MESSAGE";
    }
}
