/*
 * Static helpers shared by the framework: localized byte-size text, a global counter, a tagged
 * variant value, file and zip operations, a random checksum, a UTC timestamp and a text input
 * filter. Most Files methods catch IOException, print the stack trace and return false, null or an
 * empty string instead of throwing; createRotatedTempFile lets the exception propagate. zipFiles
 * and readZipComment work as a pair: zipFiles can write a hex digest of the zipped contents into
 * the archive comment, and readZipComment reads that comment back. VariantData tags one stored
 * value with mType, and its getters convert between kinds or fall back to 0, false or null.
 */
package com.belrebex.framework;

import android.os.LocaleList;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrebex.medieval2_android.R;
import com.google.android.gms.common.annotation.KeepName;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@KeepName
public final class Utilities {
    /**
     * Matches a whole string of one or more digits with an optional leading minus, e.g. "-42" but
     * not "4.2", "+3" or an empty string.
     */
    public static final Pattern INTEGER_PATTERN = Pattern.compile("^-?[0-9]+$");

    /**
     * Format a size in bytes to a human readable string (e.g. "244.343 MB")
     *
     * @param activity activity used to look up the localized unit strings
     * @param sizeInBytes size that is being formatted
     * @return the size in the largest decimal unit (up to GB) that keeps the value at 1 or above
     */
    public static String formatByteSize(@NonNull FeralGameActivity activity, @NonNull final Long sizeInBytes) {
        // Parallel arrays: index i picks both the unit string resource and the placeholder text
        // inside it, so the two arrays must stay in the same order.
        final int[] localeStringIds = new int[] { R.string.Startup_Bytes, R.string.Startup_KiloBytes, R.string.Startup_MegaBytes, R.string.Startup_GigaBytes, };
        final String[] escapedLocaleStrings = new String[] { "#{bytes}", "#{kilobytes}", "#{megabytes}", "#{gigabytes}" };
        int placeholderIndex = 0;
        double value = (double) sizeInBytes;
        // Divides by 1000 at most three times and stops at the last value that is still 1 or more,
        // e.g. 244343000 gives 244343 at index 1, then 244.343 at index 2, then 0.244, which is
        // below 1, so it reverts to 244.343 megabytes; 0 bytes or anything under 1000 stays at
        // index 0.
        while (placeholderIndex < 3) {
            final double previousValue = value;
            value /= 1000.0; // Decimal units: 1 kB = 1000 B
            if (value < 1.0) {
                value = previousValue;
                break;
            }
            ++placeholderIndex;
        }
        // Format with the first locale of the current configuration
        final String formattedResult = String.format(activity.getResources().getConfiguration().getLocales().get(0), "%.3f", value);
        // Replace the placeholder in the localized unit string with the formatted number
        return activity.getResources().getString(localeStringIds[placeholderIndex]).replace(escapedLocaleStrings[placeholderIndex], formattedResult);
    }

    /**
     * Hidden ".etag" file stored next to the given file
     */
    @NonNull
    public static File etagFile(@NonNull final File archive) {
        // e.g. dir/pack.zip gives dir/.pack.zip.etag; if the file has no parent, the name resolves
        // relative to the working directory.
        return new File(archive.getParentFile(), "." + archive.getName() + ".etag");
    }

    public static int incrementCounter() {
        // Pre-increment, so with the field at its default 0 the first call returns 1.
        return ++counter;
    }

    @Keep
    public static class VariantData {
        public static final int TYPE_UNKNOWN = -1;
        public static final int TYPE_INTEGER = 0;
        public static final int TYPE_FLOAT = 1;
        public static final int TYPE_STRING = 2;
        public static final int TYPE_BINARY = 3;

        @KeepName public int mInt;
        @KeepName public double mFloat;
        @KeepName public String mString;
        @KeepName @Keep public byte[] mBinary;
        @KeepName public int mType;

        public VariantData(final int type) {
            mType = type;
        }

        @Override
        public boolean equals(final Object value) {
            if (value == null) {
                return false;
            }
            switch (mType) {
            case TYPE_INTEGER:
                if (value instanceof Boolean) {
                    return ((boolean) value == (mInt != 0));
                }
                if (value instanceof Number) {
                    return (mInt == ((Number) value).intValue());
                }
                return (mInt == (int) value);
            case TYPE_FLOAT:
                if (value instanceof Number) {
                    return (mFloat == ((Number) value).doubleValue());
                }
                return (mFloat == (float) value);
            case TYPE_STRING:
                // String variants match any object whose toString equals mString, e.g. the Integer
                // 5 equals a string variant holding "5".
                return value.toString().equals(mString);
            case TYPE_BINARY:
                // Binary values compare by their Arrays.toString form, e.g. bytes {1, 2} equal any
                // value printing "[1, 2]"; a null array equals a value printing "null".
                return (mBinary == null) ? "null".equals(value.toString()) : Arrays.toString(mBinary).equals(value.toString());
            case TYPE_UNKNOWN:
                // An invalid value equals any "empty" representation
                return value.toString().equals("0") || value.toString().equals("") || value.toString().equals("false");
            // A tag outside -1 to 3 equals nothing.
            default:
                return false;
            }
        }

        public boolean isValid() {
            return mType != TYPE_UNKNOWN;
        }

        public double getFloat() {
            switch (mType) {
            case TYPE_INTEGER:
                return (double) mInt;
            case TYPE_FLOAT:
                return mFloat;
            case TYPE_STRING:
                // Parses as float before widening, so "0.1" gives 0.10000000149011612 rather than
                // 0.1; a non-numeric string throws NumberFormatException.
                return Float.parseFloat(mString);
            }
            // Binary and unknown variants read as 0.0.
            return 0.0;
        }

        public int getInteger() {
            switch (mType) {
            case TYPE_INTEGER:
                return mInt;
            case TYPE_FLOAT:
                // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; unlike getFloat,
                // string variants give 0.
                return (int) Math.round(mFloat);
            }
            return 0;
        }

        public boolean getBoolean() {
            switch (mType) {
            case TYPE_INTEGER:
                return mInt != 0;
            case TYPE_FLOAT:
                return mFloat != 0.0;
            }
            // Strings and binary data count as false whatever their contents.
            return false;
        }

        public String getString() {
            return (mType == TYPE_STRING) ? mString : null;
        }

        public byte[] getBinary() {
            return (mType == TYPE_BINARY) ? mBinary : null;
        }

        @Override
        public String toString() {
            switch (mType) {
            case TYPE_UNKNOWN:
                return "<invalid>";
            case TYPE_INTEGER:
                // The suffix marks the kind, e.g. 7 prints "7 (I)" and 7.0 prints "7.0 (F)";
                // string variants print with no suffix.
                return Integer.toString(mInt) + " (I)";
            case TYPE_FLOAT:
                return Double.toString(mFloat) + " (F)";
            case TYPE_STRING:
                return mString;
            case TYPE_BINARY:
                return "<binary>";
            }
            return "<unknown>";
        }
    }

    public final static class Files {

        /**
         * Size in kilobytes (1 KB = 1024 B), rounded up
         */
        public static long bytesToKilobytes(final long sizeInBytes) {
            // e.g. 0 gives 0, 1 and 1024 give 1, and 1025 gives 2; this uses 1024, while
            // formatByteSize divides by 1000.
            return (long) Math.ceil((double) sizeInBytes / 1024.0);
        }

        /**
         * Copy a file using file channels
         */
        public static boolean copyFile(@NonNull final File src, @NonNull final File dest) {
            boolean copySucceeded;
            // Opening dest with FileOutputStream creates it or truncates it, and
            // try-with-resources closes both streams on every path.
            try (FileInputStream inputFile = new FileInputStream(src);
                 FileOutputStream outputFile = new FileOutputStream(dest)) {
                FileChannel inputChannel = inputFile.getChannel();
                FileChannel outputChannel = outputFile.getChannel();
                // Copies from position 0 for the source size measured at this moment, in one
                // transferTo call.
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                copySucceeded = true;
            }
            catch (IOException exc) {
                src.getAbsolutePath();
                dest.getAbsolutePath();
                exc.printStackTrace();
                copySucceeded = false;
            }
            return copySucceeded;
        }

        /**
         * Create a temp file, first deleting older files with the same prefix and suffix so that only two of them remain
         */
        public static File createRotatedTempFile(@NonNull final String prefix, @NonNull final String suffix, @NonNull final File directory) throws IOException {
            // list() gives null when directory is not a readable directory; in that case no
            // cleanup happens before createTempFile.
            final String[] existingFiles = directory.list();
            if (existingFiles != null) {
                final ArrayList<File> oldLogs = new ArrayList<>(existingFiles.length);
                for (String fileName : existingFiles) {
                    if (fileName.startsWith(prefix) && fileName.endsWith(suffix)) {
                        oldLogs.add(new File(directory, fileName));
                    }
                }
                // Deletion starts at index 0 of the sorted list, so which files go first depends
                // on FileModifiedComparator's order.
                Collections.sort(oldLogs, FileModifiedComparator.INSTANCE);
                // Together with the new file, three files are left
                final int amountToDelete = oldLogs.size() - 3 + 1;
                for (int i = 0; i < amountToDelete; ++i) {
                    File oldLog = oldLogs.get(i);
                    // A failed delete is ignored, and the loop goes on to the next file.
                    if (!oldLog.delete()) {
                        oldLog.getName();
                        directory.getAbsolutePath();
                    }
                }
            }
            // createTempFile adds a random part between prefix and suffix, and it throws
            // IllegalArgumentException if prefix is shorter than three characters.
            return File.createTempFile(prefix, suffix, directory);
        }

        /**
         * Delete directory recursively (File.delete() doesn't delete non-empty directories)
         */
        public static void deleteRecursively(@NonNull final File path) {
            // A plain file or a missing path skips straight to the final delete.
            if (path.isDirectory()) {
                final String[] children = path.list();
                if (children != null) {
                    for (String entry : children) {
                        final File child = new File(path, entry);
                        if (child.isDirectory()) {
                            // The recursive call deletes the child directory itself at its end, so
                            // no separate delete is needed here.
                            Files.deleteRecursively(child);
                        }
                        else if (!child.delete()) {
                            child.getAbsolutePath();
                        }
                    }
                }
            }
            // Runs for files and directories alike; a directory that still holds a child it could
            // not delete stays, and the failure is ignored.
            if (!path.delete()) {
                path.getAbsolutePath();
            }
        }

        /**
         * Find the most recent last-modified timestamp in a directory tree; 0 for a plain file
         */
        public static long lastModifiedRecursive(@NonNull final File path) {
            long lastModifiedTimestamp = 0;
            if (path.isDirectory()) {
                // A null listing, e.g. for an unreadable directory, leaves the result at 0.
                File[] content = path.listFiles();
                if (content != null) {
                    if (content.length == 0) {
                        // For empty folder, use last-modified timestamp of the folder itself
                        lastModifiedTimestamp = path.lastModified();
                    }
                    else {
                        for (File entry : content) {
                            final long tmpValue;
                            if (entry.isDirectory()) {
                                tmpValue = Files.lastModifiedRecursive(entry);
                            }
                            else {
                                tmpValue = entry.lastModified();
                            }
                            // Takes the maximum over the contents only, e.g. a file at 100 and a
                            // subfolder whose newest file is at 250 give 250; a non-empty
                            // directory's own timestamp is not counted.
                            if (tmpValue > lastModifiedTimestamp) {
                                lastModifiedTimestamp = tmpValue;
                            }
                        }
                    }
                }
            }
            else {
                path.getAbsolutePath();
            }
            return lastModifiedTimestamp;
        }

        @Nullable
        public static String readFileToString(@NonNull final File file) {
            String fileContent = null;

            try (FileInputStream preferencesFile = new FileInputStream(file)) {
                // The buffer is sized from file.length() cast to int, and it is filled by a single
                // read call.
                final byte[] preferencesData = new byte[(int) file.length()];
                int amountRead = preferencesFile.read(preferencesData);
                // Decoded with the platform default charset, and it covers only the bytes that the
                // one read returned.
                fileContent = new String(preferencesData, 0, amountRead);
            }
            catch (IOException exc) {
                exc.printStackTrace();
            }
            return fileContent;
        }

        /**
         * Extract a zip archive into a directory
         */
        public static boolean unzipFile(@NonNull final File archivePath, @NonNull final File outputDir) {
            boolean success = false;
            // The output directory is created if missing; if that fails, the method returns false
            // without opening the archive.
            if (outputDir.exists() || outputDir.mkdirs()) {
                archivePath.getAbsolutePath();
                try {
                    final FileInputStream inputStream = new FileInputStream(archivePath);
                    success = Files.unzipStream(inputStream, outputDir);
                    // unzipStream has already closed this stream through its ZipInputStream, and
                    // closing a FileInputStream again has no effect.
                    inputStream.close();
                }
                catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
            return success;
        }

        public static boolean unzipStream(@NonNull final InputStream inputStream, @NonNull final File outputDir) {
            boolean decompressSuccess = false;
            try {
                final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                final ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
                // The canonical form resolves "..", "." and symbolic links, so both paths are
                // compared in resolved form.
                final String outputCanonicalPath = outputDir.getCanonicalPath();
                ZipEntry zipEntry;
                final byte[] buffer = new byte[1024];
                try {
                    int amountRead;
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        File outputItem = new File(outputDir, zipEntry.getName());
                        // if the zip contains relative paths that try and traverse backwards in the file system,
                        // the resulting canonical path will not lie inside the canonical path of our target folder
                        final String outputItemCanonicalPath = outputItem.getCanonicalPath();
                        // e.g. with output /data/out, the entry "../x" resolves to /data/x and is
                        // rejected; the appended separator also stops /data/outside from passing
                        // as inside /data/out. The IOException ends the whole extraction, and
                        // entries written before it remain on disk.
                        if (!outputItemCanonicalPath.equals(outputCanonicalPath)
                                && !outputItemCanonicalPath.startsWith(outputCanonicalPath + File.separator)) {
                            throw new IOException("Invalid zip file path");
                        }
                        // A failed mkdirs, including for a directory that already exists, is
                        // ignored.
                        if (zipEntry.isDirectory()) {
                            if (!outputItem.mkdirs()) {
                                zipEntry.getName();
                            }
                        }
                        else {
                            File outputFileDir = outputItem.getParentFile();
                            if (outputFileDir != null && !outputFileDir.exists()) {
                                if (!outputFileDir.mkdirs()) {
                                    zipEntry.getName();
                                }
                            }
                            // An existing file is removed first; if removal fails,
                            // FileOutputStream still truncates it.
                            if (outputItem.exists() && !outputItem.delete()) {
                                outputItem.getPath();
                            }
                            {
                                zipEntry.getName();
                                bytesToKilobytes(zipEntry.getSize());
                            }

                            try (FileOutputStream outputStream = new FileOutputStream(outputItem)) {
                                // Reads the current entry until read returns -1 at its end.
                                while ((amountRead = zipInputStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, amountRead);
                                }
                            }
                            zipInputStream.closeEntry();

                            // Set after the output stream closes, so the write does not replace
                            // the timestamp with the current time.
                            outputItem.setLastModified(zipEntry.getTime());
                        }
                    }
                    // Reached only when every entry was written without an IOException.
                    decompressSuccess = true;
                }
                catch (IOException exc) {
                    exc.printStackTrace();
                }
                finally {
                    // Closing the zip stream also closes the buffered stream and the caller's
                    // stream, so the second close has nothing left to do.
                    zipInputStream.close();
                    bufferedInputStream.close();
                }
            }
            catch (IOException exc) {
                // The outer catch covers getCanonicalPath and close failures; either one leaves
                // the result false.
                exc.printStackTrace();
            }
            return decompressSuccess;
        }

        public static boolean writeStringToFile(@NonNull final File archivePath, @NonNull final String fileContent) {
            boolean success;
            try (FileOutputStream fileStream = new FileOutputStream(archivePath)) {
                // Encodes with the platform default charset and replaces any earlier contents of
                // the file.
                fileStream.write(fileContent.getBytes());
                success = true;
            }
            catch (IOException exc) {
                exc.printStackTrace();
                success = false;
            }
            return success;
        }

        /**
         * Read the comment of a zip archive; empty string when the archive can't be opened
         */
        public static String readZipComment(@NonNull final File archive) {
            // Returns "" when the archive can't be opened; ZipFile.getComment gives null for an
            // archive without a comment, so that case returns null.
            String returnValue = "";
            archive.getAbsolutePath();
            try (final ZipFile zip = new ZipFile(archive)) {
                returnValue = zip.getComment();
            }
            catch (IOException io) {
                io.printStackTrace();
            }
            return returnValue;
        }

        /**
         * Zip the given files into an archive. With a message digest, the hex digest of all file contents is written
         * to the zip comment, followed by the optional comment.
         *
         * @param archive The archive file to write
         * @param paths The files to add. Use either a base path or individual file names + null as base path, not both.
         * @param basePath The path to load individual files from
         * @param comment An optional comment to add to the ZIP file
         * @param messageDigest An optional digest to update with the file contents
         *
         * @return Whether saving a ZIP archive with the given source files succeeded or not
         */
        @Keep
        public static boolean zipFiles(@NonNull final File archive, @NonNull final String[] paths, @Nullable final File basePath, @Nullable final String comment, @Nullable final MessageDigest messageDigest) {
            boolean success = false;
            // An empty paths array returns false at once and never creates the archive.
            boolean goodPaths = paths.length > 0;
            if (goodPaths) {
                try {
                    archive.getAbsolutePath();
                    try (FileOutputStream zipOutput = new FileOutputStream(archive)) {
                        try (OutputStream outputStream = new BufferedOutputStream(zipOutput)) {
                            try (ZipOutputStream out = new ZipOutputStream(outputStream)) {
                                // Set before any entry is written; only an IOException inside the
                                // loop sets it back to false.
                                success = true;
                                try {
                                    String zipName;
                                    final byte[] data = new byte[1024];
                                    for (String fileName : paths) {
                                        final File file;
                                        // With a base path the relative name, subfolders included,
                                        // becomes the entry name, e.g. "saves/a.sav"; without one
                                        // only the last name is kept, so "/x/y/a.sav" becomes
                                        // "a.sav".
                                        if (basePath != null) {
                                            file = new File(basePath, fileName);
                                            zipName = fileName;
                                        }
                                        else {
                                            file = new File(fileName);
                                            zipName = file.getName();
                                        }
                                        // Unreadable files are skipped with no error, and success
                                        // stays true.
                                        if (file.canRead()) {
                                            bytesToKilobytes(file.length());
                                            try {
                                                ZipEntry entry = new ZipEntry(zipName);
                                                entry.setTime(file.lastModified());
                                                out.putNextEntry(entry);
                                                int count;
                                                InputStream tmpStream;
                                                // The digest is updated as bytes are read, across
                                                // all files in order, so the same files in a
                                                // different order give a different hash.
                                                if (messageDigest != null) {
                                                    tmpStream = new DigestInputStream(new FileInputStream(file), messageDigest);
                                                }
                                                else {
                                                    tmpStream = new FileInputStream(file);
                                                }
                                                try {
                                                    while ((count = tmpStream.read(data)) > 0) {
                                                        out.write(data, 0, count);
                                                    }
                                                }
                                                finally {
                                                    tmpStream.close();
                                                }

                                                out.closeEntry();
                                            }
                                            catch (ZipException expected) {
                                                expected.toString();
                                            }
                                        }
                                    }
                                }
                                catch (IOException exc) {
                                    exc.printStackTrace();
                                    success = false;
                                }
                                finally {
                                    // The finally block runs after a failed loop as well, so the
                                    // comment is set whether or not the loop succeeded.
                                    if (messageDigest != null) {
                                        // digest() also resets the MessageDigest, so the object
                                        // can be reused for the next archive.
                                        final byte[] byteArray = messageDigest.digest();
                                        final StringBuilder sb = new StringBuilder(2 * byteArray.length);
                                        for (byte b : byteArray) {
                                            // %02x prints a Byte as its unsigned value in two
                                            // digits, e.g. -1 gives "ff" and 10 gives "0a".
                                            sb.append(String.format("%02x", b));
                                        }
                                        final String hexHash = sb.toString().toLowerCase();
                                        // e.g. hash "ab12" and comment "v2" give "ab12\n\n\nv2"; a
                                        // null or empty comment leaves only the hash.
                                        out.setComment((comment == null || comment.isEmpty()) ? hexHash : (hexHash + "\n\n\n" + comment));
                                    }
                                    else if (comment != null && !comment.isEmpty()) {
                                        out.setComment(comment);
                                    }
                                    // Closing here writes the central directory and the comment
                                    // before the enclosing try-with-resources closes these streams
                                    // a second time.
                                    out.close();
                                    outputStream.close();
                                    zipOutput.close();
                                }
                            }
                        }
                    }
                }
                catch (IOException exc) {
                    exc.printStackTrace();
                }
                if (success) {
                    bytesToKilobytes(archive.length());
                }
            }
            return success;
        }
    }

    public static final class Checksums {
        /**
         * The zip comment (ETAG) used when MD5 is unavailable: a random unique string, so every
         * upload still gets a tag that differs from the last one.
         */
        public static String defaultChecksum() {
            return java.util.UUID.randomUUID().toString();
        }
    }

    public static final class TimestampFormatter {
        public static String formatTimestamp() {
            // Four S letters pad milliseconds to four digits, e.g. 5 ms prints as "0005"; a new
            // formatter on each call means no instance is shared between threads.
            final SimpleDateFormat specialTimestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
            // GMT makes the time UTC whatever the device's time zone.
            specialTimestampFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            final Date date = new Date();
            return specialTimestampFormatter.format(date);
        }
    }

    /**
     * Replaces symbols (e.g. emoji) and letters of scripts not covered by the allowed locales with '_',
     * optionally converting everything to upper case.
     */
    public static final class LocaleInputFilter implements InputFilter {
        public final boolean allCaps;
        @Nullable
        public final ArrayList allowedLanguages;

        public LocaleInputFilter(int inputType, LocaleList allowedLocales)
        {
            // All-caps mode follows only the TYPE_TEXT_FLAG_CAP_CHARACTERS bit of the input type;
            // other flags are ignored.
            allCaps = (inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;
            // A null or empty locale list turns off the script check, the same as the one-argument
            // constructor.
            if (allowedLocales != null && !allowedLocales.isEmpty()) {
                allowedLanguages = new ArrayList<String>(allowedLocales.size());
                for (int i = 0; i < allowedLocales.size(); ++i) {
                    allowedLanguages.add(allowedLocales.get(i).getLanguage());
                }
            } else {
                allowedLanguages = null;
            }
        }

        public LocaleInputFilter(int inputType)
        {
            allCaps = (inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0;
            allowedLanguages = null;
        }

        @Override
        public final CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
        {
            final StringBuilder b = new StringBuilder(end - start);
            // Stays null while no character is replaced and all-caps is off; returning null tells
            // the Android text framework to accept the source unchanged.
            CharSequence result = null;
            for (int i = start; i < end; ++i) {
                char c = src.charAt(i);
                final int type = Character.getType(c);
                // Each half of a surrogate pair is replaced separately, so one emoji outside the
                // basic plane becomes "__".
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    result = b;
                    c = '_';
                }
                else if (allowedLanguages != null) {
                    Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
                    String lang = null;
                    if (block != null) {
                        String blockStr = block.toString();
                        // Only Hangul, CJK_, Japanese kana and Cyrillic blocks map to a language.
                        // Letters from any other block are never replaced here. CJK ideographs are
                        // written in Japanese as well as Chinese, so either language allows them.
                        if (blockStr.startsWith("HANGUL")) {
                            lang = Locale.KOREAN.getLanguage();
                        } else if (blockStr.startsWith("CJK_")) {
                            // CJK ideographs count as Japanese when Japanese is allowed and as
                            // Chinese otherwise, e.g. allowed [en] turns them into '_', while [ja]
                            // or [zh] keeps them.
                            lang = allowedLanguages.contains(Locale.JAPANESE.getLanguage()) ? Locale.JAPANESE.getLanguage() : Locale.CHINESE.getLanguage();
                        } else if (block == Character.UnicodeBlock.HIRAGANA
                                || block == Character.UnicodeBlock.KATAKANA
                                || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS) {
                            lang = Locale.JAPANESE.getLanguage();
                        } else if (blockStr.startsWith("CYRILLIC")) {
                            // Cyrillic is tied to "ru" alone, so a list allowing only "uk" still
                            // replaces Cyrillic letters.
                            lang = "ru";
                        }
                    }
                    // Letters of a script whose language isn't allowed are replaced
                    if (lang != null && !allowedLanguages.contains(lang)) {
                        result = b;
                        c = '_';
                    }
                }
                if (allCaps) {
                    c = Character.toUpperCase(c);
                    // All-caps marks the result as changed even for characters that toUpperCase
                    // leaves as they are, so the builder is always returned in this mode.
                    result = b;
                }
                b.append(c);
            }
            if (result != null && src instanceof Spanned) {
                SpannableString replacement = new SpannableString(b);
                result = replacement;
                // Copies every span of the source range to the same offsets in the replacement;
                // this lines up because the builder has exactly one character per source
                // character.
                TextUtils.copySpansFrom((Spanned) src, start, end, null, replacement, 0);
            }
            return result;
        }
    }

    /**
     * Not thread-safe.
     */
    public static int counter;
}
