/*
 * Works in two passes over the android-all jar, both driven by MEMBERS. The first pass copies,
 * byte for byte, each entry whose name before its first '$' is a listed class. The second pass
 * runs each listed class through an ASM visitor chain that drops NULLABLE from the listed methods
 * and fields, then writes the result under the same relative path. With the remove argument, both
 * passes delete those same paths instead, so one run undoes the other as long as MEMBERS stays the
 * same between them.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.TypePath;

/**
 * The SDK's android.jar leaves findViewById and PackageInfo.versionName without nullness, so Kotlin
 * sees platform types there; android-all marks them @Nullable. Before the Kotlin compile this copies
 * those classes (and their nested ones, which kotlinc looks for beside them), without that annotation
 * on those members, into the class directory (which kotlinc reads before android-all); after it,
 * "remove" deletes the copies again, so that tests run on the real android-all classes:
 *   java -cp asm.jar PlatformTypes.java android-all.jar classes-dir [remove]
 */
public class PlatformTypes {
    /**
     * Keys are internal names with slashes, so they match zip entry names directly. Members are
     * matched by simple name only, so every overload of findViewById in a listed class is
     * affected.
     */
    static final Map<String, Set<String>> MEMBERS = Map.of(
            "android/app/Activity", Set.of("findViewById"),
            "android/app/Dialog", Set.of("findViewById"),
            "android/view/View", Set.of("findViewById"),
            "android/view/Window", Set.of("findViewById"),
            "android/content/pm/PackageInfo", Set.of("versionName"));
    static final String NULLABLE = "Landroid/annotation/Nullable;";

    public static void main(String[] args) throws Exception {
        File classes = new File(args[1]);
        boolean remove = args.length > 2 && args[2].equals("remove");
        try (ZipFile jar = new ZipFile(args[0])) {
            for (ZipEntry nested : Collections.list(jar.entries())) {
                String name = nested.getName();
                // For example, android/view/View$OnClickListener.class gives android/view/View,
                // which is listed, while android/view/ViewGroup$LayoutParams.class gives
                // android/view/ViewGroup, which is not. Entries without '$', including the
                // top-level classes themselves, are left to the second loop.
                int dollar = name.indexOf('$');
                if (dollar < 0 || !MEMBERS.containsKey(name.substring(0, dollar))) continue;
                File out = new File(classes, name);
                if (remove) {
                    Files.deleteIfExists(out.toPath());
                } else {
                    // Package directories may not exist yet under the class directory.
                    out.getParentFile().mkdirs();
                    Files.write(out.toPath(), jar.getInputStream(nested).readAllBytes());
                }
            }
            for (Map.Entry<String, Set<String>> entry : MEMBERS.entrySet()) {
                File out = new File(classes, entry.getKey() + ".class");
                if (remove) {
                    Files.deleteIfExists(out.toPath());
                    continue;
                }
                ClassReader reader = new ClassReader(jar.getInputStream(jar.getEntry(entry.getKey() + ".class")));
                // With flags 0 nothing is recomputed, and nothing needs to be, because only
                // annotations are dropped and no instruction changes.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                        MethodVisitor mv = super.visitMethod(access, name, desc, sig, ex);
                        // Methods that are not listed keep the writer's own visitor and are copied
                        // unchanged.
                        if (!entry.getValue().contains(name)) return mv;
                        return new MethodVisitor(Opcodes.ASM9, mv) {
                            @Override
                            public AnnotationVisitor visitAnnotation(String type, boolean visible) {
                                // Returning null instead of a visitor keeps the annotation from
                                // reaching the writer, so it is left out of the output; every
                                // other annotation passes through.
                                return type.equals(NULLABLE) ? null : super.visitAnnotation(type, visible);
                            }

                            @Override
                            public AnnotationVisitor visitTypeAnnotation(int ref, TypePath path, String type, boolean visible) {
                                // The same test applies to type annotations on the signature, so
                                // neither form survives on a listed method.
                                return type.equals(NULLABLE) ? null : super.visitTypeAnnotation(ref, path, type, visible);
                            }
                        };
                    }

                    @Override
                    public FieldVisitor visitField(int access, String name, String desc, String sig, Object value) {
                        FieldVisitor fv = super.visitField(access, name, desc, sig, value);
                        if (!entry.getValue().contains(name)) return fv;
                        return new FieldVisitor(Opcodes.ASM9, fv) {
                            @Override
                            public AnnotationVisitor visitAnnotation(String type, boolean visible) {
                                return type.equals(NULLABLE) ? null : super.visitAnnotation(type, visible);
                            }
                        };
                    }
                }, 0);
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), writer.toByteArray());
            }
        }
    }
}
