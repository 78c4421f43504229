// Stand-in for LuaJava's org.keplerproject.luajava.LuaException (the Kepler LuaJava library,
// native, not served): the checked exception StartTake throws when a Lua script fails.
package org.keplerproject.luajava;

public class LuaException extends Exception {

    public LuaException(String message) {
        super(message);
    }
}
