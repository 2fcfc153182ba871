/*
 * Declares no fields, so only the envelope's rc and msg are read.
 */
package com.quadalia.freescan.vo.htttpresp;

public class HttpResponseUnReadCountVo extends HttpResponseVo {
}
