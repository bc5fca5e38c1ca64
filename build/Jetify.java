/*
 * Rewrites each class in a jar so that references to old support-library packages point at their
 * AndroidX equivalents, and copies all other entries unchanged. main streams the entries of the
 * jar named by args[0] into a new jar at args[1]. Each .class entry is parsed by ASM, passed
 * through a ClassRemapper whose Remapper defers to map, and written back. map walks the MAP table
 * in order and rewrites the first prefix that matches, and mapValue also rewrites dotted class
 * names held in string constants.
 */
import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Rewrites a support-library jar to AndroidX names (what Jetifier does for an AndroidX app). */
public class Jetify {
    /**
     * Order matters: map stops at the first prefix that matches, so single-class entries such as
     * DialogFragment or WakefulBroadcastReceiver must stay above the general package entry that
     * would also match them.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/customtabs/", "androidx/browser/customtabs/"},
        {"android/support/v4/app/DialogFragment", "androidx/fragment/app/DialogFragment"},
        {"android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/app/", "androidx/core/app/"},
        {"android/support/v4/content/WakefulBroadcastReceiver", "androidx/legacy/content/WakefulBroadcastReceiver"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/util/ArrayMap", "androidx/collection/ArrayMap"},
        {"android/support/v4/util/LongSparseArray", "androidx/collection/LongSparseArray"},
        {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
        {"android/support/v4/widget/ViewDragHelper", "androidx/customview/widget/ViewDragHelper"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/v7/widget/CardView", "androidx/cardview/widget/CardView"},
    };

    static String map(String name) {
        for (String[] m : MAP) {
            // Only the matched prefix is replaced and the rest of the name is kept. For example,
            // android/support/v4/app/NotificationCompat matches android/support/v4/app/ and
            // becomes androidx/core/app/NotificationCompat.
            if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
        }
        return name;
    }

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override public String map(String internalName) { return Jetify.map(internalName); }
            @Override public Object mapValue(Object value) {
                if (value instanceof String s && s.startsWith("android.support.")) {
                    // String constants use dots, so they are turned into slash form for map and
                    // then back. For example, android.support.v4.content.FileProvider becomes
                    // androidx.core.content.FileProvider.
                    return Jetify.map(s.replace('.', '/')).replace('/', '.');
                }
                return super.mapValue(value);
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    // With flags 0, max stack sizes and frames are not recomputed, so ASM never
                    // needs to load other classes to find common supertypes.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
