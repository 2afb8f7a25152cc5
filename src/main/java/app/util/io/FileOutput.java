package app.util.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * A FileOutputStream that can also be opened on the descriptor of an already open file.
 */
public class FileOutput extends FileOutputStream {

    public FileOutput(File file) throws FileNotFoundException {
        super(file);
    }

    public FileOutput(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }

    /**
     * Writes through fd, the open descriptor of file, at that descriptor's current position.
     */
    public FileOutput(File file, FileDescriptor fd) {
        super(fd);
    }
}
