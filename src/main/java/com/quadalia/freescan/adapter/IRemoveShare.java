/*
 * Declares one callback that takes a token string and returns a Boolean.
 */
package com.quadalia.freescan.adapter;

public interface IRemoveShare {
    public Boolean removeMyShare(String token);
}
