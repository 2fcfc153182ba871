/*
 * Adds nothing to the envelope, so only rc and msg are read.
 */
package com.quadalia.freescan.vo.htttpresp;

public class HttpResponseFriendListVo extends HttpResponseVo {
}
