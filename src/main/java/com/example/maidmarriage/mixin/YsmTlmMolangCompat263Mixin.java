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
@Mixin(targets = "com.elfmcys.yesstevemodel.Oo00OO0oo0oOoOooO0oOOOoO", remap = false)
public abstract class YsmTlmMolangCompat263Mixin {
    @Inject(method = "OOooo0oo0OOOo00OoooOooOO(Lcom/elfmcys/yesstevemodel/oo0O00oOoo0o00O00OOooO0O;)V", at = @At("TAIL"), require = 0)
    private static void maidmarriage$registerExtraTlmVariables(@Coerce Object registry, CallbackInfo ci) {
        YsmMolangCompatibility.registerExtraTlmVariables(registry);
    }
}
