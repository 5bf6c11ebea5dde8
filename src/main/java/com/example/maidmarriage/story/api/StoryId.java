/*
 * Validates its parts by building and discarding a NamespacedId, so an invalid id fails in the
 * same way NamespacedId does. toString yields namespace:path.
 */
package com.example.maidmarriage.story.api;

import com.example.maidmarriage.api.NamespacedId;

/** Namespaced id of a story scene, action or effect. */
public record StoryId(String namespace, String path) {
    public StoryId {
        new NamespacedId(namespace, path);
    }

    public static StoryId parse(String value) {
        NamespacedId id = NamespacedId.parse(value);
        return new StoryId(id.namespace(), id.path());
    }

    @Override
    public String toString() {
        return namespace + ':' + path;
    }
}
