/*
 * Holds three push permission name strings as constants in a nested permission class, so callers
 * can reference them without repeating the literals.
 */
package co.galvania.android.assistant;

/**
 * A helper class to house the push permissions.
 */
public final class Manifest {

    public static final class permission {
        public static final String PUSH_PROVIDER = "co.galvania.delighter.permission.PUSH_PROVIDER";
        public static final String PROCESS_PUSH_MSG = "co.galvania.delighter.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_WRITE_PROVIDER = "co.galvania.delighter.permission.PUSH_WRITE_PROVIDER";
    }
}
