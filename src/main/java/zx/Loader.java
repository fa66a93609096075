/*
 * Holds the class loader used for class scanning and resource reads. It starts as the loader of
 * this class, and setClassLoader replaces it for every later caller.
 */
package zx;

// 扫描类与读取资源所用的类加载器
public class Loader {

    private static ClassLoader classLoader = Loader.class.getClassLoader();

    // 设置类加载器
    public static void setClassLoader(ClassLoader loader) {
        classLoader = loader;
    }

    // 当前类加载器
    public static ClassLoader getClassLoader() {
        return classLoader;
    }
}
