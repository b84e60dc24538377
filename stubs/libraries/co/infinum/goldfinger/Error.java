/*
 * Stand-in for Goldfinger's Error (co.infinum:goldfinger, not served): why an encrypt or decrypt
 * call failed. Only the values the stand-in reports.
 */
package co.infinum.goldfinger;

public enum Error {
    ENCRYPTION_FAILED,
    DECRYPTION_FAILED
}
