/*
 * Registers a single BridgeCommunication in Koin, built from the given context and three
 * dependencies that Koin resolves, for LinkModule to inject.
 */
package co.galvania.android.linklibrary

import android.content.Context

import co.galvania.android.core.di.ModuleDIProvider

import org.koin.core.module.Module
import org.koin.dsl.module

class LinkModuleDI (private val context: Context): ModuleDIProvider() {
    override val di: Module = module {
        single { BridgeCommunication(context, get(), get(), get()) }
    }
}
