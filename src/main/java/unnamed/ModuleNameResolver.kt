/*
 * Finds the module name of a continuation's class through reflection, so the code still loads on
 * runtimes without java.lang.Module. The three Method handles are looked up once and kept in the
 * companion cache; if any lookup fails, the shared unavailable sentinel is cached instead and
 * later calls return null at once.
 */
package unnamed

import java.lang.reflect.Method
import kotlin.coroutines.Continuation

class ModuleNameResolver {

    companion object {
        val instance = ModuleNameResolver()
        val unavailable = ModuleReflection(null, null, null)

        var cache: ModuleReflection? = null
    }

    class ModuleReflection(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val nameMethod: Method?
    )

    fun getModuleName(continuation: Continuation<*>): String? {
        val reflection = cache ?: resolveModuleReflection(continuation)
        /**
         * This compares by identity, since ModuleReflection is not a data class, so only the
         * sentinel instance matches.
         */
        if (reflection == unavailable) {
            return null
        }
        val getModuleMethod = reflection.getModuleMethod
        val module = getModuleMethod?.invoke(continuation.javaClass) ?: return null
        val getDescriptorMethod = reflection.getDescriptorMethod
        /**
         * Classes in an unnamed module have no descriptor, so this returns null for them.
         */
        val descriptor = getDescriptorMethod?.invoke(module) ?: return null
        val moduleName = reflection.nameMethod?.invoke(descriptor) as? String
        return moduleName
    }

    fun resolveModuleReflection(impl: Continuation<*>): ModuleReflection {
        try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
            val moduleClass = impl.javaClass.classLoader.loadClass("java.lang.Module")
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")
            val moduleDescriptorClass = impl.javaClass.classLoader.loadClass("java.lang.module.ModuleDescriptor")
            val nameMethod = moduleDescriptorClass.getDeclaredMethod("name")
            return ModuleReflection(getModuleMethod, getDescriptorMethod, nameMethod).also {
                cache = it
            }
        } catch (ex: Exception) {
            return unavailable.also { cache = it }
        }
    }
}
