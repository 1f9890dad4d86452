/*
 * Lets a (module, factory) pair also resolve under extra types by indexing the same factory in the
 * module under each type's key, with override allowed.
 */
package di.koin

import org.koin.core.definition.indexKey
import org.koin.core.instance.InstanceFactory
import di.koin.Module
import kotlin.reflect.KClass

/**
 * Bind definition to additional types
 */
internal fun Pair<Module, InstanceFactory<*>>.bindType(
    clazz: KClass<*>
) = this.also {
    // The key combines the type with the definition's qualifier and scope qualifier; also returns
    // the pair, so calls can be chained.
    it.second.beanDefinition.secondaryTypes += clazz
    it.first.saveMapping(
        indexKey(clazz, it.second.beanDefinition.qualifier, it.second.beanDefinition.scopeQualifier),
        it.second,
        allowOverride = true
    )
}

/**
 * Bind definition to additional types
 */
internal fun Pair<Module, InstanceFactory<*>>.bindTypes(
    classes: Array<KClass<*>>
) = this.also {
    it.second.beanDefinition.secondaryTypes += classes
    classes.forEach { c ->
        it.first.saveMapping(
            indexKey(c, it.second.beanDefinition.qualifier, it.second.beanDefinition.scopeQualifier),
            it.second,
            allowOverride = true
        )
    }
}
