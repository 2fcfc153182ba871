/*
 * Checked exception type with no fields or message of its own.
 */
package com.quadalia.freescan.Exception;

public class FreescanFilterException extends Exception {
}
