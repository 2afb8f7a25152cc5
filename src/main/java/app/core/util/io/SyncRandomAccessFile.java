package app.core.util.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile shared by a writer stream and its own seeks and reads.
 */
public class SyncRandomAccessFile extends RandomAccessFile {

    public SyncRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
