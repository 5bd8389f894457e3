/*
 * Holds the app's custom permission name as a string constant for code lookups.
 */
package com.tortalor.misterpredictor;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.tortalor.misterpredictor.permission.C2D_MESSAGE";
    }
}
