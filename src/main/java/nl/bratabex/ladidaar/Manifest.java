/*
 * Exposes one custom permission name as a string constant for other code to reference.
 */
package nl.bratabex.ladidaar;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="nl.bratabex.ladidaar.permission.C2D_MESSAGE";
    }
}
