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
@Mixin(targets = "com.elfmcys.yesstevemodel.OoOo0Oo0O0oOooOoOoOooOO0", remap = false)
public abstract class YsmTlmMolangCompat265Mixin {
    @Inject(method = "Oo0Oo0o00O00Oo0OOoOOoooo(Lcom/elfmcys/yesstevemodel/oOO0O0o0ooO0O0o0oo0oOooO;)V", at = @At("TAIL"), require = 0)
    private static void maidmarriage$registerExtraTlmVariables(@Coerce Object registry, CallbackInfo ci) {
        YsmMolangCompatibility.registerExtraTlmVariables(registry);
    }
}
