/*
 * Holds one custom permission name as a string constant that code can reference.
 */
package jp.co.velralio.advop.scanner;

public final class Manifest {
    public static final class permission {
        public static final String SERVICE = "jp.co.velralio.advop.programinfoservice.SERVICE";
    }
}
