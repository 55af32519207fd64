package org.ow2.util.testng4osgi.inject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Class saying how to inject things in TestNG objects.
 *
 */
public class TestNGInject {

    /**
     * Logger.
     */
    private static final Log LOGGER = LogFactory.getLog(TestNGInject.class);

    /**
     * Bundle context.
     */
    private BundleContext bundleContext = null;

    /**
     * Default constructor
     * @param bundleContext Bundle Context.
     */
    public TestNGInject(final BundleContext bundleContext) {
        super();
        this.bundleContext = bundleContext;
    }

    /**
     * Get the value.
     * @param name Name of the parameter.
     * @param analyzedClass Class of the analyzed object.
     * @param searchedClass Searched class.
     * @return Found value.
     */
    protected Object getValue(final String name,
                              final Class<?> analyzedClass,
                              final Class<?> searchedClass) {

        // Check for BundleContext
        if (BundleContext.class.equals(searchedClass)) {
            // A BundleContext is answered with the test bundle's own context and is never looked
            // up as a service.
            return this.bundleContext;
        }

        // Search for the service in the OSGi environment
        final ServiceReference<?> sr = this.bundleContext.getServiceReference(searchedClass);
        // Only the highest-ranked reference is used. If that service cannot be obtained, the
        // lookup fails rather than trying other references.
        if (sr != null) {
            Object service = this.bundleContext.getService(sr);
            if (service != null) {
                return service;
            }
        }

        // Throws an exception
        throw new IllegalStateException("Unable to find value for the '" + name
                                        + "' field/setter with the searched class '"
                                        + searchedClass + "' in the analyzed class '" + analyzedClass + "'.");
    }

    /**
     * Inject object in the given instances.
     * @param instance Instances of the classes.
     */
    @SuppressWarnings("rawtypes")
    public Object inject(final Object instance) {

        // A null instance is returned as is.
        if (instance == null) {
            return instance;
        }
        
        // Scan field with annotation, those of the superclasses first
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            fields.addAll(0, Arrays.asList(clazz.getDeclaredFields()));
        }
        for (Field field : fields) {
            Inject injectAnnotation = field.getAnnotation(Inject.class);
            if (injectAnnotation != null) {
                // The previous accessibility is saved and restored in finally, so private
                // fields can be set without being left accessible.
                boolean accessible = field.isAccessible();
                try {
                    field.setAccessible(true);
                    // Get the value
                    Object value = getValue(field.getName(), instance.getClass(), field.getType());
                    LOGGER.debug("Injecting value ''{0}'' in field ''{1}''", value, field);
                    // A missing service has already thrown in getValue. An unresolved
                    // dependency therefore aborts injection instead of leaving the field
                    // unset.
                    if (value != null) {
                        field.set(instance, value);
                    }
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException("Cannot inject field", e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot inject field", e);
                } finally {
                    field.setAccessible(accessible);
                }
            }
        }

        // Scan method with annotation, those of the superclasses first
        List<Method> methods = new ArrayList<Method>();
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            methods.addAll(0, Arrays.asList(clazz.getDeclaredMethods()));
        }
        // Fields are injected before setters, so a setter can rely on injected fields.
        for (Method method : methods) {

            // Check if the method has only one parameter
            Class<?>[] parameterTypes = method.getParameterTypes();
            // Only methods with exactly one parameter are treated as setters. The
            // method name is used only in the error message.
            if (parameterTypes == null || parameterTypes.length != 1) {
                continue;
            }

            // Check for the first parameter
            Class<?> parameterType = parameterTypes[0];

            Inject injectAnnotation = method.getAnnotation(Inject.class);
            if (injectAnnotation != null) {
                boolean accessible = method.isAccessible();
                try {
                    method.setAccessible(true);
                    // Get the value
                    Object value = getValue(method.getName(), instance.getClass(), parameterType);
                    LOGGER.debug("Injecting value ''{0}'' in field ''{1}''", value, method);
                    if (value != null) {
                        // An exception thrown by the setter stops injection of any remaining
                        // members.
                        method.invoke(instance, value);
                    }
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException("Cannot inject method", e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot inject method", e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Cannot inject method", e);
                } finally {
                    method.setAccessible(accessible);
                }
            }
        }

        return instance;
    }
}
