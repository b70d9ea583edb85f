/*
 * Holds the data from one card read, built either from a TLV string (with optional encrypted track
 * 2 and PIN) or from a table of swipe data with the reason for the swipe. The factory methods
 * choose which constructor arguments are set. Every derived field is worked out once at
 * construction, from the copied table or from the decoded TLV map, and never changes afterwards.
 */
package com.stripe.stripeterminal.devicemodel

import audio.bluetooth.CardReaderListener
import java.util.Hashtable
import java.util.Locale

class PaymentData private constructor(
    val tlv: String? = null,
    hashtable: Hashtable<String, String>? = null,
    readReason: ReaderErrorType = ReaderErrorType.CHIP_ERROR,
    val encryptedTrack2: String? = null,
    val pin: String? = null
){

    /**
     * The table is copied so that later changes to the caller's Hashtable cannot alter ksn or
     * track2Data.
     */
    private val hashData = hashtable?.let { Hashtable(it)  }

    /**
     * Tag keys are upper-cased so that a lookup such as "9F39" matches whatever case the decoder
     * returned.
     */
    private val tlvTable = tlv?.let{ it ->
        CardReaderListener.decodeTlv(it).let { tlvTagMap ->
            Hashtable<String, String>().apply {
                tlvTagMap.forEach { (k, v) ->
                    this[k.uppercase(Locale.ROOT)] = v
                }
            }
        }
    }

    val ksn: String? = hashData?.run {
        if (containsKey("ksn")) get("ksn") else null
    }

    val track2Data: String? = hashData?.run {
        if (containsKey("encTrack2")) get("encTrack2") else null
    }

    /**
     * Data built by fromTlv or fromEncryptedTrack keeps the default CHIP_ERROR.
     */
    val swipeReason: ReaderErrorType = readReason

    // No reader here reports the id of the key that encrypted track 2.
    val track2KeyId: String? = null

    /**
     * Whenever TLV is present, tag 9F39 must be in it or the !! throws. Data that only comes from
     * a swipe falls back to MAGNETIC_STRIPE_TRACK_2.
     */
    val readMethod = tlvTable?.let {
        ReadMethod.fromValue(it["9F39"]!!)
    } ?: ReadMethod.MAGNETIC_STRIPE_TRACK_2

    companion object Factory {
        fun fromTlv(tlv: String): PaymentData {
            return PaymentData(tlv = tlv)
        }

        fun fromEncryptedTrack(tlv: String, encryptedTrack2: String, pin: String?): PaymentData {
            return PaymentData(tlv = tlv, encryptedTrack2 = encryptedTrack2, pin = pin)
        }

        fun fromSwipeData(data: Hashtable<String, String>, swipeReason: ReaderErrorType): PaymentData {
            return PaymentData(hashtable = data, readReason = swipeReason)
        }
    }


}
