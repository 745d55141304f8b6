package com.selnenex.ads.customevents;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A host's listeners, for the examples and tests: each call that one receives is printed and kept
 * as "method(arguments)", the adapter written as "adapter".
 */
public class Events extends ArrayList<String> {
    private final Object adapter;

    public Events(Object adapter) {
        this.adapter = adapter;
    }

    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            List<String> arguments = new ArrayList<>();
            for (Object argument : args == null ? new Object[0] : args) {
                arguments.add(argument == adapter ? "adapter" : String.valueOf(argument));
            }
            String event = method.getName() + "(" + String.join(", ", arguments) + ")";
            System.out.println(type.getSimpleName() + "." + event);
            add(event);
            return null;
        }));
    }
}
