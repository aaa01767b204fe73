package co.galvania.android.core.search

/**
 * A manager to keep track of the models and sources for a bespoke search.
 */
object BespokeSearchManager {

    /**
     * This is a single process-wide map keyed by search model. Sources are lambdas, so each string
     * is produced when it is read.
     */
    private val bespokeSourcesByModel: MutableMap<String, () -> String> = mutableMapOf()

    fun setBespokeSearchSource(searchModel: String, source: () -> String) {
        bespokeSourcesByModel[searchModel] = source
    }

    /**
     * Returns the live map behind a read-only type, so later set or remove calls show through.
     */
    fun getBespokeSearchSources(): Map<String, () -> String> = bespokeSourcesByModel

    fun removeBespokeSearchSource(searchModel: String) {
        if (bespokeSourcesByModel.containsKey(searchModel)) {
            bespokeSourcesByModel.remove(searchModel)
        }
    }

}
