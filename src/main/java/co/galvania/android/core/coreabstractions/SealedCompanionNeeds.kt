package co.galvania.android.core.coreabstractions

/**
 * This interface states what inputs are needed for SealedCompanion
 */
interface SealedCompanionNeeds<SealedClass> {

    /**
     * Defines what members [SealedClass] has
     */
    val sealedMembers: List<SealedClass>

    /**
     * Definition of the predicate to find the correct member
     */
    val parsePredicate: SealedClass.(arg: String) -> Boolean

    /**
     * Last resort return value for the Sealed Class Member
     */
    val findFallback: SealedClass
}
