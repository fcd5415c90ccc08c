/*
 * Small helpers: integer scaling, an exception-preserving close, mapping a KClass to its boxed
 * Java class, GLES32 wrappers and clamps. Each GL wrapper makes one GLES32 call and chains
 * checkGlError on its Unit result, so errors are checked right after that call.
 */
package ralneRia.util

import android.opengl.GLES32
import java.io.Closeable
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.math.abs
import kotlin.reflect.KClass

// Shrinks value linearly as |offset| approaches range, then takes a third of it.
internal fun scaleFraction(value: Int, offset: Int, range: Int): Int {
    // For value 90, offset -5, range 10: (1 - 0.5) * 90 / 3 gives 15; the float result is
    // truncated toward zero.
    return ((1.0f - abs(offset) * 1.0f / range) * value / 3f).toInt()
}

// Closes this; a failure while closing is attached to e as suppressed when e is given.
internal inline fun Closeable?.closeSuppressed(e: Throwable?) {
    // A null receiver is a no-op; without e, any failure from close propagates to the caller.
    when {
        this == null -> {}
        e == null -> close()
        else ->
            try {
                close()
            } catch (closeException: Throwable) {
                // e stays the exception the caller sees, so the close failure cannot hide it.
                e.addSuppressed(closeException)
            }
    }
}

@Suppress("UNCHECKED_CAST")
inline fun <T: Any> KClass<T>.toBoxedClass(): Class<T> {
    val jClass = (this as ClassBasedDeclarationContainer).jClass
    if (!jClass.isPrimitive) {
        return jClass as Class<T>
    }

    // Primitive classes carry names like int, so Int::class yields java.lang.Integer.
    return when(jClass.name){
        "double"-> Double::class.javaObjectType
        "int"-> Int::class.javaObjectType
        "byte"-> Byte::class.javaObjectType
        "char"-> Char::class.javaObjectType
        "long"-> Long::class.javaObjectType
        "void"-> Void::class.javaObjectType
        "boolean"-> Boolean::class.javaObjectType
        "float"-> Float::class.javaObjectType
        "short"-> Short::class.javaObjectType
        else-> jClass

    } as Class<T>
}
// Logs and drains pending GL errors after the call whose Unit result this is.
fun Unit.checkGlError(op: String? = null) {
    com.garberex.appcompat.cardlist.SharedHelpers.checkGlError(this, op, 1)
}

inline fun bindBuffer(target: Int, buffer: Int) {
    // GLES32 calls return Unit, which is what makes the error check chainable here.
    GLES32.glBindBuffer(target, buffer).checkGlError()
}

inline fun bindVertexArray(array: Int) {
    GLES32.glBindVertexArray(array).checkGlError()
}

inline fun drawElements(mode: Int, count: Int, type: Int, offset: Int) {
    GLES32.glDrawElements(mode, count, type, offset).checkGlError()
}

inline fun useProgram(program: Int) {
    GLES32.glUseProgram(program).checkGlError()
}

fun clampFloat(v: Float, min: Float, max: Float): Float {
    return when {
        // min is tested first, so it wins when min > max; a NaN v fails both tests and is returned
        // unchanged.
        v < min -> min
        v > max -> max
        else -> v
    }
}

fun clampInt(v: Int, min: Int, max: Int): Int {
    return when {
        v < min -> min
        v > max -> max
        else -> v
    }
}
