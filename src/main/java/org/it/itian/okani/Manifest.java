/*
 * Holds the app's custom permission name as a string constant.
 */
package org.it.itian.okani;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "org.it.itian.okani.permission.C2D_MESSAGE";
    }
}
