package co.galvania.android.core.coreabstractions

/**
 * provides access to the possible member of the sealed class
 */
abstract class SealedCompanion<SealedClass> : SealedCompanionNeeds<SealedClass> {

    /**
     * Wrapper to the predicated function where you can find via the [arg] string
     */
    fun find(arg: String): SealedClass {
        // A member with no match for arg gets findFallback, so the result is never null.
        return find { parsePredicate(it, arg) }
    }

    /**
     * Find the member via the defined predicate
     */
    fun find(predicate: (SealedClass) -> Boolean): SealedClass = sealedMembers.find(predicate) ?: findFallback
}
