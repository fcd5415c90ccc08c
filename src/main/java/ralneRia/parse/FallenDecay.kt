/*
 * Per-axis decay units, where Fallen3dData.resize replaces X and Y and keeps Z.
 */
package ralneRia.parse

data class FallenDecay(
    val decayXUnit: Float = 0.001f,
    val decayYUnit: Float = 0.001f,
    val decayZUnit: Float = 1.0f
)
