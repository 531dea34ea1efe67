/*
 * Stand-in for the platform's service dispatcher: calls a method by name and argument count on a
 * service object the host registered, named cloud.app.service for business services and
 * prefix.service for the others.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /**
     * The call runs in-process on the object registered as cloudId.appId.serviceName, not as a
     * dispatch to another service the way the platform does it.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return invoke(cloudId + "." + appId + "." + serviceName, methodName, args);
    }

    /**
     * appId takes no part in the lookup name here.
     */
    public static Object invokeService(String factoryQualifiedPrefix, String appId, String serviceName, String methodName, Object... args) {
        return invoke(factoryQualifiedPrefix + "." + serviceName, methodName, args);
    }

    public static void register(String name, Object service) {
        SERVICES.put(name, service);
    }

    public static void clear() {
        SERVICES.clear();
    }

    private static Object invoke(String name, String methodName, Object[] args) {
        Object service = SERVICES.get(name);
        if (service == null) {
            throw new KDException("No service registered as " + name);
        }
        for (Method method : service.getClass().getMethods()) {
            // Argument types are not compared, so the first public method with this name and
            // argument count is the one invoked.
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException cause) {
                        throw cause;
                    }
                    throw new KDException(BosErrorCode.systemError, e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new KDException(BosErrorCode.systemError, e);
                }
            }
        }
        throw new KDException("Service " + name + " has no method " + methodName + " taking " + args.length + " arguments");
    }
}
