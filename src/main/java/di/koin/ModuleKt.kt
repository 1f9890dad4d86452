package di.koin

import di.koin.Module
import org.koin.dsl.ModuleDeclaration

/**
 * Define a Module
 *
 * @param createdAtStart - should definitions binded in this are to be created on start
 */
fun module(
    createdAtStart: Boolean = false,
    moduleDeclaration: ModuleDeclaration
): Module {
    val module = Module(createdAtStart)
    // Declarations run against the new module before it is returned, so callers get it filled.
    moduleDeclaration.invoke(module)
    return module
}
