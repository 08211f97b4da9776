/*
 * A callback pair that receives the SelvirelDisplay when one starts and when it stops.
 */
package selvirel

interface SelvirelListener {
    fun onSelvirelStarted(selvirelDisplay: SelvirelDisplay)

    fun onSelvirelStopped(selvirelDisplay: SelvirelDisplay)
}
