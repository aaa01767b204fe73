/*
 * Runtime-retained class annotation naming a module's configuration; the resolve exception reads
 * its moduleName back by reflection.
 */
package co.galvania.android.core.aggregatedconfig.data

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class AGModuleConfig (
        val moduleName: String,
        val checked: Boolean = true
)
