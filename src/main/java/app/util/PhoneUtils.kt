/*
 * Reports whether a phone number string is valid for a region, using libphonenumber, and returns
 * false instead of throwing when parsing fails.
 */
package app.util

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * 判断电话号码是否有效
 */

object PhoneUtils {
    @JvmStatic
    fun isPhoneNumberValid(phoneNumber: String, isoCode: String): Boolean {
        //NumberParseException was thrown when an exception occured while parsing a telephone number
        var retVal = false
        val phoneUtil = PhoneNumberUtil.getInstance()
        try {
            // isoCode is the default region used when the number has no leading + country code.
            // Unparseable input lands in the catch and leaves retVal false.
            val phoneNumberProto = phoneUtil.parse(phoneNumber, isoCode)
            retVal = phoneUtil.isValidNumber(phoneNumberProto)
        } catch (e: NumberParseException) {
            e.printStackTrace()
            System.err.println("isPhoneNumberValid NumberParseException was thrown: $e")
        }
        return retVal
    }
}
