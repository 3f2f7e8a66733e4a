package app.ad.cache;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Listeners for ad tests that record the names of the callbacks they get.
 */
public class TestAds {

    @SuppressWarnings("unchecked")
    public static <T> T record(Class<T> type, final List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
    }
}
