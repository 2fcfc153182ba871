/*
 * Empty marker type with no fields; its type alone carries the meaning.
 */
package com.cynovia.vitascan.api;

public class ADVitascanFinishConnect {
}
