package com.example.maidmarriage.mixin;

import com.example.maidmarriage.compat.YsmMolangCompatibility;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * YSM pseudo-mixin: appends the extra TLM Molang variables after YSM's registration
 * method ({@code remap = false}); skipped when the target class is absent.
 */
@Pseudo
@Mixin(targets = "com.elfmcys.yesstevemodel.o000OoO0Oo0oo0OOOo0O0Oo0", remap = false)
public abstract class YsmTlmMolangCompatMixin {
    @Inject(method = "O0OOOoOooOO0OO0o00OoO0O0(Lcom/elfmcys/yesstevemodel/o0o0oOO0o0O0o000Ooooo00o;)V", at = @At("TAIL"), require = 0)
    private static void maidmarriage$registerExtraTlmVariables(@Coerce Object registry, CallbackInfo ci) {
        YsmMolangCompatibility.registerExtraTlmVariables(registry);
    }
}
