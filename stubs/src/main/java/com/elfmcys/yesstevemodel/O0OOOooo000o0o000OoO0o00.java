// Stand-in for Yes Steve Model's bone interface of runtime mapping profile 1 (not the real one): rotation setters.
package com.elfmcys.yesstevemodel;

public interface O0OOOooo000o0o000OoO0o00 {
    void OOooo0oo0OOOo00OoooOooOO(float x);

    void O0OoOoO0OOo0O0oOOOo0oOo0(float y);

    void oO0OoooOoOO0Oo00oo0O000o(float z);
}
