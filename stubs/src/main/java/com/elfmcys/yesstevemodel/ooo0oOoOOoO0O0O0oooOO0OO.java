// Stand-in for Yes Steve Model's Molang evaluator interface of mapping profile 1 (not the real one).
package com.elfmcys.yesstevemodel;

public interface ooo0oOoOOoO0O0O0oooOO0OO {
    float eval(oOo0O00O00oo0OO0OOoOoO0o context);
}
