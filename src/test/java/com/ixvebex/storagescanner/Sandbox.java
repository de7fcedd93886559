/*
 * Intercepts each JUnit test method and runs a second copy of it, loaded in a new class loader
 * that is closed afterwards. interceptTestMethod skips the runner's own invocation and loads the
 * test class again through Loader. It creates the class with its no-argument constructor and calls
 * the method of the same name. Loader looks up every class on the test class path itself first.
 * JUnit, opentest4j and apiguardian classes are the exception: they are left to the parent, so
 * assertion errors and extension types thrown inside the copy are the same classes the runner
 * knows.
 */
package com.ixvebex.storagescanner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Runs each test method in a class loader of its own, so that the mod's and the stand-ins' static
 * state (registries, configs, the client) starts fresh, as in a new game.
 */
public final class Sandbox implements InvocationInterceptor {
    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
            ExtensionContext extensionContext) throws Throwable {
        // Skipping keeps the instance JUnit created from also running the test; only the copy
        // below runs.
        invocation.skip();
        try (Loader loader = new Loader()) {
            Class<?> type = Class.forName(context.getTargetClass().getName(), true, loader);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            // The method is looked up with no parameter types, so every test run through Sandbox
            // must take no arguments.
            Method method = type.getDeclaredMethod(context.getExecutable().getName());
            method.setAccessible(true);
            method.invoke(constructor.newInstance());
        } catch (InvocationTargetException exception) {
            // Rethrows the test's own failure, such as an AssertionFailedError, so JUnit reports
            // it as if the method had been called directly.
            throw exception.getCause();
        }
    }

    /** Loads everything but JUnit itself from the test class path, before asking its parent. */
    private static final class Loader extends URLClassLoader {
        Loader() {
            // The parent is still needed for the packages delegated below and for every class not
            // on the class path, such as the JDK's.
            super(classPath(), Sandbox.class.getClassLoader());
        }

        private static URL[] classPath() {
            // Surefire's own class path property is used when present; otherwise the JVM's class
            // path is used.
            String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            return Arrays.stream(path.split(File.pathSeparator)).map(entry -> {
                try {
                    return Path.of(entry).toUri().toURL();
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }).toArray(URL[]::new);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // These packages come from the runner's loader, so an assertion failure thrown inside
            // the copy is an instance of the class JUnit checks for.
            if (name.startsWith("org.junit.") || name.startsWith("org.opentest4j.") || name.startsWith("org.apiguardian.")) {
                return super.loadClass(name, resolve);
            }
            // The per-name lock keeps two threads from defining the same class twice in this
            // loader.
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) {
                    return loaded;
                }
                try {
                    // findClass reads the class from this loader's own URLs, giving each test its
                    // own copy and its own static state.
                    return findClass(name);
                } catch (ClassNotFoundException exception) {
                    // Classes not on the URLs, such as the JDK's, fall back to normal parent-first
                    // loading.
                    return super.loadClass(name, resolve);
                }
            }
        }
    }
}
