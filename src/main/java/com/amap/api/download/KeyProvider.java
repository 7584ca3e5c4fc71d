package com.amap.api.download;

/**
 * It has a single abstract method, so a lambda or method reference can implement it.
 */
public interface KeyProvider {
    /**
     * Gets key.
     *
     * @return the key
     */
    String getKey();
}
