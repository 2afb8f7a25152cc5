package app.common.util.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile opened by path or by file.
 */
public class RandomAccessFileWrapper extends RandomAccessFile {

    public RandomAccessFileWrapper(String path, String mode) throws FileNotFoundException {
        super(path, mode);
    }

    public RandomAccessFileWrapper(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
