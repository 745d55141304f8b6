/*
 * Records, for tests, every call a host's listener receives. listener(type) builds a dynamic proxy
 * whose handler turns each call into a string, prints it, and appends it to this list, so a test
 * compares the whole list with List.of(...) to check both which callbacks came and their order.
 * Every listener made from one Events writes into the same list.
 */
package com.selnenex.ads.customevents;

import com.google.android.gms.ads.reward.RewardItem;
import com.mopub.common.MoPubReward;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A host's listeners, for the examples and tests: each call that one receives is printed and kept
 * as "method(arguments)": the adapter as "adapter", an enum by its name, a reward as its amount and
 * type or label.
 */
public class Events extends ArrayList<String> {
    private final Object adapter;

    public Events(Object adapter) {
        this.adapter = adapter;
    }

    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's own methods (equals, hashCode, toString) go to this list rather than being
            // recorded, so the proxy compares and prints as the list does.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            List<String> arguments = new ArrayList<>();
            // A call with no arguments gives args as null, hence the empty array: onAdLoaded() is
            // recorded as "onAdLoaded()".
            for (Object argument : args == null ? new Object[0] : args) {
                arguments.add(describe(argument));
            }
            String event = method.getName() + "(" + String.join(", ", arguments) + ")";
            System.out.println(type.getSimpleName() + "." + event);
            add(event);
            // Every recorded call returns null, so only void listener methods can be proxied. A
            // method returning a primitive such as boolean would throw NullPointerException when
            // the proxy unboxes the null.
            return null;
        }));
    }

    private String describe(Object argument) {
        // Matched by identity, so only the exact adapter given to the constructor prints as
        // "adapter". The null check keeps a null argument from matching when the adapter itself is
        // null.
        if (argument != null && argument == adapter) {
            return "adapter";
        } else if (argument instanceof RewardItem) {
            return ((RewardItem) argument).getAmount() + " " + ((RewardItem) argument).getType();
        } else if (argument instanceof MoPubReward) {
            return ((MoPubReward) argument).getAmount() + " " + ((MoPubReward) argument).getLabel();
        }
        // Anything else falls back to String.valueOf, so null prints as "null" and an int error
        // code prints as its digits, as in "onAdFailedToLoad(adapter, 1)".
        return argument instanceof Enum ? ((Enum<?>) argument).name() : String.valueOf(argument);
    }
}
