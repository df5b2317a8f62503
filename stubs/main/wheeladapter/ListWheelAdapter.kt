/* Stand-in for the options picker library (not served): the rows of one wheel. */
package wheeladapter

class ListWheelAdapter<T>(items: List<T>) {
    val labels: Array<String> = items.map { it.toString() }.toTypedArray()
}
