// Stand-in for geckolib3's MolangParser as embedded in Touhou Little Maid (not the real class): constant
// expressions only (numbers, optionally signed); any other Molang evaluates to 0.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang;

import java.util.Map;

public class MolangParser {
    public MolangParser(Map<?, ?> bindings) {
    }

    public double parse(String expression) {
        try {
            return Double.parseDouble(expression.trim());
        } catch (NumberFormatException exception) {
            return 0.0D;
        }
    }
}
