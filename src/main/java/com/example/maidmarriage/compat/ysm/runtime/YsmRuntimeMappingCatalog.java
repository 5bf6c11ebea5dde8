/*
 * Supplies the built-in mappings an adapter can be built with: three fixed profiles, each giving a
 * wrapper class, its getters, a bone interface class and the rotation setters by their runtime
 * names.
 */
package com.example.maidmarriage.compat.ysm.runtime;

import java.util.List;

public final class YsmRuntimeMappingCatalog {
	/**
	 * Static holder only; not meant to be instantiated.
	 */
	private YsmRuntimeMappingCatalog() {
	}

	public static List<YsmRuntimeMapping> legacyMappings() {
		// List order decides which profile wins when names match more than one. In each profile
		// the bone-container getter and the Z setter share a name. This is harmless because
		// `getMethod` looks them up on different targets, the model versus the bone, and the
		// setter takes a float parameter.
		return List.of(
				new YsmRuntimeMapping(
						"legacy-profile-1",
						"com.elfmcys.yesstevemodel.o0OOoOoOooO00000O0o000oo",
						"ooOOOoOO0ooooooooOoO0O0O",
						"OOooOO0oo0o00oo0OO0Oooo0",
						"oO0OoooOoOO0Oo00oo0O000o",
						"OO0o0Oo0OooOoOo0oo0O00O0",
						"com.elfmcys.yesstevemodel.O0OOOooo000o0o000OoO0o00",
						"OOooo0oo0OOOo00OoooOooOO",
						"O0OoOoO0OOo0O0oOOOo0oOo0",
						"oO0OoooOoOO0Oo00oo0O000o"),
				new YsmRuntimeMapping(
						"legacy-profile-2",
						"com.elfmcys.yesstevemodel.OoOOoOooOo000OO0O00oOo00",
						"OOO00Oo0OoOOooO0O0O00o0O",
						"o0oo00OOooo0oooOoooo00O0",
						"Oooo0O0OO0O0000Oooo0Oo0o",
						"oo0O0oOo0OOOO0O0OOOoo0oo",
						"com.elfmcys.yesstevemodel.o0Oo00oo00oo000o0oOoo00o",
						"O0OOOoOooOO0OO0o00OoO0O0",
						"ooOooO0OOo00O0oooo000oOO",
						"Oooo0O0OO0O0000Oooo0Oo0o"),
				new YsmRuntimeMapping(
						"legacy-profile-3",
						"com.elfmcys.yesstevemodel.o0O0oOooOo0OoOo0oOo00O00",
						"OO00OOOOo0Ooo0oo0o0Oo0OO",
						"OOOoOO000000o0o0oOooo0o0",
						"O00OOOooOoooOoo0o0o0oO0O",
						"oOOo0Ooo0oOoo0O0OOOOo0oo",
						"com.elfmcys.yesstevemodel.Oo0o00oOOo0OO000000O0oO0",
						"Oo0Oo0o00O00Oo0OOoOOoooo",
						"o0OOooo0o0OO00OoOOOo0o0O",
						"O00OOOooOoooOoo0o0o0oO0O"));
	}
}
