/*
 * Thin wrappers over java.io.File and java.nio.file.Files for existence checks, text read and
 * write, delete and rename.
 */
package de.zenlatro.core.helper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileHelper {
    public static boolean Exists(String path) {
        return new File(path).exists();
    }

    public static boolean CanWrite(String path) {
        return new File(path).canWrite();
    }

    public static void SaveFileText(String text, File file, String charset) throws IOException {
        // Charset.forName throws for an unknown charset name, and an existing file is replaced.
        Files.writeString(file.toPath(), text, Charset.forName(charset));
    }

    public static String ReadFileText(File file) throws IOException {
        // Always reads as UTF-8; bytes that are not valid UTF-8 make Files.readString throw.
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    public static void DeleteFile(File file) {
        file.delete();
    }

    public static boolean RenameFile(File from, File to) {
        // Returns false when the rename did not take place.
        return from.renameTo(to);
    }
}
