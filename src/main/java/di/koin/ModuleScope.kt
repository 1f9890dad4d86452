package di.koin

import di.koin.Module
import org.koin.core.qualifier.Qualifier

/**
 * Koin Scoped Module
 */
internal class ModuleScope(
    val scopeQualifier: Qualifier,
    val module: Module
)
