package co.selrania.android.orm.base;

/**
 * Base of every stored class. Subclasses keep a no-arg constructor (any visibility), which the
 * repository uses to build rows read back from the database.
 */
public abstract class BaseEntity {

    public BaseEntity() {
    }

    public abstract String getId();
}
