// Stand-in for Yes Steve Model's render wrapper of runtime mapping profile 1 (not the real, obfuscated class):
// the entity being rendered and its model.
package com.elfmcys.yesstevemodel;

public class o0OOoOoOooO00000O0o000oo {
    private final Object entity;
    private final YsmModel model;

    public o0OOoOoOooO00000O0o000oo(Object entity, YsmModel model) {
        this.entity = entity;
        this.model = model;
    }

    public Object ooOOOoOO0ooooooooOoO0O0O() {
        return entity;
    }

    public YsmModel OOooOO0oo0o00oo0OO0Oooo0() {
        return model;
    }
}
