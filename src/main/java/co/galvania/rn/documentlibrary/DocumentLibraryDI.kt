/*
 * Registers no Koin bindings of its own and declares the document library service as this module's
 * single network interface.
 */
package co.galvania.rn.documentlibrary

import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.rn.documentlibrary.api.IDocumentLibraryService
import org.koin.core.module.Module
import org.koin.dsl.module

class DocumentLibraryDI : ModuleDIProvider() {

    override val di: Module = module {}

    override fun getNetworkInterfaces(): List<Class<*>> {
        return listOf(
            IDocumentLibraryService::class.java
        )
    }
}
