/*
 * Runtime-retained field marker that carries no values, so only its presence on a field can be
 * read.
 */
package co.galvania.android.core.aggregatedconfig.data

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class AGModuleConfigRequiredField
