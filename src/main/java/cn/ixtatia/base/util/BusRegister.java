/*
 * registerAll finds the directories the class loader lists for the app package's path and keeps
 * only file-system ones. It walks them for class files and hands each file to scan. scan reads
 * only class and method headers with ASM. For each method carrying the Bus annotation it collects
 * the annotation's values and passes them, through reflection, to BusUtils. A static flag, set
 * under the class lock, keeps the work to one run per process.
 */
package cn.ixtatia.base.util;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.BusUtils;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Hands the app's @BusUtils.Bus methods to blankj BusUtils, the work its Gradle plugin does at
 * build time. The annotation is kept in the class files only, so the app package's class files are
 * read for it; each method found goes to BusUtils' own registration (registerBus4Test, which
 * calls the private registerBus). Must run before the first BusUtils.register, once per process.
 */
public class BusRegister {
    /**
     * JVM descriptor of the nested annotation BusUtils.Bus ($ marks nesting), compared with the
     * descriptors ASM reports.
     */
    public static final String BUS = "Lcom/blankj/utilcode/util/BusUtils$Bus;";
    /**
     * Set before the work starts, so a run that fails is not tried again.
     */
    public static boolean registered = false;

    public static synchronized void registerAll(Context context) {
        if (registered) return;
        registered = true;
        try {
            // The parameter types must match registerBus4Test's signature exactly; otherwise
            // getDeclaredMethod throws, which the catch below logs.
            Method register = BusUtils.class.getDeclaredMethod("registerBus4Test", String.class, String.class,
                    String.class, String.class, String.class, boolean.class, String.class, int.class);
            register.setAccessible(true);
            // A class loader may list one directory more than once.
            Set<URI> roots = new LinkedHashSet<>();
            // A package "a.b.c" is looked up as resource "a/b/c". Only file URLs are kept, since
            // Paths.get below needs a file-system URI.
            for (URL root : Collections.list(context.getClassLoader().getResources(context.getPackageName().replace('.', '/')))) {
                if ("file".equals(root.getProtocol())) roots.add(root.toURI());
            }
            for (URI root : roots) {
                // try-with-resources closes the directory walk even when a read fails.
                try (Stream<Path> files = Files.walk(Paths.get(root))) {
                    // Nested classes such as Outer$Inner.class end in .class too, so their methods
                    // are scanned as well.
                    Iterator<Path> classFiles = files.filter(p -> p.toString().endsWith(".class")).iterator();
                    while (classFiles.hasNext()) {
                        // A failed read throws out to the catch below, which stops the remaining
                        // files and roots.
                        scan(Files.readAllBytes(classFiles.next()), register);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged; registered stays true.
            Log.e("BusRegister", "registering @Bus methods failed", e);
        }
    }

    private static void scan(byte[] classFile, Method register) {
        // SKIP_CODE, SKIP_DEBUG and SKIP_FRAMES leave only headers and annotations, which is all
        // the visitor needs.
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            String className;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                // ASM calls visit before visitMethod, so className is set when methods are seen;
                // "a/b/C$D" becomes "a.b.C$D".
                className = name.replace('/', '.');
            }

            @Override
            public MethodVisitor visitMethod(int access, String method, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        // Other annotations get null, so their values are not visited.
                        return !BUS.equals(annotation) ? null : new AnnotationVisitor(Opcodes.ASM9) {
                            // The annotation's defaults: no sticky, POSTING thread, priority 0.
                            String tag = "", threadMode = "POSTING";
                            boolean sticky = false;
                            int priority = 0;

                            @Override
                            public void visit(String key, Object value) {
                                // ASM hands primitive annotation values boxed, so these casts
                                // match the String, boolean and int elements.
                                if (key.equals("tag")) tag = (String) value;
                                if (key.equals("sticky")) sticky = (Boolean) value;
                                if (key.equals("priority")) priority = (Integer) value;
                            }

                            @Override
                            public void visitEnum(String key, String enumDescriptor, String value) {
                                // Every enum element is stored as threadMode, whatever its key.
                                threadMode = value;
                            }

                            @Override
                            public void visitEnd() {
                                // For descriptor "(Ljava/lang/String;)V" this gives paramType
                                // "java.lang.String"; with no parameters it stays empty, and only
                                // the first parameter is used.
                                Type[] params = Type.getArgumentTypes(descriptor);
                                String paramType = params.length == 0 ? "" : params[0].getClassName();
                                try {
                                    // Called with null because registerBus4Test is static; "arg"
                                    // is passed as the parameter name only when there is a
                                    // parameter.
                                    register.invoke(null, tag, className, method, paramType,
                                            paramType.isEmpty() ? "" : "arg", sticky, threadMode, priority);
                                } catch (Exception e) {
                                    // A failure for one method is logged and the scan goes on to
                                    // the next.
                                    Log.e("BusRegister", "cannot register " + className + "." + method, e);
                                }
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
