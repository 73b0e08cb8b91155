package app.loader.file;

import app.provider.Provider;

import java.io.File;

/**
 * Holds a File as a resource of size 1 with nothing to release (Glide 3's FileResource).
 */
public class FileProvider implements Provider<File> {
    private final File file;

    public FileProvider(File file) {
        this.file = file;
    }

    @Override
    public void execute() {
        // Nothing to release.
    }

    @Override
    public int getCode() {
        return 1;
    }

    @Override
    public File get() {
        return file;
    }
}
