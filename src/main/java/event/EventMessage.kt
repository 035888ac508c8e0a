/*
 * Wraps one integer type, which is read back only through getType.
 */
package event

class EventMessage(private val type: Int) {
    fun getType() = type
}
