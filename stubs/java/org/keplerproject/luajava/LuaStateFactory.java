// Stand-in for LuaJava's org.keplerproject.luajava.LuaStateFactory (the Kepler LuaJava library,
// native, not served): hands out LuaState objects backed by the pure-Java luaj interpreter.
package org.keplerproject.luajava;

public class LuaStateFactory {

    /**
     * A new state without libraries; LuaState.openLibs() adds them.
     */
    public static LuaState newLuaState() {
        return new LuaState();
    }
}
