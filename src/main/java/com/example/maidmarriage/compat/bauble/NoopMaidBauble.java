package com.example.maidmarriage.compat.bauble;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;

/**
 * Minimal {@link IMaidBauble} with no behaviour of its own; all hooks keep
 * their interface defaults.
 */
public final class NoopMaidBauble implements IMaidBauble {
}
