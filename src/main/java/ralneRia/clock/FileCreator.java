/*
 * Creates an empty file at the given path, first deleting any existing file and creating missing
 * parent directories. Each created directory and the file get permission value 511 through
 * SysApiCompat. If an existing file cannot be deleted, nothing is done and no error is raised. An
 * IOException from createNewFile reaches the caller.
 */
package ralneRia.clock;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

import ralneRia.compat.SysApiCompat;

public class FileCreator {

    public static void createFile(File file) throws Exception {
        if (!file.exists() || file.delete()) {
            File currentDir = file.getParentFile();
            if (currentDir != null && !currentDir.exists()) {
                try {
                    Stack<File> parentDirs = new Stack<>();
                    // Collects the missing ancestors while walking upward, so the outermost one
                    // ends up on top of the stack and is created first.
                    while (currentDir != null && !currentDir.exists()) {
                        parentDirs.push(currentDir);
                        currentDir = currentDir.getParentFile();
                    }

                    // Create from the outermost missing directory inwards; stop creating once a mkdir fails
                    boolean keepCreating = true;
                    while (parentDirs.size() > 0) {
                        currentDir = parentDirs.pop();
                        if (keepCreating) {
                            boolean success = currentDir.mkdir();
                            // Permissions are set even when mkdir fails.
                            SysApiCompat.setFilePermissions(currentDir.getPath(), 511, -1, -1);
                            if (!success) {
                                keepCreating = false;
                            }
                        }
                    }
                } catch (Exception ignore) {
                    // Directory errors are only printed. If a parent is still missing,
                    // createNewFile then fails with an IOException.
                    ignore.printStackTrace();
                }
            }

            try {
                file.createNewFile();
                SysApiCompat.setFilePermissions(file.getPath(), 511, -1, -1);
            } catch (IOException exception) {
                throw exception;
            }
        }
    }
}
