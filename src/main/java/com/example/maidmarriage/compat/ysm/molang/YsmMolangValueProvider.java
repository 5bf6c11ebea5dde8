/*
 * Callback that returns the number a named query yields for an entity.
 */
package com.example.maidmarriage.compat.ysm.molang;

@FunctionalInterface
public interface YsmMolangValueProvider {
    Number value(String queryName, Object entity);
}
