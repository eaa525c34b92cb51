/*
 * Copies a jar entry by entry, rewriting the constant pool of each class file and copying every
 * other byte unchanged. patch must walk the pool in order, since its entries have no offset table
 * and differ in size by tag. Only UTF-8 constants are edited, and the rest of the class after the
 * pool is copied as is. The pool's entry count and order stay the same, so indexes used later in
 * the class still match.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

/**
 * Makes the Kotlin Android Extensions compiler plugin jar load in kotlin-maven-plugin's unshaded compiler:
 * rewrites the constant-pool names org/jetbrains/kotlin/com/intellij/ to com/intellij/, and turns the plugin's
 * "no longer supported" ERROR report into a WARNING. Usage: java PatchAndroidExtensions.java IN.jar OUT.jar
 */
public class PatchAndroidExtensions {
    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Only the companion class gets its ERROR constant turned to WARNING, while
                    // every class gets the package rewrite.
                    bytes = patch(bytes, entry.getName().endsWith("AndroidComponentRegistrar$Companion.class"));
                }
                // A fresh entry carrying only the name drops the input's sizes and CRC, which
                // would no longer match the rewritten bytes.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }

    private static byte[] patch(byte[] bytes, boolean severityToWarning) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Entries are numbered from 1 to count - 1, as in the class file format.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1 -> {
                    String text = in.readUTF()
                            .replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                            .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.");
                    out.writeUTF(severityToWarning && text.equals("ERROR") ? "WARNING" : text);
                }
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // Long and double constants take two pool slots, so the index skips one.
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                default -> throw new IOException("constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        return buffer.toByteArray();
    }
}
