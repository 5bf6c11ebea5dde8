// Stand-in for Yes Steve Model's Molang evaluation context of mapping profile 1 (not the real class).
package com.elfmcys.yesstevemodel;

public class oOo0O00O00oo0OO0OOoOoO0o {
    private final Object entity;

    public oOo0O00O00oo0OO0OOoOoO0o(Object entity) {
        this.entity = entity;
    }

    public Object OOooo0oo0OOOo00OoooOooOO() {
        return entity;
    }
}
