// Stand-in for LuaJava's org.keplerproject.luajava.LuaState (the Kepler LuaJava library, a Lua 5.1
// binding through a native libluajava.so, not served). It keeps LuaJava's stack-based API on a
// list of luaj values and hands the Lua work on to the pure-Java interpreter luaj (org.luaj.vm2).
// Only the calls StartTake makes are here. Indices follow Lua: 1 is the bottom, -1 the top.
package org.keplerproject.luajava;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {

    // Status codes of Lua 5.1, as LuaJava returns them.
    private static final int LUA_ERRRUN = 2;
    private static final int LUA_ERRSYNTAX = 3;
    private static final int LUA_ERRMEM = 4;
    private static final int LUA_ERRERR = 5;

    private Globals globals;

    /**
     * The stack of the running frame. A Java function called from Lua gets a fresh one.
     */
    private ArrayList<LuaValue> stack = new ArrayList<>();

    LuaState() {
        globals = new Globals();
        LoadState.install(globals);
        LuaC.install(globals);
    }

    /**
     * Opens the standard libraries, debug included as luaL_openlibs does. Lua 5.1's
     * package.loaders is the same table as luaj's package.searchers, so a loader added to either
     * is used by require. loadstring and unpack, gone in Lua 5.2, are set to their 5.2 forms.
     */
    public void openLibs() {
        // Other Lua 5.1 globals that Lua 5.2 dropped, such as setfenv and getfenv, are not added,
        // so scripts that call them fail here but not on real Lua 5.1.
        Globals opened = JsePlatform.debugGlobals();
        LuaValue k = LuaValue.NIL;
        while (true) {
            Varargs next = globals.next(k);
            if ((k = next.arg1()).isnil())
                break;
            opened.rawset(k, next.arg(2));
        }
        globals = opened;
        LuaValue pkg = globals.get("package");
        pkg.set("loaders", pkg.get("searchers"));
        globals.set("loadstring", globals.get("load"));
        globals.set("unpack", globals.get("table").get("unpack"));
    }

    private int absIndex(int idx) {
        return idx > 0 ? idx - 1 : stack.size() + idx;
    }

    private LuaValue value(int idx) {
        int i = absIndex(idx);
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NONE;
    }

    private void push(LuaValue v) {
        stack.add(v);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    public int getTop() {
        return stack.size();
    }

    public void setTop(int idx) {
        int size = idx >= 0 ? idx : stack.size() + idx + 1;
        while (stack.size() > size)
            stack.remove(stack.size() - 1);
        while (stack.size() < size)
            stack.add(LuaValue.NIL);
    }

    public void pop(int n) {
        setTop(-n - 1);
    }

    /**
     * Removes the value at idx, shifting the ones above it down.
     */
    public void remove(int idx) {
        stack.remove(absIndex(idx));
    }

    /**
     * Moves the top value to idx, shifting the ones above idx up.
     */
    public void insert(int idx) {
        int i = absIndex(idx);
        stack.add(i, popValue());
    }

    public void pushString(String s) {
        push(LuaValue.valueOf(s));
    }

    public void pushJavaObject(Object obj) {
        push(CoerceJavaToLua.coerce(obj));
    }

    public void pushJavaFunction(JavaFunction f) {
        push(f.toLuaValue());
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void setGlobal(String name) {
        globals.set(name, popValue());
    }

    public void getField(int idx, String k) {
        push(value(idx).get(k));
    }

    public void setField(int idx, String k) {
        LuaValue t = value(idx);
        t.set(k, popValue());
    }

    public void rawSetI(int idx, int n) {
        LuaValue t = value(idx);
        t.rawset(n, popValue());
    }

    public int objLen(int idx) {
        return value(idx).rawlen();
    }

    /**
     * Replaces the top n values with their concatenation, as Lua's .. does.
     */
    public void concat(int n) {
        if (n == 0) {
            pushString("");
            return;
        }
        LuaValue result = popValue();
        for (int i = 1; i < n; i++)
            result = popValue().concat(result);
        push(result);
    }

    /**
     * Type of the value at idx as Lua numbers it (nil 0 ... thread 8), -1 for no value.
     */
    public int type(int idx) {
        int i = absIndex(idx);
        return i >= 0 && i < stack.size() ? stack.get(i).type() : -1;
    }

    public String typeName(int type) {
        return type < 0 ? "no value" : LuaValue.TYPE_NAMES[type];
    }

    public boolean toBoolean(int idx) {
        return value(idx).toboolean();
    }

    /**
     * Text of a string or number (numbers as Lua 5.1's "%.14g"), null for other values.
     */
    public String toString(int idx) {
        // Lua 5.1's lua_tostring also turns a number on the stack into a string in place; this
        // stub leaves the number as it is.
        LuaValue v = value(idx);
        if (v.type() == LuaValue.TNUMBER)
            return numberText(v.todouble());
        return v.isstring() ? v.tojstring() : null;
    }

    public Object toJavaObject(int idx) {
        LuaValue v = value(idx);
        return v.isuserdata() ? v.touserdata() : CoerceLuaToJava.coerce(v, Object.class);
    }

    private static String numberText(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d))
            return LuaValue.valueOf(d).tojstring();
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        BigDecimal bd = new BigDecimal(d).round(new MathContext(14)).stripTrailingZeros();
        int exp = bd.precision() - bd.scale() - 1;
        if (exp >= -4 && exp < 14)
            return bd.toPlainString();
        String digits = bd.unscaledValue().abs().toString();
        String mantissa = digits.length() > 1 ? digits.charAt(0) + "." + digits.substring(1) : digits;
        return (bd.signum() < 0 ? "-" : "") + mantissa + (exp < 0 ? "e-" : "e+")
                + (Math.abs(exp) < 10 ? "0" : "") + Math.abs(exp);
    }

    /**
     * Compiles a chunk and pushes it as a function (0), or pushes the error message and returns
     * the syntax error code.
     */
    public int LloadString(String s) {
        try {
            push(globals.load(s, s));
            return 0;
        } catch (LuaError e) {
            pushString(e.getMessage());
            return LUA_ERRSYNTAX;
        }
    }

    public int LloadBuffer(byte[] buff, String name) {
        try {
            push(globals.load(new ByteArrayInputStream(buff), name, "bt", globals));
            return 0;
        } catch (LuaError e) {
            pushString(e.getMessage());
            return LUA_ERRSYNTAX;
        }
    }

    /**
     * Calls the function below the top nArgs values, popping both. On success pushes nResults
     * results (all of them for -1) and returns 0. On an error pushes the message, passed through
     * the handler at errFunc when that is not 0, and returns the Lua 5.1 error code.
     */
    public int pcall(int nArgs, int nResults, int errFunc) {
        LuaValue handler = errFunc == 0 ? null : value(errFunc);
        int base = stack.size() - nArgs - 1;
        LuaValue f = stack.get(base);
        LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[nArgs]);
        setTop(base);
        LuaValue message;
        try {
            Varargs r = f.invoke(args);
            int n = nResults < 0 ? r.narg() : nResults;
            for (int i = 1; i <= n; i++)
                push(r.arg(i));
            return 0;
        } catch (LuaError e) {
            message = e.getMessageObject();
        } catch (OutOfMemoryError e) {
            pushString("not enough memory");
            return LUA_ERRMEM;
        } catch (RuntimeException | StackOverflowError e) {
            message = LuaValue.valueOf(e.toString());
        }
        // In real Lua the handler runs at the point of the error, before the stack unwinds, so a
        // traceback taken inside it shows where the error happened; here it runs only after invoke
        // has returned.
        if (handler != null) {
            try {
                message = handler.call(message);
            } catch (LuaError e) {
                push(e.getMessageObject());
                return LUA_ERRERR;
            }
        }
        push(message);
        return LUA_ERRRUN;
    }

    /**
     * Runs a JavaFunction called from Lua on a frame of its own: the function at 1, then the
     * arguments. Its results are the top values it says it pushed.
     */
    Varargs callJavaFunction(JavaFunction f, LuaValue self, Varargs args) {
        ArrayList<LuaValue> caller = stack;
        stack = new ArrayList<>();
        push(self);
        for (int i = 1; i <= args.narg(); i++)
            push(args.arg(i));
        try {
            int n = f.execute();
            return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[n]));
        } catch (LuaException e) {
            throw new LuaError(e.getMessage());
        } finally {
            stack = caller;
        }
    }
}
