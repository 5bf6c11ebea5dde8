/*
 * Supplies the fixed list of three registration profiles the registrar can pick from.
 */
package com.example.maidmarriage.compat.ysm.molang;

import java.util.List;

public final class YsmMolangMappingCatalog {
    private YsmMolangMappingCatalog() {
    }

    public static List<YsmMolangMapping> legacyMappings() {
        // The registrar takes the first entry whose registryClassName equals the registry's
        // runtime class name, so each entry is selected by that field alone. In every profile, the
        // register method and the context entity getter carry the same name. They are told apart
        // by the class they are looked up on and by their parameters: (String, evaluator) on the
        // registry, and none on the context.
        return List.of(
                new YsmMolangMapping(
                        "legacy-profile-1",
                        "com.elfmcys.yesstevemodel.oo0O00oOoo0o00O00OOooO0O",
                        "com.elfmcys.yesstevemodel.ooo0oOoOOoO0O0O0oooOO0OO",
                        "com.elfmcys.yesstevemodel.oOo0O00O00oo0OO0OOoOoO0o",
                        "OOooo0oo0OOOo00OoooOooOO",
                        "OOooo0oo0OOOo00OoooOooOO"
                ),
                new YsmMolangMapping(
                        "legacy-profile-2",
                        "com.elfmcys.yesstevemodel.o0o0oOO0o0O0o000Ooooo00o",
                        "com.elfmcys.yesstevemodel.OoOo000ooOO0OOoOOoo0OOoo",
                        "com.elfmcys.yesstevemodel.ooo00ooo0OOOo0O0oO0oo00O",
                        "O0OOOoOooOO0OO0o00OoO0O0",
                        "O0OOOoOooOO0OO0o00OoO0O0"
                ),
                new YsmMolangMapping(
                        "legacy-profile-3",
                        "com.elfmcys.yesstevemodel.oOO0O0o0ooO0O0o0oo0oOooO",
                        "com.elfmcys.yesstevemodel.OOo0O00O0OOoo0oO0o0OoOOO",
                        "com.elfmcys.yesstevemodel.oo0oOO0000o0Ooooo0OoOo0O",
                        "Oo0Oo0o00O00Oo0OOoOOoooo",
                        "Oo0Oo0o00O00Oo0OOoOOoooo"
                )
        );
    }
}
