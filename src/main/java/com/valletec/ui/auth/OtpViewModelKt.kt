@file:JvmName("OtpViewModelKt")

package com.valletec.ui.auth

/**
 * Digits kept from input and exact length required before verifying.
 */
const val OTP_LENGTH = 6

/**
 * Seconds before a resend is allowed, counted one per second.
 */
const val RESEND_DELAY_SECONDS = 60
