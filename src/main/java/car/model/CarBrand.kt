/*
 * Car brands, each with a fixed integer code from 1 to 8.
 */
package car.model

enum class CarBrand(val value: Int) {

    BENZ(1),
    BMW(2),
    AUDI(3),
    VW(4),
    LEXUS(5),
    CADILLAC(6),
    JEEP(7),
    TOYOTA(8)

}
