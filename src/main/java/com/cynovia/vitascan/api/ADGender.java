/*
 * Package-only integer codes for gender: Male is 0, Female is 1.
 */
package com.cynovia.vitascan.api;

class ADGender {
	static final int Male = 0;
	static final int Female = 1;
}
