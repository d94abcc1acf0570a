package com.zennera.wheresmystaff.lib_zennera.core.contract;

/**
 * Simple uniquely identifiable entity.
 *
 * @param <T> The entity that inhabits this interface.
 */
public interface Keyed<T> {
    /**
     * Getter.
     *
     * @return The entity's unique identifier.
     */
    String key();
}
