package ciss.phase_viewer.main;

import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

/**
 * Creates objects of classes named at run time (plug-ins).
 */
public class PluginLoader {

    private static Logger logger = Logger.getLogger(PluginLoader.class.getName());

    /**
     * A new instance of the named class, made by the constructor that takes the given arguments
     * (the no-argument one for null).
     * @throws IllegalArgumentException if the class can't be loaded or instantiated
     */
    public static Object instantiate(String className, Object[] args) {
        // Null stands for no arguments and picks the no-argument constructor.
        Object[] a = args == null ? new Object[0] : args;
        try {
            Class cla = PluginLoader.class.getClassLoader().loadClass(className.trim());
            Constructor[] constructors = cla.getDeclaredConstructors();
            // Only the argument count is matched: the first declared constructor with that many
            // parameters is used, and getDeclaredConstructors has no fixed order, so overloads of
            // equal length can't be told apart.
            for (int i = 0; i < constructors.length; i++) {
                if (constructors[i].getParameterTypes().length == a.length) {
                    // Lets non-public constructors be used too.
                    constructors[i].setAccessible(true);
                    return constructors[i].newInstance(a);
                }
            }
            throw new NoSuchMethodException(className + " has no constructor of " + a.length + " arguments");
        } catch (Exception e) {
            logger.error("failed to load class: " + className, e);
            throw new IllegalArgumentException("failed to load class: " + className, e);
        }
    }
}
