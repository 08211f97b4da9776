/*
 * A single-method callback that hands an oaid string to its implementer.
 */
package oaid

interface OaidListener {
    fun onOaidReceived(oaid: String)
}
