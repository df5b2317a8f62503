/*
 * Fixed lookup tables, one per setting, each an array of seven-element ShortArray rows, the
 * element type the send tasks pass to sendPacket. In every table row 0 is 0 followed by six 255s,
 * and every other row starts with 1, carries one or two values, and fills its remaining slots with
 * 255. The arrays are mutable and shared, so a write to any row is seen by every reader.
 */
package car.model

object Tables {

    /**
     * Five rows; rows 1 to 4 carry 1 to 4 in the second slot, so the row index equals that value.
     */
    val speedTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 1, 255, 255, 255, 255, 255),
        shortArrayOf(1, 2, 255, 255, 255, 255, 255),
        shortArrayOf(1, 3, 255, 255, 255, 255, 255),
        shortArrayOf(1, 4, 255, 255, 255, 255, 255)
    )

    /**
     * Two rows differing only in the first slot, 0 or 1; flagTable, stateTable, lockTable and
     * resetTable share this layout.
     */
    val modeTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 255, 255, 255, 255, 255, 255)
    )

    /**
     * Five rows; rows 1 to 4 carry 2 to 5, so the value is the index plus one, e.g. row 3 holds 4.
     */
    val pressureTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 2, 255, 255, 255, 255, 255),
        shortArrayOf(1, 3, 255, 255, 255, 255, 255),
        shortArrayOf(1, 4, 255, 255, 255, 255, 255),
        shortArrayOf(1, 5, 255, 255, 255, 255, 255)
    )

    /**
     * Five rows; row n carries 5n in the second slot, e.g. row 3 holds 15.
     */
    val timeTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 5, 255, 255, 255, 255, 255),
        shortArrayOf(1, 10, 255, 255, 255, 255, 255),
        shortArrayOf(1, 15, 255, 255, 255, 255, 255),
        shortArrayOf(1, 20, 255, 255, 255, 255, 255)
    )

    /**
     * Same two rows as modeTable.
     */
    val flagTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 255, 255, 255, 255, 255, 255)
    )

    /**
     * Same contents as pressureTable, but a separate array, so each must be changed on its own.
     */
    val rateTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 2, 255, 255, 255, 255, 255),
        shortArrayOf(1, 3, 255, 255, 255, 255, 255),
        shortArrayOf(1, 4, 255, 255, 255, 255, 255),
        shortArrayOf(1, 5, 255, 255, 255, 255, 255)
    )

    /**
     * Same contents as pressureTable as well.
     */
    val sensorTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 2, 255, 255, 255, 255, 255),
        shortArrayOf(1, 3, 255, 255, 255, 255, 255),
        shortArrayOf(1, 4, 255, 255, 255, 255, 255),
        shortArrayOf(1, 5, 255, 255, 255, 255, 255)
    )

    /**
     * Four rows; rows 1 to 3 carry 1 to 3.
     */
    val offsetTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 1, 255, 255, 255, 255, 255),
        shortArrayOf(1, 2, 255, 255, 255, 255, 255),
        shortArrayOf(1, 3, 255, 255, 255, 255, 255)
    )

    /**
     * Thirteen rows pairing a second value 2 to 4 with a third 2 to 5, the third varying fastest,
     * so row = 4*(second-2) + (third-1); e.g. second 3, third 4 gives 4+3 = 7, the row 1,3,4.
     */
    val commandTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 2, 2, 255, 255, 255, 255),
        shortArrayOf(1, 2, 3, 255, 255, 255, 255),
        shortArrayOf(1, 2, 4, 255, 255, 255, 255),
        shortArrayOf(1, 2, 5, 255, 255, 255, 255),
        shortArrayOf(1, 3, 2, 255, 255, 255, 255),
        shortArrayOf(1, 3, 3, 255, 255, 255, 255),
        shortArrayOf(1, 3, 4, 255, 255, 255, 255),
        shortArrayOf(1, 3, 5, 255, 255, 255, 255),
        shortArrayOf(1, 4, 2, 255, 255, 255, 255),
        shortArrayOf(1, 4, 3, 255, 255, 255, 255),
        shortArrayOf(1, 4, 4, 255, 255, 255, 255),
        shortArrayOf(1, 4, 5, 255, 255, 255, 255)
    )

    /**
     * Sixteen rows pairing a second value 1 to 3 with a third 60 to 100 in steps of 10, so row =
     * 5*(second-1) + (third-60)/10 + 1; e.g. 2 and 80 give 5+2+1 = 8, the row 1,2,80.
     */
    val speedLimitTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 1, 60, 255, 255, 255, 255),
        shortArrayOf(1, 1, 70, 255, 255, 255, 255),
        shortArrayOf(1, 1, 80, 255, 255, 255, 255),
        shortArrayOf(1, 1, 90, 255, 255, 255, 255),
        shortArrayOf(1, 1, 100, 255, 255, 255, 255),
        shortArrayOf(1, 2, 60, 255, 255, 255, 255),
        shortArrayOf(1, 2, 70, 255, 255, 255, 255),
        shortArrayOf(1, 2, 80, 255, 255, 255, 255),
        shortArrayOf(1, 2, 90, 255, 255, 255, 255),
        shortArrayOf(1, 2, 100, 255, 255, 255, 255),
        shortArrayOf(1, 3, 60, 255, 255, 255, 255),
        shortArrayOf(1, 3, 70, 255, 255, 255, 255),
        shortArrayOf(1, 3, 80, 255, 255, 255, 255),
        shortArrayOf(1, 3, 90, 255, 255, 255, 255),
        shortArrayOf(1, 3, 100, 255, 255, 255, 255)
    )

    /**
     * Eight rows; row n holds 50 + 10n, running from 60 in row 1 to 120 in row 7, e.g. row 4 holds
     * 90.
     */
    val torqueTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 60, 255, 255, 255, 255, 255),
        shortArrayOf(1, 70, 255, 255, 255, 255, 255),
        shortArrayOf(1, 80, 255, 255, 255, 255, 255),
        shortArrayOf(1, 90, 255, 255, 255, 255, 255),
        shortArrayOf(1, 100, 255, 255, 255, 255, 255),
        shortArrayOf(1, 110, 255, 255, 255, 255, 255),
        shortArrayOf(1, 120, 255, 255, 255, 255, 255)
    )

    /**
     * Two-row layout like modeTable.
     */
    val stateTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 255, 255, 255, 255, 255, 255)
    )

    /**
     * Two-row layout like modeTable.
     */
    val lockTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 255, 255, 255, 255, 255, 255)
    )

    /**
     * Two-row layout like modeTable.
     */
    val resetTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 255, 255, 255, 255, 255, 255)
    )

    /**
     * Four rows with the same contents as offsetTable.
     */
    val ratioTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 1, 255, 255, 255, 255, 255),
        shortArrayOf(1, 2, 255, 255, 255, 255, 255),
        shortArrayOf(1, 3, 255, 255, 255, 255, 255)
    )

    /**
     * Five rows with the same contents as speedTable.
     */
    val gainTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 1, 255, 255, 255, 255, 255),
        shortArrayOf(1, 2, 255, 255, 255, 255, 255),
        shortArrayOf(1, 3, 255, 255, 255, 255, 255),
        shortArrayOf(1, 4, 255, 255, 255, 255, 255)
    )

    /**
     * Three rows; rows 1 and 2 carry 1 and 2.
     */
    val indexTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 1, 255, 255, 255, 255, 255),
        shortArrayOf(1, 2, 255, 255, 255, 255, 255)
    )

    /**
     * Nine rows; rows 1 to 4 carry 1 to 4 with a third slot of 0, rows 5 to 8 repeat 1 to 4 with
     * 1, so row = second + 4*third; e.g. 3 with 1 gives row 7.
     */
    val extendedTable = arrayOf(
        shortArrayOf(0, 255, 255, 255, 255, 255, 255),
        shortArrayOf(1, 1, 0, 255, 255, 255, 255),
        shortArrayOf(1, 2, 0, 255, 255, 255, 255),
        shortArrayOf(1, 3, 0, 255, 255, 255, 255),
        shortArrayOf(1, 4, 0, 255, 255, 255, 255),
        shortArrayOf(1, 1, 1, 255, 255, 255, 255),
        shortArrayOf(1, 2, 1, 255, 255, 255, 255),
        shortArrayOf(1, 3, 1, 255, 255, 255, 255),
        shortArrayOf(1, 4, 1, 255, 255, 255, 255)
    )

}
