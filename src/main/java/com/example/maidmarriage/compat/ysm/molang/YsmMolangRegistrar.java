/*
 * Registers a list of query names on a registry object purely through reflection, with no
 * compile-time link to its types. register picks the mapping matching the registry's class, loads
 * the evaluator interface and context class through the registry's class loader, and calls the
 * registry's register method once per query with a dynamic proxy. When its eval method is called,
 * each proxy pulls the entity out of the context argument, asks the value provider for a number
 * and converts it to the method's return type. Apart from a null provider, failures come back as a
 * result record rather than an exception.
 */
package com.example.maidmarriage.compat.ysm.molang;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Objects;

public final class YsmMolangRegistrar {
    private final List<YsmMolangMapping> mappings;
    private final List<String> queryNames;

    public YsmMolangRegistrar(List<YsmMolangMapping> mappings, List<String> queryNames) {
        // List.copyOf gives immutable copies and rejects a null element, so bad input fails at
        // construction rather than at registration.
        this.mappings = List.copyOf(Objects.requireNonNull(mappings, "mappings"));
        this.queryNames = List.copyOf(Objects.requireNonNull(queryNames, "queryNames"));
    }

    public YsmMolangRegistrationResult register(Object registry, YsmMolangValueProvider provider) {
        Objects.requireNonNull(provider, "provider");
        if (registry == null) {
            return new YsmMolangRegistrationResult(
                    YsmMolangRegistrationResult.Status.NULL_REGISTRY,
                    0,
                    "registry is null"
            );
        }

        // Exact name match: a subclass or any other class ends up as UNSUPPORTED_MAPPING, with
        // that class name as the detail.
        YsmMolangMapping mapping = mappings.stream()
                .filter(candidate -> candidate.registryClassName().equals(registry.getClass().getName()))
                .findFirst()
                .orElse(null);
        if (mapping == null) {
            return new YsmMolangRegistrationResult(
                    YsmMolangRegistrationResult.Status.UNSUPPORTED_MAPPING,
                    0,
                    registry.getClass().getName()
            );
        }

        // Declared outside the try so that a failure partway reports the queries already
        // registered; an exception on the third name gives a count of 2.
        int registered = 0;
        try {
            ClassLoader loader = registry.getClass().getClassLoader();
            // Passing false skips static initialisation, and using the registry's own loader
            // resolves names from where the registry's classes live.
            Class<?> evaluatorType = Class.forName(mapping.evaluatorInterfaceName(), false, loader);
            Class<?> contextType = Class.forName(mapping.contextClassName(), false, loader);
            Method registerMethod = registry.getClass().getMethod(
                    mapping.registerMethodName(),
                    String.class,
                    evaluatorType
            );
            // The getter takes no arguments, and its return value is what the provider receives as
            // the entity.
            Method entityGetter = contextType.getMethod(mapping.contextEntityGetterName());

            for (String queryName : queryNames) {
                Object evaluator = createEvaluator(loader, evaluatorType, entityGetter, queryName, provider);
                registerMethod.invoke(registry, queryName, evaluator);
                registered++;
            }
            return new YsmMolangRegistrationResult(YsmMolangRegistrationResult.Status.REGISTERED, registered, "");
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return new YsmMolangRegistrationResult(
                    YsmMolangRegistrationResult.Status.REFLECTION_FAILURE,
                    registered,
                    exception.getClass().getName() + ": " + exception.getMessage()
            );
        }
    }

    private static Object createEvaluator(
            ClassLoader loader,
            Class<?> evaluatorType,
            Method entityGetter,
            String queryName,
            YsmMolangValueProvider provider
    ) {
        // Object methods are answered locally so the proxy can be printed or used as a map key.
        // Only a one-argument eval reaches the provider, and any other interface method gets a
        // zero of its return type.
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return handleObjectMethod(proxy, method, args, queryName);
            }
            if ("eval".equals(method.getName()) && args != null && args.length == 1) {
                Object maid = entityGetter.invoke(args[0]);
                Number value = provider.value(queryName, maid);
                return convert(value, method.getReturnType());
            }
            return defaultValue(method.getReturnType());
        };
        return Proxy.newProxyInstance(loader, new Class<?>[]{evaluatorType}, handler);
    }

    private static Object handleObjectMethod(Object proxy, Method method, Object[] args, String queryName) {
        return switch (method.getName()) {
            case "toString" -> "HeartPactYsmEvaluator[" + queryName + "]";
            case "hashCode" -> System.identityHashCode(proxy);
            // Identity semantics: a proxy equals only itself, consistent with the identity hash
            // above.
            case "equals" -> args != null && args.length == 1 && proxy == args[0];
            default -> null;
        };
    }

    private static Object convert(Number value, Class<?> returnType) {
        // A null from the provider counts as 0. A boolean return is true for any nonzero value, so
        // 0.5 gives true. An int return truncates, so 0.9 gives 0. Any other return type receives
        // a Double.
        Number safe = value == null ? Integer.valueOf(0) : value;
        if (returnType == boolean.class || returnType == Boolean.class) {
            return safe.doubleValue() != 0.0D;
        }
        if (returnType == int.class || returnType == Integer.class) {
            return safe.intValue();
        }
        if (returnType == float.class || returnType == Float.class) {
            return safe.floatValue();
        }
        return safe.doubleValue();
    }

    private static Object defaultValue(Class<?> returnType) {
        return convert(0, returnType);
    }
}
