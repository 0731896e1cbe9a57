/*
 * Wraps a single reflection factory created when the object is first used, preferring
 * kotlin.reflect.jvm.internal.ReflectionFactoryImpl when that class can be loaded and cast to tw1.
 * Every public method forwards its argument to one method of that factory.
 */
package unnamed

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.PropertyReference2

object ReflectionUtils {
    val factory: tw1 = createFactory()
    /**
     * A shared zero-length array, so callers need not allocate a new empty one.
     */
    val emptyClasses: Array<eu0> = arrayOf()

    /**
     * A missing, non-instantiable, inaccessible or wrongly typed implementation falls back to a
     * plain tw1 instance rather than failing object initialisation.
     */
    private fun createFactory(): tw1 {
        return try {
            val clazz = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl")
            clazz.newInstance() as tw1
        } catch (e: ClassCastException) {
            tw1()
        } catch (e: ClassNotFoundException) {
            tw1()
        } catch (e: InstantiationException) {
            tw1()
        } catch (e: IllegalAccessException) {
            tw1()
        }
    }

    fun function(reference: FunctionReference): gu0 = factory.a(reference)

    fun kotlinClass(c: Class<*>): eu0 = factory.b(c)

    fun kotlinPackage(c: Class<*>): fu0 = factory.c(c, "")

    fun mutableProperty1(reference: MutablePropertyReference1): ku0 = factory.d(reference)

    fun property0(reference: PropertyReference0): mu0 = factory.e(reference)

    fun property1(reference: PropertyReference1): nu0 = factory.f(reference)

    fun property2(reference: PropertyReference2): ou0 = factory.g(reference)

    fun renderType(function: vh0): String = factory.h(function)

    fun renderLambda(lambda: Lambda): String = factory.i(lambda)
}
