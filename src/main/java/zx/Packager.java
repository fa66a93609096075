/*
 * Writes the source of a ZenRegistration class whose static block registers each concrete
 * controller, hook and event in a package. ClassGraph finds these classes in a compiled class
 * directory. run adds one registration line per class, registers instances in the running JVM when
 * asked, and writes the file under outputPath along the package path. Controller and hook names
 * come from name(): the simple class name without its Controller or Hook suffix, with a lower-case
 * first letter.
 */
package zx;

import com.velsavan.ZenController;
import com.velsavan.interfaces.IEvent;
import com.velsavan.interfaces.IHook;
import com.velsavan.kit.JsonKit;
import com.velsavan.kit.OptimizeKit;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

// 生成注册类：其静态块经 OptimizeKit 注册包中的控制器、钩子与事件，应用启动时不再扫描
public class Packager {

    // 生成的注册类名
    public static final String CLASS_NAME = "ZenRegistration";

    // 读取 baseDir 下包的已编译类，在 outputPath 下写出注册类源码；localy 时同时在本 JVM 注册
    public static void run(String packageName, String outputPath, File baseDir, boolean localy) throws Exception {
        StringBuilder source = new StringBuilder("package " + packageName + ";\n\nimport com.velsavan.kit.OptimizeKit;\n\n")
                .append("// 由 OptimizeKit.execute 生成\npublic class " + CLASS_NAME + " {\n\n    static {\n");
        // overrideClasspath limits the scan to baseDir instead of the running classpath.
        for (Class<?> clazz : scan(new ClassGraph().overrideClasspath(baseDir), packageName)) {
            String name = clazz.getName();
            // A class that is both a controller and a hook is registered as a controller. Anything
            // that is neither is treated as an event.
            if (ZenController.class.isAssignableFrom(clazz)) {
                source.append("        OptimizeKit.registerController(\"" + name(clazz, "Controller") + "\", new " + name + "());\n");
            } else if (IHook.class.isAssignableFrom(clazz)) {
                source.append("        OptimizeKit.registerHook(\"" + name(clazz, "Hook") + "\", new " + name + "());\n");
            } else {
                // Each event is instantiated at build time to read its crontab. Gson turns the
                // crontab into a Java string literal, escaping quotes and backslashes, and a null
                // crontab becomes null.
                String crontab = ((IEvent<?>) clazz.getDeclaredConstructor().newInstance()).crontab();
                source.append("        OptimizeKit.registerEvent(new " + name + "(), " + JsonKit.getGson().toJson(crontab) + ");\n");
            }
            if (localy) register(clazz);
        }
        // For example, package a.b with outputPath src gives src/a/b/ZenRegistration.java.
        Path file = Path.of(outputPath, packageName.replace('.', '/'), CLASS_NAME + ".java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, source.append("    }\n}\n"), StandardCharsets.UTF_8);
    }

    // 包中具体的、可无参构造的控制器、钩子与事件类
    static List<Class<?>> scan(ClassGraph graph, String packageName) throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        // Method info is enabled so constructor parameters can be inspected.
        try (ScanResult result = graph.enableClassInfo().enableMethodInfo().acceptPackages(packageName).scan()) {
            List<ClassInfo> infos = new ArrayList<>(result.getSubclasses(ZenController.class.getName()));
            infos.addAll(result.getClassesImplementing(IHook.class.getName()));
            infos.addAll(result.getClassesImplementing(IEvent.class.getName()));
            for (ClassInfo info : infos) {
                boolean constructible = info.getDeclaredConstructorInfo().stream().anyMatch(method -> method.getParameterInfo().length == 0);
                // The false flag loads each class without initialising it, so static blocks do not
                // run during the scan. Classes load through the loader held by Loader.
                if (!info.isAbstract() && !info.isInterface() && constructible) classes.add(Class.forName(info.getName(), false, Loader.getClassLoader()));
            }
        }
        return classes;
    }

    // 注册一个类的实例
    static void register(Class<?> clazz) throws ReflectiveOperationException {
        Object bean = clazz.getDeclaredConstructor().newInstance();
        if (bean instanceof ZenController) {
            OptimizeKit.registerController(name(clazz, "Controller"), (ZenController) bean);
        } else if (bean instanceof IHook) {
            OptimizeKit.registerHook(name(clazz, "Hook"), (IHook) bean);
        } else {
            OptimizeKit.registerEvent((IEvent<?>) bean, ((IEvent<?>) bean).crontab());
        }
    }

    // 类名去掉后缀，首字母小写
    static String name(Class<?> clazz, String suffix) {
        String name = clazz.getSimpleName();
        // The length check stops a class named exactly Controller from becoming empty.
        // UserController gives user, and Controller gives controller.
        if (name.endsWith(suffix) && name.length() > suffix.length()) name = name.substring(0, name.length() - suffix.length());
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
