// Stand-in for LuaJava's org.keplerproject.luajava.JavaFunction (the Kepler LuaJava library,
// native, not served): a Java function callable from Lua. As in LuaJava, while execute() runs the
// state's stack holds the function itself at index 1 and the Lua arguments from index 2; execute()
// pushes its results and returns how many there are.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * LuaJava's class also has getParam; this stub does not, so execute() reads its arguments from the
 * stack through L.
 */
public abstract class JavaFunction {

    /**
     * The state this function runs on; callers read it by this name.
     */
    protected LuaState L;

    private LuaValue function;

    public JavaFunction(LuaState L) {
        this.L = L;
    }

    public abstract int execute() throws LuaException;

    /**
     * Sets this function as the global of the given name.
     */
    public void register(String name) throws LuaException {
        L.pushJavaFunction(this);
        L.setGlobal(name);
    }

    /**
     * The Lua value standing for this function, made once.
     */
    LuaValue toLuaValue() {
        if (function == null) {
            function = new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    return L.callJavaFunction(JavaFunction.this, this, args);
                }
            };
        }
        return function;
    }
}
