/*
 * Command-line tool with two modes. In zip mode it walks a folder, wraps every path below it as an
 * AnchoredPath so that entries are named relative to the folder, and streams them through the
 * provider's entry writer into a new ZIP file. In unzip mode it opens a ZIP file and passes each
 * entry to a reader that writes under the target folder. An optional fourth argument gives the
 * reader a second folder for top-level files. Any other arguments print the usage and exit with
 * status 2.
 */
import com.bm.xchange.toolkit.io.file.anchored.AnchoredPath;
import com.bm.xchange.toolkit.io.zip.file.ZipFileClasses;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Zips a folder into a ZIP file, or extracts a ZIP file into a folder:
 * <pre>
 * zip FOLDER ZIP_FILE
 * unzip ZIP_FILE TARGET_FOLDER [TOP_LEVEL_FILE_FOLDER]
 * </pre>
 */
public class ZipFolder {

    public static void main(String[] args) throws Exception {
        // Both modes need at least three arguments, so "zip" with only a folder falls through to
        // the usage message.
        if (args.length >= 3 && args[0].equals("zip")) {
            Path folder = Path.of(args[1]);
            List<AnchoredPath> items;
            // The walk stream must be closed to release directory handles. Files.walk visits each
            // directory before the entries inside it, so directory entries precede their contents
            // in the archive.
            try (Stream<Path> paths = Files.walk(folder)) {
                // Every path below the folder, named relative to it.
                items = paths.filter(p -> !p.equals(folder)).map(p -> new AnchoredPath(folder, p)).collect(Collectors.toList());
            }
            // The default options create the ZIP file or truncate an existing one.
            try (OutputStream out = Files.newOutputStream(Path.of(args[2]))) {
                ZipFileClasses.zipProcessor.write(out, ZipFileClasses.fileSystemZipProvider.newEntryWriter(), items);
            }
        } else if (args.length >= 3 && args[0].equals("unzip")) {
            Logger logger = Logger.getLogger(ZipFolder.class.getName());
            Path target = Path.of(args[2]);
            var provider = ZipFileClasses.fileSystemZipProvider;
            // With a fourth argument, top-level files are written to that folder; without it,
            // everything goes under the target.
            var reader = args.length > 3 ? provider.newEntryReader(logger, target, Path.of(args[3])) : provider.newEntryReader(logger, target);
            try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
                ZipFileClasses.zipProcessor.read(in, reader);
            }
        } else {
            System.err.println("usage: zip FOLDER ZIP_FILE | unzip ZIP_FILE TARGET_FOLDER [TOP_LEVEL_FILE_FOLDER]");
            // Status 2 marks a usage error, distinct from the exception thrown on an I/O failure.
            System.exit(2);
        }
    }

}
