// Stand-in for a Yes Steve Model model (not the real class; the real one is obfuscated): its bones by name.
package com.elfmcys.yesstevemodel;

import java.util.LinkedHashMap;
import java.util.Map;

public class YsmModel {
    private final Map<String, Bone> bones = new LinkedHashMap<>();

    public YsmModel(String... boneNames) {
        for (String name : boneNames) {
            bones.put(name, new Bone(name));
        }
    }

    public Map<String, Bone> oO0OoooOoOO0Oo00oo0O000o() {
        return bones;
    }

    public static class Bone implements O0OOOooo000o0o000OoO0o00 {
        private final String name;
        public float rotationX;
        public float rotationY;
        public float rotationZ;

        public Bone(String name) {
            this.name = name;
        }

        public String OO0o0Oo0OooOoOo0oo0O00O0() {
            return name;
        }

        @Override
        public void OOooo0oo0OOOo00OoooOooOO(float x) {
            rotationX = x;
        }

        @Override
        public void O0OoOoO0OOo0O0oOOOo0oOo0(float y) {
            rotationY = y;
        }

        @Override
        public void oO0OoooOoOO0Oo00oo0O000o(float z) {
            rotationZ = z;
        }
    }
}
