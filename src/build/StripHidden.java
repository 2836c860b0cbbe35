/*
 * Reads the two named class entries from the archive given as the first argument, runs each
 * through an ASM visitor that drops one method, and writes the result under the directory given as
 * the second argument, keeping the entry's package path.
 */
import org.objectweb.asm.*;
import java.nio.file.*;
import java.util.zip.*;
import java.io.*;
// Copies android/content/Context and ContextWrapper out of android-all without getUser()Landroid/os/UserHandle; (hidden in the SDK)
public class StripHidden {
  public static void main(String[] a) throws Exception {
    ZipFile z = new ZipFile(a[0]);
    for (String n : new String[]{"android/content/Context.class","android/content/ContextWrapper.class"}) {
      ClassReader r = new ClassReader(z.getInputStream(z.getEntry(n)));
      ClassWriter w = new ClassWriter(0);
      r.accept(new ClassVisitor(Opcodes.ASM9, w) {
        public MethodVisitor visitMethod(int acc, String name, String desc, String sig, String[] ex) {
          // Returning null drops the method, but only on an exact name and descriptor match, so
          // any getUser overload stays.
          if (name.equals("getUser") && desc.equals("()Landroid/os/UserHandle;")) return null;
          return super.visitMethod(acc, name, desc, sig, ex);
        }
      }, 0);
      Path p = Paths.get(a[1], n); Files.createDirectories(p.getParent()); Files.write(p, w.toByteArray());
    }
  }
}
