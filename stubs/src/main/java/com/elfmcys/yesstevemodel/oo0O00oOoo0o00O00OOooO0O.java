// Stand-in for Yes Steve Model's Molang variable registry of mapping profile 1 (not the real, obfuscated class):
// named functions that evaluate against a render context.
package com.elfmcys.yesstevemodel;

import java.util.LinkedHashMap;
import java.util.Map;

public class oo0O00oOoo0o00O00OOooO0O {
    private final Map<String, ooo0oOoOOoO0O0O0oooOO0OO> variables = new LinkedHashMap<>();

    public void OOooo0oo0OOOo00OoooOooOO(String name, ooo0oOoOOoO0O0O0oooOO0OO evaluator) {
        variables.put(name, evaluator);
    }

    public Map<String, ooo0oOoOOoO0O0O0oooOO0OO> variables() {
        return java.util.Collections.unmodifiableMap(variables);
    }

    /** Evaluates a registered variable for an entity, as a model being rendered would. */
    public float evaluate(String name, Object entity) {
        return variables.get(name).eval(new oOo0O00O00oo0OO0OOoOoO0o(entity));
    }
}
